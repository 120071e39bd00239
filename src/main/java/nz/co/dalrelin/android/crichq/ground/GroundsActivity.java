/*
 * Shows GroundsFragment full screen with an Up arrow. When either that fragment's map editor or
 * EntityClickHelper.groundPickClick was started for request code 1 and returns an OK result with
 * data, the data is relayed unchanged to this activity's own caller and the activity closes.
 */
package nz.co.dalrelin.android.crichq.ground;

import android.content.Intent;
import android.os.Bundle;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;

import org.jetbrains.annotations.Nullable;

/**
 * The local list of grounds, the offline counterpart of SearchGroundsActivity. With ACTION_PICK a
 * ground picked from the list or created in the map editor is passed back to the caller under
 * "RESULT_GROUND_KEY".
 */
public class GroundsActivity extends GoogleAnalyticsAppCompatActivity {

    /**
     * The request code of EntityClickHelper.groundPickClick and of GroundsFragment's "new" item.
     */
    private static final int PICK_GROUND_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.tab_manage_grounds);
        // Up taps are handled by GroundsFragment.onOptionsItemSelected, which finishes this
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new GroundsFragment())
                .commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three checks must pass. A cancelled pick, or one with no data, leaves this list open
        // so the user can pick again.
        if (requestCode == PICK_GROUND_REQUEST && data != null && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
