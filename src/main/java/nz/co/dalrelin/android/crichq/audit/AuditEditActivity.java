/*
 * A thin host that places the audit edit fragment as the whole screen content; reading the ball
 * and applying the edit happen in the fragment.
 */
package nz.co.dalrelin.android.crichq.audit;

import android.os.Bundle;

import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;

/**
 * Hosts the edit of an audited ball. The fragment reads the ball from
 * AppManager.getCurrentAuditAction() and finishes once the change is applied.
 */
public class AuditEditActivity extends GoogleAnalyticsAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment it already holds, so adding
        // one only on first creation avoids a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new AuditEditFragment())
                    .commit();
        }
    }
}
