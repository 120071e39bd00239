/*
 * Hosts a `MatchTypeEditorFragment` as the whole content view. It routes the back button through a
 * `SaveDialog` tied to that fragment, instead of closing the screen at once.
 */
package nz.co.dalrelin.android.crichq.matchtype;

import android.os.Bundle;

import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;
import nz.co.dalrelin.android.crichq.entity.SaveDialog;

public class MatchTypeEditorActivity extends GoogleAnalyticsAppCompatActivity {

	private MatchTypeEditorFragment matchTypeEditorFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		matchTypeEditorFragment = (MatchTypeEditorFragment) getFragmentManager().findFragmentById(android.R.id.content);
		// After recreation the framework has already restored the fragment, so a new one is only
		// added when none exists.
		if (matchTypeEditorFragment == null) {
			matchTypeEditorFragment = new MatchTypeEditorFragment();
			getFragmentManager().beginTransaction()
					.replace(android.R.id.content, matchTypeEditorFragment)
					.commit();
		}

	}

	@Override
	public void onBackPressed() {
		// Back does not finish the activity here; leaving depends on the dialog.
		final SaveDialog saveDialog = new SaveDialog(this, matchTypeEditorFragment);
		saveDialog.show();

	}

}
