/*
 * A RecyclerView scroll listener that switches a SwipeRefreshLayout on or off after every scroll.
 * Refresh stays enabled only while the first child on screen starts at or below the top edge.
 */
package nz.co.dalrelin.android.crichq.util;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

public class SwipeRecyclerScrollListener extends RecyclerView.OnScrollListener {
    private final SwipeRefreshLayout swipeRefreshLayout;

    public SwipeRecyclerScrollListener(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        enableSwipeRefreshLayout(recyclerView, swipeRefreshLayout);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    }

    /**
     * An absent or empty view counts as top 0, so refresh is enabled. A first child with top -15
     * means it is partly scrolled off, so refresh is disabled.
     */
    public static void enableSwipeRefreshLayout(RecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout) {
        int topRowVerticalPosition =
                (recyclerView == null || recyclerView.getChildCount() == 0) ?
                        0 : recyclerView.getChildAt(0).getTop();
        swipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
    }

}
