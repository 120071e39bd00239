/*
 * Checks that clubs saved in ClubEditorActivity reach the server through SyncableEntityManager's
 * upload and come back on the clubs screen after a refresh. saveClub drives the editor, with a
 * plain intent for a new club or an edit intent carrying the club's key, and then settles.
 * serverClubs reads the current user's clubs straight from the server over HTTP, using that user's
 * email and token, so it does not rely on the app's own networking. refreshedClubs opens
 * ClubsActivity, runs the fragment's refresh, and returns the listed clubs of one name. Names
 * differ between tests because the server is shared.
 */
package nz.co.dalrelin.android.crichq.util;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.ListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.StandInTest;
import nz.co.dalrelin.android.crichq.account.User;
import nz.co.dalrelin.android.crichq.club.Club;
import nz.co.dalrelin.android.crichq.club.ClubEditorActivity;
import nz.co.dalrelin.android.crichq.club.ClubsActivity;
import nz.co.dalrelin.android.crichq.club.ClubsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Clubs saved in the admin editor go to the stand-in through SyncableEntityManager's push, and the
 * clubs screen's refresh lists them back. A club the list did not hold would be marked deleted and
 * leave the screen.
 */
public class SyncableEntityManagerTest extends StandInTest {

    @Test
    public void savedClubIsUploadedOnceAndComesBackOnTheNextList() throws Exception {
        logIn("ann@club.test");
        // An intent with no action and no club key makes the editor create a new club.
        saveClub(new Intent(), "Harbour CC");

        List<JSONObject> onServer = serverClubs("Harbour CC");
        assertEquals(1, onServer.size());
        List<Club> shown = refreshedClubs("Harbour CC");
        assertEquals(1, shown.size());
        // The listed club must carry the server's id and have no upload pending, which shows the
        // list replaced the local copy's state.
        assertEquals(onServer.get(0).getLong("id"), shown.get(0).getBackendId());
        assertFalse(shown.get(0).needsUpload());
    }

    @Test
    public void editOfAnUploadedClubUpdatesTheSameServerClub() throws Exception {
        logIn("bob@club.test");
        saveClub(new Intent(), "Bay CC");
        Club club = refreshedClubs("Bay CC").get(0);

        // An edit intent with the key from generateKey makes the editor open and change the
        // existing club instead of creating one.
        saveClub(new Intent(Intent.ACTION_EDIT).putExtra(ClubEditorActivity.EXTRA_CLUB_KEY, club.generateKey()),
                "Bay CC Seniors");

        // The old name is gone from the server and the new one appears once, under the same id, so
        // the edit was an update and not a second club.
        assertEquals(0, serverClubs("Bay CC").size());
        List<JSONObject> onServer = serverClubs("Bay CC Seniors");
        assertEquals(1, onServer.size());
        assertEquals(club.getBackendId(), onServer.get(0).getLong("id"));
        assertEquals(club, refreshedClubs("Bay CC Seniors").get(0));
    }

    /**
     * A refused upload leaves the club local and due for upload; its next save sends it.
     */
    @Test
    public void refusedUploadKeepsTheClubForTheNextSave() throws Exception {
        User user = logIn("cy@club.test");
        String token = user.getToken();
        // The bad token makes the server refuse the upload. It is restored before serverClubs
        // runs, because serverClubs authenticates with the current user's token.
        user.setToken("expired");
        saveClub(new Intent(), "Cove CC");

        user.setToken(token);
        assertEquals(0, serverClubs("Cove CC").size());
        // The refused club is still listed locally, not on the server, and still marked for
        // upload.
        Club club = refreshedClubs("Cove CC").get(0);
        assertFalse(club.isOnServer());
        assertTrue(club.needsUpload());

        saveClub(new Intent(Intent.ACTION_EDIT).putExtra(ClubEditorActivity.EXTRA_CLUB_KEY, club.generateKey()),
                "Cove CC");
        assertEquals(1, serverClubs("Cove CC").size());
        // The club fetched before the save now reports that it is on the server, so the save
        // updated that same object.
        assertTrue(club.isOnServer());
    }

    private static void saveClub(Intent intent, String name) throws Exception {
        // setClass makes the caller's intent explicit for the editor and keeps its action and
        // extras.
        intent.setClass(RuntimeEnvironment.getApplication(), ClubEditorActivity.class);
        ClubEditorActivity editor = Robolectric.buildActivity(ClubEditorActivity.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.editText_club_name)).setText(name);
        // settle lets the upload that the save starts finish before the caller checks the server.
        shadowOf(editor).clickMenuItem(R.id.save);
        settle();
    }

    /**
     * The clubs of that name on the clubs screen after a pull-to-refresh.
     */
    private static List<Club> refreshedClubs(String name) throws Exception {
        ClubsActivity activity = Robolectric.buildActivity(ClubsActivity.class).setup().get();
        ClubsFragment fragment = (ClubsFragment) activity.getSupportFragmentManager().getFragments().get(0);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) fragment.getView().findViewById(R.id.swipe_refresh_layout);
        // The indicator is set before the refresh, as a swipe would set it, so the isRefreshing
        // check after settle shows the refresh ended and cleared it.
        refresh.setRefreshing(true);
        fragment.onRefresh();
        settle();
        assertFalse(refresh.isRefreshing());
        List<Club> clubs = new ArrayList<>();
        ListAdapter adapter = fragment.getListAdapter();
        // The adapter can hold items other than Club, and clubs with other names, so only clubs
        // with the exact name are kept.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Club && name.equals(((Club) item).getName())) {
                clubs.add((Club) item);
            }
        }
        return clubs;
    }

    /**
     * The current user's clubs of that name as the server lists them.
     */
    private static List<JSONObject> serverClubs(String name) throws Exception {
        User user = User.getCurrentUser();
        // The server's base URL comes from the crichq.server system property, and /api/groups.json
        // returns the clubs as a JSON array.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("crichq.server") + "/api/groups.json")
                .openConnection();
        connection.setRequestProperty("X-User-Email", user.getEmail());
        connection.setRequestProperty("X-User-Token", user.getToken());
        try (InputStream in = connection.getInputStream()) {
            JSONArray all = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            List<JSONObject> clubs = new ArrayList<>();
            for (int i = 0; i < all.length(); i++) {
                // Only exact name matches are returned, so clubs with other names are left out of
                // the count.
                if (name.equals(all.getJSONObject(i).getString("name"))) {
                    clubs.add(all.getJSONObject(i));
                }
            }
            return clubs;
        }
    }
}
