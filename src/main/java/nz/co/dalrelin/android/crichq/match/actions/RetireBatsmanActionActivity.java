/*
 * Puts RetireBatsmanFragment into the content area on a first start only. After recreation the
 * restored fragment is kept.
 */
package nz.co.dalrelin.android.crichq.match.actions;

import android.os.Bundle;

import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;

/**
 * Hosts the retire batter screen started from the actions menu. The fragment retires the batter
 * and returns RESULT_OK with an (empty) intent.
 */
public class RetireBatsmanActionActivity extends GoogleAnalyticsAppCompatActivity
{
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Adding the fragment again on recreation would stack a second copy over the restored one.
        if (savedInstanceState == null)
        {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new RetireBatsmanFragment()).commit();
        }
    }
}
