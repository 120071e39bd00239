/*
 * Shows OfficialsFragment full screen with an up arrow and a menu holding the new item. When a
 * child screen started with request code 0 returns an official, the returned intent is passed
 * straight up as this activity's own result and the screen closes. Other results are left for the
 * superclass and fragments.
 */
package nz.co.dalrelin.android.crichq.person.official;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The local list of officials, the offline counterpart of SearchOfficialsActivity. With
 * ACTION_PICK the official chosen on OfficialActivity is passed back under "RESULT_OFFICIAL_KEY".
 */
public class OfficialsActivity extends GoogleAnalyticsAppCompatActivity {

    /**
     * The request code EntityClickHelper.officialPickClick uses.
     */
    private static final int PICK_OFFICIAL_REQUEST = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.tab_manage_officials);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new OfficialsFragment())
                .commit();
    }

    /**
     * OfficialsFragment inflates no items of its own but handles "new", so the item comes from
     * here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_new, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up simply finishes and sets no result, returning to whichever screen started
                // this one.
                finish();
                break;
            default:
                // Returning false passes "new" on to the fragment.
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The super call lets FragmentActivity route results of requests that fragments started.
        super.onActivityResult(requestCode, resultCode, data);
        // All three checks must hold; a cancelled pick, or one with no data, leaves this screen
        // open.
        if (requestCode == PICK_OFFICIAL_REQUEST && data != null && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
