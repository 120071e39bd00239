/*
 * Activity whose only work is to place a TossFragment as its whole content, through the framework
 * fragment manager, the first time it is created.
 */
package nz.co.dalrelin.android.crichq.matchsetup;

import android.os.Bundle;

import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;

/**
 * Hosts the toss screen. The fragment saves the toss, pushes it to the engine and returns
 * RESULT_OK.
 */
public class TossActivity extends GoogleAnalyticsAppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the fragment manager restores the existing fragment, so adding it again
		// would replace that fragment and lose its state.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.replace(android.R.id.content, new TossFragment())
					.commit();
		}
	}
}
