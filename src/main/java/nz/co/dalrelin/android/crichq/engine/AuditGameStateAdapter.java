/*
 * Adapts AuditableEngineStats items to an ArrayAdapter for a ListView. getView hands all row
 * building to each item's makeAuditView, passing it a row number, an inflater, the activity, the
 * recycled view and the parent. Only the fallback for a missing view is added here.
 */
package nz.co.dalrelin.android.crichq.engine;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import nz.co.dalrelin.android.crichq.engine.stats.gamestats.AuditableEngineStats;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lists game stats (overs, notes, power plays) on the audit screen; each item makes its own row.
 */
public class AuditGameStateAdapter<T extends AuditableEngineStats> extends ArrayAdapter<T> {

    /**
     * Supplies the inflater and the context that makeAuditView needs.
     */
    @NotNull
    private final Activity activity;

    public AuditGameStateAdapter(@NotNull Activity activity, int layoutResourceId, @NotNull List<T> items) {
        super(activity, layoutResourceId, items);
        this.activity = activity;
    }

    /**
     * The rows are listed newest first, so the row at a position is number getCount() - position
     * counting from the oldest; an over shows it as its over number, notes and power plays ignore
     * it.
     */
    @NotNull
    @Override
    public View getView(int position, @Nullable View convertView, @NotNull ViewGroup parent) {
        // With 5 items, position 0 gives row 5 and position 4 gives row 1.
        int rowNumber = getCount() - position;
        // The item chooses its own layout and may reuse convertView.
        View view = getItem(position).makeAuditView(rowNumber, LayoutInflater.from(activity), activity,
                convertView, parent);
        // An item without a row still needs a view here.
        if (view == null) {
            // The list cannot be given null for a row, so an empty plain View stands in.
            view = new View(activity);
        }
        return view;
    }
}
