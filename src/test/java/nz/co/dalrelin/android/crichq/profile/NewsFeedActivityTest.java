/*
 * Checks the news feed against posts made through the app's own BroadcastRequest. Eleven posts
 * show newest first across two pages, and a user with no posts sees the empty view offering
 * Discover. post sends the requests one at a time and checks each reply. broadcasts counts only
 * Broadcast items, so the page waits ignore ad rows. shown reads a row's text by its adapter
 * position.
 */
package nz.co.dalrelin.android.crichq.profile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.StandInTest;
import nz.co.dalrelin.android.crichq.account.User;
import nz.co.dalrelin.android.crichq.discover.DiscoverPlayersActivity;
import nz.co.dalrelin.android.crichq.networking.NetworkManager;
import nz.co.dalrelin.android.crichq.networking.request.json.BroadcastRequest;
import nz.co.dalrelin.android.crichq.socialnetwork.BroadcastSocialMessage;
import nz.co.dalrelin.android.crichq.util.PageRecyclerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The news feed's re-login after a refused token is in networking.ReLoginTest.
 */
public class NewsFeedActivityTest extends StandInTest {

    @Test
    public void feedShowsTheServersPostsNewestFirstAndPages() throws Exception {
        logIn("poster@example.com");
        // Eleven posts are one more than the first wait needs, so "Post 1" can only arrive with a
        // second page.
        post(11);
        PageRecyclerView list = (PageRecyclerView) open().findViewById(R.id.list);
        // At least ten broadcasts are awaited; the exact size of the first page is not asserted.
        waitFor("first page", () -> broadcasts(list) >= 10);
        assertNotNull(User.getCurrentUser().getClaimToken());

        RecyclerView rows = list.getRecyclerView();
        assertEquals("Post 11", shown(rows, 0));
        // Scrolling to the last row makes the list ask for the next page, after which all eleven
        // posts are held.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        waitFor("second page", () -> broadcasts(list) == 11);
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        // The second scroll and the idle main looper lay out the new last row, so
        // findViewByPosition can find it.
        ShadowLooper.idleMainLooper();
        // "Post 11" at the top and "Post 1" at the bottom show newest-first order across both
        // pages.
        assertEquals("Post 1", shown(rows, rows.getAdapter().getItemCount() - 1));
    }

    @Test
    public void anEmptyFeedOffersDiscover() throws Exception {
        logIn("quiet@example.com");
        NewsFeedActivity feed = open();
        PageRecyclerView list = (PageRecyclerView) feed.findViewById(R.id.list);
        // The adapter is set once the feed's reply is handled, so only then does the empty view
        // show its final state.
        waitFor("feed loaded", () -> list.getRecyclerView().getAdapter() != null);

        assertTrue(list.getEmptyView().isShown());
        click(list.getEmptyView().findViewById(R.id.click_to_discover_btn));
        assertEquals(DiscoverPlayersActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
    }

    private static NewsFeedActivity open() {
        return Robolectric.buildActivity(NewsFeedActivity.class).setup().get();
    }

    /**
     * Posts text broadcasts "Post 1" to "Post n" as the current user, through the app's request.
     */
    private static void post(int n) throws Exception {
        // A one-element array lets the listener lambda update the count, since it cannot assign a
        // local int.
        int[] posted = {0};
        for (int i = 1; i <= n; i++) {
            BroadcastSocialMessage message = new BroadcastSocialMessage();
            message.setBroadcastMessage("Post " + i);
            NetworkManager.getInstance().addForegroundRequest(new BroadcastRequest(message, response -> posted[0]++, null));
            settle();
            // Checking the count after each settle proves every post was accepted before the next
            // was sent, which keeps "Post 1" to "Post n" in order on the server.
            assertEquals(i, posted[0]);
        }
    }

    private static String shown(RecyclerView rows, int position) {
        // findViewByPosition answers null for a row that is not laid out, so callers scroll to
        // that row first.
        View row = rows.getLayoutManager().findViewByPosition(position);
        return ((TextView) row.findViewById(R.id.broadcast_content)).getText().toString();
    }

    /**
     * The feed items the list holds, not counting ads.
     */
    private static int broadcasts(PageRecyclerView list) {
        BroadcastAdapter adapter = (BroadcastAdapter) list.getRecyclerView().getAdapter();
        int count = 0;
        // A null adapter counts as zero broadcasts, so the waits can poll before the feed has
        // loaded.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            count += adapter.getItem(i) instanceof Broadcast ? 1 : 0;
        }
        return count;
    }
}
