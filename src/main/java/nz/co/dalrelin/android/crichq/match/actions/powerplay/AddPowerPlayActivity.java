/*
 * Shows an AddPowerPlayFragment as the screen's whole content.
 */
package nz.co.dalrelin.android.crichq.match.actions.powerplay;

import android.os.Bundle;

import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;

/**
 * Hosts the power play screen. The fragment pushes the power play and returns RESULT_OK.
 */
public class AddPowerPlayActivity extends GoogleAnalyticsAppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Skipped after recreation so the restored fragment and its state are kept.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.replace(android.R.id.content, new AddPowerPlayFragment())
					.commit();
		}
	}
}
