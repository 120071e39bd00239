/*
 * Connects a CEBowlerStats.ViewHolder to the seven bowler TextViews of an inflated audit row, and
 * later releases them. bind is reached through ButterKnife.bind on the holder. For each id it
 * first finds the view in source and then casts it into the matching holder field. unbind clears
 * those same fields.
 */
package nz.co.dalrelin.android.crichq.engine.stats.playerstats;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

public class CEBowlerStats$ViewHolder$$ViewBinder<T extends nz.co.dalrelin.android.crichq.engine.stats.playerstats.CEBowlerStats.ViewHolder> implements ButterKnife.ViewBinder<T> {
    /**
     * Each findRequiredView fails with the quoted field description if its id is absent from
     * source, so all seven ids must exist in the layout being bound. castView then casts the found
     * view to the field's type.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.textView_audit_bowler_name, "field 'textViewName'");
        target.textViewName = finder.castView(view, R.id.textView_audit_bowler_name, "field 'textViewName'");
        view = finder.findRequiredView(source, R.id.textView_audit_bowler_overs, "field 'textViewOver'");
        target.textViewOver = finder.castView(view, R.id.textView_audit_bowler_overs, "field 'textViewOver'");
        view = finder.findRequiredView(source, R.id.textView_audit_bowler_maidens, "field 'textViewMaiden'");
        target.textViewMaiden = finder.castView(view, R.id.textView_audit_bowler_maidens, "field 'textViewMaiden'");
        view = finder.findRequiredView(source, R.id.textView_audit_bowler_wides, "field 'textViewWide'");
        target.textViewWide = finder.castView(view, R.id.textView_audit_bowler_wides, "field 'textViewWide'");
        view = finder.findRequiredView(source, R.id.textView_audit_bowler_no_balls, "field 'textViewNoBall'");
        target.textViewNoBall = finder.castView(view, R.id.textView_audit_bowler_no_balls, "field 'textViewNoBall'");
        view = finder.findRequiredView(source, R.id.textView_audit_bowler_wickets, "field 'textViewWicket'");
        target.textViewWicket = finder.castView(view, R.id.textView_audit_bowler_wickets, "field 'textViewWicket'");
        view = finder.findRequiredView(source, R.id.textView_audit_bowler_runs, "field 'textViewRuns'");
        target.textViewRuns = finder.castView(view, R.id.textView_audit_bowler_runs, "field 'textViewRuns'");
    }

    /**
     * Nulls the same seven fields that bind set, so the holder stops keeping the row's views
     * reachable.
     */
    @Override public void unbind(T target) {
        target.textViewName = null;
        target.textViewOver = null;
        target.textViewMaiden = null;
        target.textViewWide = null;
        target.textViewNoBall = null;
        target.textViewWicket = null;
        target.textViewRuns = null;
    }
}
