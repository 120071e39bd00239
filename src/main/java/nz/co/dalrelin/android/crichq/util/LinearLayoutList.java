/*
 * Fills itself with one child per adapter item. setAdapter registers the observer, and each change
 * notice or new adapter clears the children and asks the adapter for every row again.
 */
package nz.co.dalrelin.android.crichq.util;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A list that does not scroll, for use inside another scrolling list: it shows one child view per
 * adapter item, laid out in the orientation set in XML, and rebuilds them whenever the adapter's
 * data changes.
 */
public class LinearLayoutList extends LinearLayout {

    @Nullable
    private ListAdapter adapter;

    /**
     * One observer instance kept in a field, so the same object can be unregistered when the
     * adapter is replaced.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshViews();
        }

        @Override
        public void onInvalidated() {
            refreshViews();
        }
    };

    public LinearLayoutList(Context context) {
        super(context);
    }

    public LinearLayoutList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(@NotNull ListAdapter adapter) {
        // Detaching from the old adapter stops its later changes from rebuilding this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(dataSetObserver);
        refreshViews();
    }

    @Nullable
    public ListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Views are not recycled: every change inflates all rows again.
     */
    private void refreshViews() {
        removeAllViews();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // convertView is null, so the adapter cannot reuse an old row. An empty adapter
                // leaves no children.
                addView(adapter.getView(i, null, this));
            }
        }
    }
}
