/*
 * Puts a new ActionsFragment into the content area using the framework fragment manager. This
 * activity itself never sets a result.
 */
package nz.co.dalrelin.android.crichq.match.actions;

import android.os.Bundle;

import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;

/**
 * Hosts the scoring actions menu. ActionsFragment sets the result (RESULT_OK with the chosen
 * ActionsFragment.Request under RESULT_ACTION) and finishes; Back leaves RESULT_CANCELED.
 */
public class ActionsActivity extends GoogleAnalyticsAppCompatActivity
{
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction().replace(android.R.id.content, new ActionsFragment()).commit();
    }
}
