/*
 * Connects the four text views of a batting audit row to a CEBatsmanStats.ViewHolder through
 * ButterKnife's binder contract. bind looks up each view by its resource id, with findRequiredView
 * failing when one is absent and naming the field in its message, then casts the view into the
 * matching holder field. unbind sets those fields back to null so the holder no longer keeps the
 * views.
 */
package nz.co.dalrelin.android.crichq.engine.stats.playerstats;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

public class CEBatsmanStats$ViewHolder$$ViewBinder<T extends CEBatsmanStats.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textView_audit_batsman_name, "field 'textViewName'");
    target.textViewName = finder.castView(view, R.id.textView_audit_batsman_name, "field 'textViewName'");
    view = finder.findRequiredView(source, R.id.textView_audit_batsman_out_status, "field 'textViewIsOut'");
    target.textViewIsOut = finder.castView(view, R.id.textView_audit_batsman_out_status, "field 'textViewIsOut'");
    view = finder.findRequiredView(source, R.id.textView_audit_batsman_runs, "field 'textViewRuns'");
    target.textViewRuns = finder.castView(view, R.id.textView_audit_batsman_runs, "field 'textViewRuns'");
    view = finder.findRequiredView(source, R.id.textView_audit_batsman_bowler, "field 'textViewBowlers'");
    target.textViewBowlers = finder.castView(view, R.id.textView_audit_batsman_bowler, "field 'textViewBowlers'");
  }

  @Override public void unbind(T target) {
    target.textViewName = null;
    target.textViewIsOut = null;
    target.textViewRuns = null;
    target.textViewBowlers = null;
  }
}
