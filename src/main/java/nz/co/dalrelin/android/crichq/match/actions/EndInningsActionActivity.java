/*
 * Puts EndInningsActionFragment into the content area on a first start only. The fragment reads
 * the intent extras and sets the result.
 */
package nz.co.dalrelin.android.crichq.match.actions;

import android.os.Bundle;

import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;

/**
 * Hosts the end-of-innings reason picker. The default reason comes in as
 * EndInningsActionFragment.EXTRA_DEFAULT_REASON and the fragment returns RESULT_OK once the innings
 * has ended.
 */
public class EndInningsActionActivity extends GoogleAnalyticsAppCompatActivity
{
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A restored fragment is kept after recreation rather than replaced with a fresh one.
        if (savedInstanceState == null)
        {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new EndInningsActionFragment()).commit();
        }
    }
}
