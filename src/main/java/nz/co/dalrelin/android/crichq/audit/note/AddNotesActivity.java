/*
 * A thin host that places the add-note fragment as the whole screen content; writing the note and
 * setting the result happen in the fragment.
 */
package nz.co.dalrelin.android.crichq.audit.note;

import android.os.Bundle;

import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;

/**
 * Hosts the add-note screen. The fragment pushes the note and returns RESULT_OK.
 */
public class AddNotesActivity extends GoogleAnalyticsAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state means the fragment manager already restored the fragment, so it is only
        // added on first creation.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new AddNotesFragment())
                    .commit();
        }
    }
}
