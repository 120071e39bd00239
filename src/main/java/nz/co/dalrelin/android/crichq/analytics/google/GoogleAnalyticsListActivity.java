/*
 * Gives list-based screens typed access to their list while keeping the screen-view reporting they
 * inherit.
 */
package nz.co.dalrelin.android.crichq.analytics.google;

import android.widget.ListView;

/**
 * An AppCompat screen built around a list, sending a screen view each time it becomes visible like
 * {@link GoogleAnalyticsAppCompatActivity}. The content view must hold a ListView (or a subclass)
 * with the id android:id/list.
 */
public abstract class GoogleAnalyticsListActivity extends GoogleAnalyticsAppCompatActivity {

    /**
     * Returns the content view's list as it is, so callers may cast it to its own class. Call it
     * after setContentView.
     */
    public ListView getListView() {
        // findViewById answers null when the layout has no android:id/list view, and the cast
        // passes that null on to the caller.
        return (ListView) findViewById(android.R.id.list);
    }
}
