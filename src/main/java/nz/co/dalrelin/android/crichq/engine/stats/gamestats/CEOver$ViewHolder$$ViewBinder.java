/*
 * Binds and releases the three views of a CEOver audit row holder. bind looks up each required
 * view by resource id in the source and casts it into the holder's matching field. unbind sets
 * those same fields back to null so the holder no longer references the views.
 */
package nz.co.dalrelin.android.crichq.engine.stats.gamestats;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.audit.AuditOverActionView;

public class CEOver$ViewHolder$$ViewBinder<T extends CEOver.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field description is used in the error raised when the id is absent from the
    // source, so a missing view is reported by field name.
    view = finder.findRequiredView(source, R.id.textView_audit_overs_over_count, "field 'textViewOver'");
    target.textViewOver = finder.castView(view, R.id.textView_audit_overs_over_count, "field 'textViewOver'");
    view = finder.findRequiredView(source, R.id.textView_audit_overs_runs, "field 'textViewRuns'");
    target.textViewRuns = finder.castView(view, R.id.textView_audit_overs_runs, "field 'textViewRuns'");
    view = finder.findRequiredView(source, R.id.auditBallView_audit_overs_balls, "field 'ballView'");
    target.ballView = finder.castView(view, R.id.auditBallView_audit_overs_balls, "field 'ballView'");
  }

  /**
   * Clears exactly the fields bind filled; a holder must be bound again before its views are used.
   */
  @Override public void unbind(T target) {
    target.textViewOver = null;
    target.textViewRuns = null;
    target.ballView = null;
  }
}
