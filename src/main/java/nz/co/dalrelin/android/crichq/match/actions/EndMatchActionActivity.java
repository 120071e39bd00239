/*
 * Hosts the end-match fragment and sets a result that reports a back press: RESULT_OK with
 * RESULT_BACK_PRESSED set to true, unless a later result replaces it before the activity finishes.
 */
package nz.co.dalrelin.android.crichq.match.actions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;

public class EndMatchActionActivity extends GoogleAnalyticsAppCompatActivity
{
    public static final String RESULT_BACK_PRESSED = "RESULT_BACK_PRESSED";

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Adds the fragment only on a fresh start, because after recreation the fragment manager
        // restores it.
        if (savedInstanceState == null)
        {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new EndMatchActionFragment()).commit();
        }
        setBackPressedResult();
    }

    public void setBackPressedResult()
    {
        // The result reports a back press unless it is replaced later
        final Intent intent = new Intent();
        intent.putExtra(RESULT_BACK_PRESSED, true);
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void onBackPressed()
    {
        // Reset right before leaving, so any result set since onCreate is overwritten.
        setBackPressedResult();
        super.onBackPressed();
    }
}
