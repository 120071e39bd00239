/*
 * Connects a BowlingView to the views of its inflated layout. bind looks up thirteen views by
 * resource id (two sets of six stat cells plus the swap column container), casts each to its
 * field's type and stores it on the target. unbind sets the same fields back to null. BowlingView
 * calls ButterKnife.bind right after inflating its layout, so every field is set before its row
 * helpers are built.
 */
package nz.co.dalrelin.android.crichq.match.score;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

// Generated code from Butter Knife. Do not modify!
public class BowlingView$$ViewBinder<T extends BowlingView> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails at once when an id is absent from the layout and uses the quoted field
   * description in its message, so a removed or renamed id shows up at bind time rather than as a
   * later null reference.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.text_name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.text_overs, "field 'oversView'");
    target.oversView = finder.castView(view, R.id.text_overs, "field 'oversView'");
    view = finder.findRequiredView(source, R.id.text_maidens, "field 'maidensView'");
    target.maidensView = finder.castView(view, R.id.text_maidens, "field 'maidensView'");
    view = finder.findRequiredView(source, R.id.text_runs, "field 'runsView'");
    target.runsView = finder.castView(view, R.id.text_runs, "field 'runsView'");
    view = finder.findRequiredView(source, R.id.text_wickets, "field 'wicketsView'");
    target.wicketsView = finder.castView(view, R.id.text_wickets, "field 'wicketsView'");
    view = finder.findRequiredView(source, R.id.text_economy, "field 'economyView'");
    target.economyView = finder.castView(view, R.id.text_economy, "field 'economyView'");
    // This second block fills the cells that the second BowlingRow is built from.
    view = finder.findRequiredView(source, R.id.text_name2, "field 'nameView2'");
    target.nameView2 = finder.castView(view, R.id.text_name2, "field 'nameView2'");
    view = finder.findRequiredView(source, R.id.text_overs2, "field 'oversView2'");
    target.oversView2 = finder.castView(view, R.id.text_overs2, "field 'oversView2'");
    view = finder.findRequiredView(source, R.id.text_maidens2, "field 'maidensView2'");
    target.maidensView2 = finder.castView(view, R.id.text_maidens2, "field 'maidensView2'");
    view = finder.findRequiredView(source, R.id.text_runs2, "field 'runsView2'");
    target.runsView2 = finder.castView(view, R.id.text_runs2, "field 'runsView2'");
    view = finder.findRequiredView(source, R.id.text_wickets2, "field 'wicketsView2'");
    target.wicketsView2 = finder.castView(view, R.id.text_wickets2, "field 'wicketsView2'");
    view = finder.findRequiredView(source, R.id.text_economy2, "field 'economyView2'");
    target.economyView2 = finder.castView(view, R.id.text_economy2, "field 'economyView2'");
    view = finder.findRequiredView(source, R.id.swap_column, "field 'swapColumnLayout'");
    target.swapColumnLayout = finder.castView(view, R.id.swap_column, "field 'swapColumnLayout'");
  }

  /**
   * Clears every bound field so the target holds no view references after unbinding; the fields
   * stay null until bind runs again.
   */
  @Override public void unbind(T target) {
    target.nameView = null;
    target.oversView = null;
    target.maidensView = null;
    target.runsView = null;
    target.wicketsView = null;
    target.economyView = null;
    target.nameView2 = null;
    target.oversView2 = null;
    target.maidensView2 = null;
    target.runsView2 = null;
    target.wicketsView2 = null;
    target.economyView2 = null;
    target.swapColumnLayout = null;
  }
}
