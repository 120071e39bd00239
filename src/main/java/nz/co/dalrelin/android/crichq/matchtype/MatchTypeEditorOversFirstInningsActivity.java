/*
 * Activity that places a MatchTypeEditorOversFirstInningsFragment as its whole content, through
 * the framework fragment manager, only on first creation.
 */
package nz.co.dalrelin.android.crichq.matchtype;

import android.os.Bundle;

import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;

/**
 * Hosts the first-innings overs picker; the values go in and come back as the fragment's extras.
 */
public class MatchTypeEditorOversFirstInningsActivity extends GoogleAnalyticsAppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the activity is rebuilt, the fragment manager restores the earlier fragment, so no
		// second copy is added.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.replace(android.R.id.content, new MatchTypeEditorOversFirstInningsFragment())
					.commit();
		}
	}
}
