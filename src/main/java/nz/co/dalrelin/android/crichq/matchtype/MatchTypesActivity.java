/*
 * Activity that shows a MatchTypesPickFragment full screen under a "select match type" title with
 * an Up arrow. When a child screen started with request code 159 returns RESULT_OK with data, the
 * activity passes that intent on as its own result and closes. The caller then gets the chosen
 * type without seeing the intermediate screen.
 */
package nz.co.dalrelin.android.crichq.matchtype;

import android.content.Intent;
import android.os.Bundle;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;

import org.jetbrains.annotations.Nullable;

/**
 * Picker for a match type: predefined types first, filtered by the "EXTRA_MATCH_TYPE_PREDICATE"
 * extra. The type chosen on MatchTypeActivity comes back as "ID" and "NAME" and is passed on to
 * the caller.
 */
public class MatchTypesActivity extends GoogleAnalyticsAppCompatActivity {

    /**
     * The request code EntityClickHelper.matchTypePickClick uses.
     */
    private static final int PICK_MATCH_TYPE_REQUEST = 159;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_select_match_type);
        // getSupportActionBar() is dereferenced directly, so the theme must supply an action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The fragment reads the predicate from this intent, and handles Up and "new".
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new MatchTypesPickFragment())
                .commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three checks must pass. A cancelled pick, a missing intent or another request code
        // leaves this picker open for another choice.
        if (requestCode == PICK_MATCH_TYPE_REQUEST && data != null && resultCode == RESULT_OK) {
            // The child's intent is reused as it is, so its "ID" and "NAME" extras reach the
            // caller unchanged.
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
