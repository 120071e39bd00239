/*
 * Binds the filter screen's views to the fields of a MatchCentreFilterActivity and routes taps to
 * its handler methods. bind looks up each view by id in the source, casts it into the target's
 * field, and gives the five tappable views a listener that calls the matching handler. The switch
 * and its label are only stored. unbind clears all seven fields so the activity stops holding the
 * views.
 */
package nz.co.dalrelin.android.crichq.matchcentre;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import nz.co.dalrelin.android.crichq.R;

public class MatchCentreFilterActivity$$ViewBinder<T extends MatchCentreFilterActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws if the id is absent from the layout, and the quoted text names the
   * field and method in that error. The single view local is reused for each id in turn, so the
   * listener lines must follow the lookup they belong to.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_match_level, "field 'matchLevelTextView' and method 'matchLevelClick'");
    target.matchLevelTextView = finder.castView(view, R.id.tv_match_level, "field 'matchLevelTextView'");
    // Each listener captures the final target and calls one handler with no arguments; the tapped
    // view p0 is ignored. DebouncingOnClickListener passes a tap on to doClick but drops further
    // taps that come in too quickly after it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.matchLevelClick();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_date, "field 'dateTextView' and method 'dateClick'");
    target.dateTextView = finder.castView(view, R.id.tv_date, "field 'dateTextView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dateClick();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_country, "field 'countryTextView' and method 'countryClick'");
    target.countryTextView = finder.castView(view, R.id.tv_country, "field 'countryTextView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.countryClick();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_clear_country, "field 'clearCountryImageView' and method 'clearCountryClick'");
    target.clearCountryImageView = finder.castView(view, R.id.iv_clear_country, "field 'clearCountryImageView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearCountryClick();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_clear_date, "field 'clearDateImageView' and method 'clearDateClick'");
    target.clearDateImageView = finder.castView(view, R.id.iv_clear_date, "field 'clearDateImageView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearDateClick();
      }
    });
    // These two views get no click listener here; the activity attaches its own checked-change
    // listener to the switch in onCreate.
    view = finder.findRequiredView(source, R.id.tv_match_level_official_filter, "field 'matchFilterSwitchText'");
    target.matchFilterSwitchText = finder.castView(view, R.id.tv_match_level_official_filter, "field 'matchFilterSwitchText'");
    view = finder.findRequiredView(source, R.id.match_level_official_filter_switch, "field 'matchFilterSwitch'");
    target.matchFilterSwitch = finder.castView(view, R.id.match_level_official_filter_switch, "field 'matchFilterSwitch'");
  }

  /**
   * Only the fields are nulled; the listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.matchLevelTextView = null;
    target.dateTextView = null;
    target.countryTextView = null;
    target.clearCountryImageView = null;
    target.clearDateImageView = null;
    target.matchFilterSwitchText = null;
    target.matchFilterSwitch = null;
  }
}
