/*
 * Hosts ClubsFragment as the whole screen under the manage-clubs title. In pick mode the fragment
 * starts a club picker with PICK_CLUB_REQUEST, and a successful result with data is passed
 * straight back to this activity's caller before it finishes.
 */
package nz.co.dalrelin.android.crichq.club;

import android.content.Intent;
import android.os.Bundle;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;

import org.jetbrains.annotations.Nullable;

/**
 * The local list of clubs, the offline counterpart of SearchClubsActivity. With ACTION_PICK a club
 * opens as a picker, and the team and players chosen there are passed back to this activity's
 * caller.
 */
public class ClubsActivity extends GoogleAnalyticsAppCompatActivity {

    /**
     * The request code EntityClickHelper.clubPickClick uses.
     */
    private static final int PICK_CLUB_REQUEST = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setting the title here gives the screen the same title the fragment reports.
        super.onCreate(savedInstanceState);
        setTitle(R.string.tab_manage_clubs);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The fragment handles Up and the list; it reads the pick action from this intent.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new ClubsFragment())
                .commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked team's result ("EXTRA_TEAM_KEY" and "EXTRA_PLAYER_KEYS") is forwarded
        // unchanged. A cancelled pick leaves the list open.
        if (requestCode == PICK_CLUB_REQUEST && data != null && resultCode == RESULT_OK) {
            // setResult must come before finish for the data to reach the caller.
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
