/*
 * Wires the match centre screen's pager, tab strip, toolbar and filter button from the source view
 * into the activity's fields. It also routes clicks on the filter button to filterClick. unbind
 * clears the four fields but does not remove the click listener from the view.
 */
package nz.co.dalrelin.android.crichq.matchcentre;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import nz.co.dalrelin.android.crichq.R;

public class MatchCentreActivity$$ViewBinder<T extends MatchCentreActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.tabs, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.tabs, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.toolbar_actionbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar_actionbar, "field 'toolbar'");
    // The filter button is both a field and a click target, so one lookup serves both, and the
    // description names both for the missing-view error.
    view = finder.findRequiredView(source, R.id.btn_filter, "field 'filterButton' and method 'filterClick'");
    target.filterButton = finder.castView(view, R.id.btn_filter, "field 'filterButton'");
    // ButterKnife's DebouncingOnClickListener ignores further clicks until the re-enable it posts
    // to the main thread has run. This keeps a rapid double tap from calling filterClick twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.filterClick();
        }
      });
  }

  @Override
  public void unbind(T target) {
    target.viewPager = null;
    target.tabLayout = null;
    target.toolbar = null;
    target.filterButton = null;
  }
}
