/*
 * Places an indeterminate progress spinner at the end of the activity's support action bar as its
 * custom view, and lets callers show or hide it.
 */
package nz.co.dalrelin.android.crichq.util.helpers;

import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;

import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;

import org.jetbrains.annotations.NotNull;

public class ActionBarIndeterminateProgressBarHelper {

    @NotNull
    private final ProgressBar progressBar;

    public ActionBarIndeterminateProgressBarHelper(@NotNull GoogleAnalyticsAppCompatActivity activity) {
        progressBar = new ProgressBar(activity);
        progressBar.setVisibility(View.GONE);
        progressBar.setIndeterminate(true);
        // The activity must already have a support action bar. Custom view display is turned on so
        // the spinner is drawn.
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
        final ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(Gravity.END);
        activity.getSupportActionBar().setCustomView(progressBar, layoutParams);
    }

    public void setVisibility(boolean show) {
        // Uses GONE rather than INVISIBLE, so the hidden spinner takes no space; it starts hidden.
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
