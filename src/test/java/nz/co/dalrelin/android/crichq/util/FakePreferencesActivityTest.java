/*
 * Tests MatchInformationActivity as it is opened from set-up, with a user signed in and a match
 * registered with SyncableEntityManager under the key passed in the intent. open registers the
 * match, passes the key and the continued flag, and builds the activity from that intent. The
 * tests then act on the screen's preference-like rows and menu, and check each row's main text,
 * clear button and error, and the match object itself.
 */
package nz.co.dalrelin.android.crichq.util;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import nz.co.dalrelin.android.crichq.AppTest;
import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.User;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.ground.Ground;
import nz.co.dalrelin.android.crichq.match.model.Match;
import nz.co.dalrelin.android.crichq.matchsetup.MatchInformationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The preference-like rows of the match set-up screen, opened as the app opens it: with the key of a
 * match registered in SyncableEntityManager, a signed-in user saved as the login response saves it.
 */
public class FakePreferencesActivityTest extends AppTest {

    /**
     * The signed-in user is saved as the current user before each test, so setCurrentUserAsOwner
     * has an owner to set.
     */
    @Before
    public void signIn() throws Exception {
        new User(new JSONObject("{\"id\": 7, \"first_name\": \"Ann\", \"last_name\": \"Lee\", "
                + "\"email\": \"ann@example.com\", \"token\": \"t\"}")).saveAndSetAsCurrentUser();
    }

    private static MatchInformationActivity open(Match match, boolean continued) {
        // The match must be registered before the activity is built, because the activity looks it
        // up by the key passed in EXTRA_MATCH_KEY.
        SyncableEntityManager.getInstance().addEntity(match);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchInformationActivity.class);
        intent.putExtra(MatchInformationActivity.EXTRA_CONTINUED_MATCH, continued);
        intent.putExtra(MatchInformationActivity.EXTRA_MATCH_KEY, match.generateKey());
        return Robolectric.buildActivity(MatchInformationActivity.class, intent).setup().get();
    }

    private static TextView mainText(View row) {
        return (TextView) row.findViewById(R.id.textView_main);
    }

    @Test
    public void theGroundRowsClearButtonPutsTheRowBackAndTakesTheGroundOffTheMatch() {
        // A match saved during set-up, continued from the saved matches list.
        Ground ground = new Ground("Memorial Park", 1, -41.3, 174.8, "");
        // The ground is stored before the match that refers to it, and the match is then read back
        // by its database id, so the activity gets the persisted form.
        DatabaseOrmManager.getInstance().getGroundDao().createOrUpdate(ground);
        Match saved = new Match();
        saved.setGround(ground);
        saved.setStatus(CEConstants.CE_MATCH_STATE_NOT_STARTED);
        saved.setCurrentUserAsOwner();
        DatabaseOrmManager.getInstance().getMatchDao().createOrUpdate(saved);
        Match match = DatabaseOrmManager.getInstance().getMatchDao().queryForId(saved.getDbId());

        MatchInformationActivity activity = open(match, true);
        View row = activity.findViewById(R.id.item_ground);
        View clear = row.findViewById(R.id.imageButton_clear);
        assertEquals("Memorial Park", mainText(row).getText().toString());
        assertEquals(View.VISIBLE, clear.getVisibility());

        // Clearing must restore the row's prompt text, hide the clear button, and remove the
        // ground from the very match object that was registered.
        clear.performClick();

        assertEquals(activity.getString(R.string.title_select_ground), mainText(row).getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
        assertNull(match.getGround());
    }

    @Test
    public void aNewMatchHasTeamDetailsDisabledAndDoneMarksEachMissingRow() {
        // A new, not continued match has no teams yet, so the team-details row and its text are
        // both expected to be disabled.
        MatchInformationActivity activity = open(new Match(), false);
        View details = activity.findViewById(R.id.item_home_team_details);
        assertFalse(details.isEnabled());
        assertFalse(mainText(details).isEnabled());
        // No row shows an error before Done is pressed.
        assertNull(mainText(activity.findViewById(R.id.item_ground)).getError());

        // Pressing Done with the required rows empty sets an error on each of them. The dates row
        // gets none, and the activity stays open.
        shadowOf(activity).clickMenuItem(R.id.done);

        for (int row : new int[]{R.id.item_ground, R.id.item_match_type, R.id.item_home_team, R.id.item_away_team}) {
            assertNotNull(mainText(activity.findViewById(row)).getError());
        }
        assertNull(mainText(activity.findViewById(R.id.item_dates)).getError());
        assertFalse(activity.isFinishing());
    }
}
