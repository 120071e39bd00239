/*
 * Screen that sets its title and places MatchOfficialsFragment in the content view; the fragment
 * does the rest.
 */
package nz.co.dalrelin.android.crichq.person.official;

import android.os.Bundle;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;

/**
 * Hosts MatchOfficialsFragment, which reads the officials' keys from this intent and sets the
 * result itself when Done is pressed.
 */
public class MatchOfficialsActivity extends GoogleAnalyticsAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added on every onCreate, so after a configuration change it replaces the
        // one the framework restored.
        setTitle(R.string.title_select_officials);

        // A framework fragment, so the framework fragment manager hosts it.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new MatchOfficialsFragment())
                .commit();
    }
}
