/*
 * Puts AuditRetireBatsmanActionFragment into the content area on a first start only.
 */
package nz.co.dalrelin.android.crichq.match.actions;

import android.os.Bundle;

import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;

/**
 * Hosts the edit of an audited retirement. The fragment reads the action from
 * AppManager.getCurrentAuditAction() and finishes without a result.
 */
public class AuditRetireBatsmanActionActivity extends GoogleAnalyticsAppCompatActivity
{
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment itself. Adding another here
        // would stack a second copy.
        if (savedInstanceState == null)
        {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new AuditRetireBatsmanActionFragment()).commit();
        }
    }
}
