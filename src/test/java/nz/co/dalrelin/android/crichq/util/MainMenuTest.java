/*
 * Opens the news feed as a logged-in user and checks that each item of the navigation drawer opens
 * its own screen. It first waits for the notification count to load, then fires each menu item
 * through performIdentifierAction. For each item it takes the intent that item started from the
 * feed's shadow, and builds that screen from the intent to check that the screen does not finish
 * as soon as it opens. The drawer's header is checked last and must open the profile.
 */
package nz.co.dalrelin.android.crichq.util;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.StandInTest;
import nz.co.dalrelin.android.crichq.account.UserSettingsActivity;
import nz.co.dalrelin.android.crichq.discover.DiscoverPlayersActivity;
import nz.co.dalrelin.android.crichq.entity.AdminActivity;
import nz.co.dalrelin.android.crichq.help.HelpActivity;
import nz.co.dalrelin.android.crichq.match.view.MatchesActivity;
import nz.co.dalrelin.android.crichq.matchcentre.MatchCentreActivity;
import nz.co.dalrelin.android.crichq.notifications.NotificationsActivity;
import nz.co.dalrelin.android.crichq.profile.NewsFeedActivity;
import nz.co.dalrelin.android.crichq.profile.ProfileActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MainMenuTest extends StandInTest {

    @Test
    public void eachDrawerItemOpensItsScreen() throws Exception {
        logIn("menu@example.com");
        NewsFeedActivity feed = Robolectric.buildActivity(NewsFeedActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(feed);
        NavigationView drawer = (NavigationView) feed.findViewById(R.id.nav_view);
        Menu menu = drawer.getMenu();
        // The notifications item's action view holds a count. Waiting for "0" means the count
        // request has finished before any item is fired.
        TextView count = (TextView) menu.getItem(MainMenu.NOTIFICATION_ITEM_INDEX).getActionView().findViewById(R.id.tv_count);
        waitFor("notification count", () -> "0".equals(count.getText().toString()));

        // Choosing the news feed while already on it starts no activity.
        menu.performIdentifierAction(R.id.navigation_item_news_feed, 0);
        assertNull(shadow.getNextStartedActivity());
        // screens and items are parallel arrays, so the item at each index must open the screen at
        // the same index.
        Class<?>[] screens = {NotificationsActivity.class, DiscoverPlayersActivity.class, MatchCentreActivity.class,
                MatchesActivity.class, AdminActivity.class, UserSettingsActivity.class, HelpActivity.class};
        int[] items = {R.id.navigation_item_notifications, R.id.navigation_item_players, R.id.navigation_item_match_centre,
                R.id.navigation_item_scoring, R.id.navigation_item_admin, R.id.navigation_item_settings, R.id.navigation_item_help};
        for (int i = 0; i < items.length; i++) {
            menu.performIdentifierAction(items[i], 0);
            Intent next = shadow.getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) screens[i], next).setup().get();
            assertFalse(screen.isFinishing());
        }

        // The header view opens the profile screen.
        click(drawer.getHeaderView(0));
        assertEquals(ProfileActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
