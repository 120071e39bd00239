/*
 * Base activity that reports a screen view for itself each time it starts, through one analytics
 * helper owned by each activity instance. Subclasses can reach the helper, for example to switch
 * it to the second screen name before onStart sends the view.
 */
package nz.co.dalrelin.android.crichq.analytics.google;

import android.support.v7.app.AppCompatActivity;

import org.jetbrains.annotations.NotNull;

public abstract class GoogleAnalyticsAppCompatActivity extends AppCompatActivity {

    @NotNull
    private final GoogleAnalyticsHelper analyticsHelper = new GoogleAnalyticsHelper();

    @Override
    protected void onStart() {
        super.onStart();
        analyticsHelper.sendView(this);
    }

    @NotNull
    public GoogleAnalyticsHelper getAnalyticsHelper() {
        return analyticsHelper;
    }
}
