/*
 * Connects a BattingView's package-private view fields to the views in its inflated layout through
 * ButterKnife. bind looks up each of the thirteen ids in source, casts the view to the field's
 * type and stores it, and unbind clears the same fields. The six first-row text views, the six
 * second-row text views and the swap column container must all be present, since every lookup uses
 * findRequiredView. BattingView relies on bind having run before it builds its BattingRow helpers.
 */
package nz.co.dalrelin.android.crichq.match.score;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

public class BattingView$$ViewBinder<T extends nz.co.dalrelin.android.crichq.match.score.BattingView> implements ButterKnife.ViewBinder<T> {
  /**
   * The string passed with each id names the target field, so a failed lookup or cast can report
   * which field it was meant for.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.text_name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.text_runs, "field 'runsView'");
    target.runsView = finder.castView(view, R.id.text_runs, "field 'runsView'");
    view = finder.findRequiredView(source, R.id.text_balls, "field 'ballsView'");
    target.ballsView = finder.castView(view, R.id.text_balls, "field 'ballsView'");
    view = finder.findRequiredView(source, R.id.text_fours, "field 'foursView'");
    target.foursView = finder.castView(view, R.id.text_fours, "field 'foursView'");
    view = finder.findRequiredView(source, R.id.text_sixes, "field 'sixesView'");
    target.sixesView = finder.castView(view, R.id.text_sixes, "field 'sixesView'");
    view = finder.findRequiredView(source, R.id.text_strike_rate, "field 'strikeRateView'");
    target.strikeRateView = finder.castView(view, R.id.text_strike_rate, "field 'strikeRateView'");
    // The second batsman's row uses ids with a 2 suffix.
    view = finder.findRequiredView(source, R.id.text_name2, "field 'nameView2'");
    target.nameView2 = finder.castView(view, R.id.text_name2, "field 'nameView2'");
    view = finder.findRequiredView(source, R.id.text_runs2, "field 'runsView2'");
    target.runsView2 = finder.castView(view, R.id.text_runs2, "field 'runsView2'");
    view = finder.findRequiredView(source, R.id.text_balls2, "field 'ballsView2'");
    target.ballsView2 = finder.castView(view, R.id.text_balls2, "field 'ballsView2'");
    view = finder.findRequiredView(source, R.id.text_fours2, "field 'foursView2'");
    target.foursView2 = finder.castView(view, R.id.text_fours2, "field 'foursView2'");
    view = finder.findRequiredView(source, R.id.text_sixes2, "field 'sixesView2'");
    target.sixesView2 = finder.castView(view, R.id.text_sixes2, "field 'sixesView2'");
    view = finder.findRequiredView(source, R.id.text_strike_rate2, "field 'strikeRateView2'");
    target.strikeRateView2 = finder.castView(view, R.id.text_strike_rate2, "field 'strikeRateView2'");
    // The swap column is cast to LinearLayout, the type of swapColumnLayout, which BattingView
    // later inflates the swap button into.
    view = finder.findRequiredView(source, R.id.swap_column, "field 'swapColumnLayout'");
    target.swapColumnLayout = finder.castView(view, R.id.swap_column, "field 'swapColumnLayout'");
  }

  /**
   * Nulls every field that bind set, releasing the views; swapBatsmanButton is not touched because
   * bind never sets it.
   */
  @Override public void unbind(T target) {
    target.nameView = null;
    target.runsView = null;
    target.ballsView = null;
    target.foursView = null;
    target.sixesView = null;
    target.strikeRateView = null;
    target.nameView2 = null;
    target.runsView2 = null;
    target.ballsView2 = null;
    target.foursView2 = null;
    target.sixesView2 = null;
    target.strikeRateView2 = null;
    target.swapColumnLayout = null;
  }
}
