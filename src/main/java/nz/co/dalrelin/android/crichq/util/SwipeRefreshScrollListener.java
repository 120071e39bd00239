/*
 * A ListView scroll listener that keeps a SwipeRefreshLayout enabled only while the first visible
 * row starts at or below the top of the list. The static method applies the same check for callers
 * without a listener.
 */
package nz.co.dalrelin.android.crichq.util;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;
import android.widget.ListView;

public class SwipeRefreshScrollListener implements AbsListView.OnScrollListener {
    private final ListView listView;
    private final SwipeRefreshLayout swipeRefreshLayout;

    public SwipeRefreshScrollListener(ListView listView, SwipeRefreshLayout swipeRefreshLayout) {
        this.listView = listView;
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Checks the ListView given to the constructor rather than the view argument.
        enableSwipeRefreshLayout(listView, swipeRefreshLayout);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    public static void enableSwipeRefreshLayout(ListView list, SwipeRefreshLayout swipeRefreshLayout) {
        // A null or empty list counts as top 0, which enables refresh. Any negative top, meaning
        // the first row is partly hidden, disables it.
        int topRowVerticalPosition =
                (list == null || list.getChildCount() == 0) ?
                        0 : list.getChildAt(0).getTop();
        swipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
    }


}
