/*
 * Drives the social screens end to end under Robolectric against the one server the StandInTest
 * base reaches, logging each test in as its own user. Each test builds an activity, acts on its
 * views, takes the intent that activity started from its shadow, and builds the next activity from
 * that intent, because Robolectric records started activities but does not launch them. The
 * helpers share the application's state. openFeed registers a live BroadcastUploadService for
 * binding, and post depends on that service to upload and to raise the completion notification it
 * waits for. refresh and content read back what the feed's adapter holds. uploadPlayer creates
 * players on the server and returns their server ids. Every asynchronous reply is awaited through
 * waitFor or settle on a condition the test can see, never on a fixed delay.
 */
package nz.co.dalrelin.android.crichq.socialnetwork;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.StandInTest;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.account.UserSettingsActivity;
import nz.co.dalrelin.android.crichq.account.UserSettingsActivityTest;
import nz.co.dalrelin.android.crichq.discover.DiscoverPlayersActivity;
import nz.co.dalrelin.android.crichq.discover.DiscoverSearchPlayersActivity;
import nz.co.dalrelin.android.crichq.matchcentre.MatchActivity;
import nz.co.dalrelin.android.crichq.networking.SyncListener;
import nz.co.dalrelin.android.crichq.notifications.GcmIntentService;
import nz.co.dalrelin.android.crichq.person.Person;
import nz.co.dalrelin.android.crichq.person.player.Player;
import nz.co.dalrelin.android.crichq.profile.Broadcast;
import nz.co.dalrelin.android.crichq.profile.EntityType;
import nz.co.dalrelin.android.crichq.profile.FollowListActivity;
import nz.co.dalrelin.android.crichq.profile.ImageBroadcast;
import nz.co.dalrelin.android.crichq.profile.NewsFeedActivity;
import nz.co.dalrelin.android.crichq.profile.ProfileActivity;
import nz.co.dalrelin.android.crichq.profile.VideoBroadcast;
import nz.co.dalrelin.android.crichq.util.NativeAdRecyclerAdapter;
import nz.co.dalrelin.android.crichq.util.PageRecyclerView;
import nz.co.dalrelin.android.crichq.util.SyncableEntityManager;
import nz.co.dalrelin.android.crichq.video.StreamingVideoPlayerActivity;

import com.android.volley.VolleyError;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Broadcasts, the feed's videos, profiles, follows, discover and push messages, against the
 * stand-in server (one server for the class, so each test names its own players and users).
 */
public class SocialTest extends StandInTest {

    @Test
    public void aTextAndAnImageBroadcastArePostedAndShownInTheFeed() throws Exception {
        logIn("poster@example.com");
        NewsFeedActivity feed = openFeed();
        post(feed, "Toss won, batting first", 0, null);
        // The attachment is a real PNG-encoded bitmap, so the picked file holds valid image data
        // rather than arbitrary bytes.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        post(feed, "Nets at dawn", R.id.button_attach_photo, png.toByteArray());

        // refresh returns only once exactly two broadcasts are held. The image post was made
        // second and is expected at position 0, so these checks also require the feed to list the
        // newest broadcast first.
        List<Broadcast> shown = refresh(feed, 2);
        assertTrue(shown.get(0) instanceof ImageBroadcast);
        assertEquals("Nets at dawn", content(feed, 0));
        assertEquals("Toss won, batting first", content(feed, 1));
    }

    @Test
    public void aFeedVideoPlaysTheUploadedFile() throws Exception {
        logIn("filmer@example.com");
        NewsFeedActivity feed = openFeed();
        // The bytes only have to come back unchanged from the player's URL, so plain text serves
        // as the uploaded video file.
        byte[] video = "a short clip of the final over".getBytes("UTF-8");
        post(feed, "Last over", R.id.button_attach_video, video);
        assertTrue(refresh(feed, 1).get(0) instanceof VideoBroadcast);

        // Tapping the play icon of row 0 only records the player intent, so the test builds
        // StreamingVideoPlayerActivity from that intent itself.
        click(rows(feed).getLayoutManager().findViewByPosition(0).findViewById(R.id.broadcast_video_play_icon));
        Intent play = shadowOf(feed).getNextStartedActivity();
        StreamingVideoPlayerActivity player = Robolectric.buildActivity(StreamingVideoPlayerActivity.class, play).setup().get();
        VideoView screen = (VideoView) player.findViewById(R.id.view_video);
        // Reading the VideoView's path as a URL and comparing its bytes with the upload shows that
        // the player points at the file stored on the server.
        String path = shadowOf(screen).getVideoPath();
        try (InputStream in = new URL(path).openStream()) {
            assertArrayEquals(video, in.readAllBytes());
        }
        // The shadow VideoView never prepares or completes by itself, so the test fires each
        // listener by hand: playback must start on prepare, and the activity must finish on
        // completion.
        shadowOf(screen).getOnPreparedListener().onPrepared(null);
        assertTrue(screen.isPlaying());
        shadowOf(screen).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }

    @Test
    public void discoverListsPlayersAndSearchFindsOneToOpen() throws Exception {
        logIn("scout@example.com");
        uploadPlayer("Ross", "Taylor");
        // Only the second player's id is kept, because the search below is expected to find that
        // player alone.
        long kane = uploadPlayer("Kane", "Williamson");
        DiscoverPlayersActivity discover = Robolectric.buildActivity(DiscoverPlayersActivity.class).setup().get();
        PageRecyclerView featured = (PageRecyclerView) discover.findViewById(R.id.list);
        // The check is at least two rows rather than exactly two, because players uploaded by
        // other tests on the same server can also be featured.
        waitFor("featured players", () -> featured.getRecyclerView().getChildCount() >= 2);
        assertTrue(titles(featured.getRecyclerView()).containsAll(Arrays.asList("Ross Taylor", "Kane Williamson")));

        // The query is a lower-case fragment of one surname, so the single expected result shows a
        // partial, case-insensitive match.
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(android.app.SearchManager.QUERY, "william");
        DiscoverSearchPlayersActivity results = Robolectric.buildActivity(DiscoverSearchPlayersActivity.class,
                search.setClass(discover, DiscoverSearchPlayersActivity.class)).setup().get();
        RecyclerView found = ((PageRecyclerView) results.findViewById(R.id.list)).getRecyclerView();
        waitFor("search results", () -> found.getChildCount() > 0);
        assertEquals(Collections.singletonList("Kane Williamson"), titles(found));
        // A tap on the row's header must open the profile of exactly the player whose id
        // uploadPlayer returned.
        click(found.getChildAt(0).findViewById(R.id.layout_entity_header));
        Intent opened = shadowOf(results).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(kane, opened.getLongExtra(ProfileActivity.EXTRA_ENTITY_ID, 0));
    }

    @Test
    public void aPlayerIsFollowedListsItsFollowerAndIsUnfollowed() throws Exception {
        logIn("follower@example.com");
        long player = uploadPlayer("Tim", "Southee");
        // The player was just created, so the follow button and the counts start from zero,
        // whatever other tests have done.
        ProfileActivity profile = openProfile(player, EntityType.PLAYER);
        assertEquals("Tim Southee", text(profile, R.id.player_profile_full_name));
        assertEquals("Player", text(profile, R.id.player_profile_type));
        assertEquals("Follow", text(profile, R.id.player_profile_follow_btn));
        assertEquals("0", text(profile, R.id.player_profile_followers));

        // settle lets the follow request finish before the button text and the follower count are
        // read again.
        click(profile.findViewById(R.id.player_profile_follow_btn));
        settle();
        assertEquals("Following", text(profile, R.id.player_profile_follow_btn));
        assertEquals("1", text(profile, R.id.player_profile_followers));

        click(profile.findViewById(R.id.player_profile_followers_header));
        // The followers list is started for a result, so its intent is taken from
        // getNextStartedActivityForResult, not getNextStartedActivity.
        Intent list = shadowOf(profile).getNextStartedActivityForResult().intent;
        FollowListActivity followers = Robolectric.buildActivity(FollowListActivity.class, list).setup().get();
        RecyclerView rows = ((PageRecyclerView) followers.findViewById(R.id.list)).getRecyclerView();
        waitFor("followers", () -> rows.getChildCount() > 0);
        assertEquals(Collections.singletonList("follower"), titles(rows));
        click(rows.getChildAt(0));
        Intent fan = shadowOf(followers).getNextStartedActivity();
        ProfileActivity fanProfile = Robolectric.buildActivity(ProfileActivity.class, fan).setup().get();
        // The fan profile loads asynchronously, so its fields are read only once getProfile is
        // non-null.
        waitFor("fan profile", () -> fanProfile.getProfile() != null);
        assertEquals("Fan", text(fanProfile, R.id.player_profile_type));
        // The logged-in user is listed as a Fan who follows exactly the one player followed above.
        assertEquals("1", text(fanProfile, R.id.player_profile_followings));

        // A second tap on the same button unfollows, bringing the button text and the count back
        // to their starting values.
        click(profile.findViewById(R.id.player_profile_follow_btn));
        settle();
        assertEquals("Follow", text(profile, R.id.player_profile_follow_btn));
        assertEquals("0", text(profile, R.id.player_profile_followers));
    }

    @Test
    public void registeredForPushAMatchMessageOpensTheMatchUnlessPushIsOff() throws Exception {
        logIn("push@example.com");
        openFeed();
        // Opening the feed starts push registration, and the stored id becomes non-empty only
        // after that registration has completed.
        waitFor("registration stored", () -> !AppManager.getInstance().getGcmRegistrationId().isEmpty());
        Application app = RuntimeEnvironment.getApplication();
        // The stored id must equal what register() returns, so the app is shown to keep the id it
        // obtained.
        assertEquals(GoogleCloudMessaging.getInstance(app).register(), AppManager.getInstance().getGcmRegistrationId());

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        push(app, "Stumps: 245/6");
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Stumps: 245/6", shadowOf(shown).getContentText().toString());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MatchActivity.class.getName(), opens.getComponent().getClassName());
        // The id 321 is the one that push puts into the notification_data JSON, so this shows the
        // service reads it into the match extra.
        assertEquals(321L, opens.getLongExtra(MatchActivity.EXTRA_MATCH_ID, 0));

        // Clearing the earlier notification lets the later size check count only what the second
        // push raises.
        notifications.cancelAll();
        UserSettingsActivity settings = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        // Idling the main looper lets the settings screen finish its posted work before the push
        // preference is chosen.
        ShadowLooper.idleMainLooper();
        UserSettingsActivityTest.choose(settings, R.string.key_push_notifications_preference);
        push(app, "Rain stops play");
        // After the push preference has been chosen, a push must raise no notification at all.
        assertEquals(0, shadowOf(notifications).size());
    }

    /**
     * A match message from GCM, through the app's receiver and intent service as Android runs them.
     */
    private static void push(Application app, String message) {
        // The broadcast carries the receive action, the app's package as its category, and the
        // message, type and notification_data extras that GcmIntentService reads.
        Intent received = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("message", message).putExtra("type", "match").putExtra("notification_data", "{\"id\": 321}");
        // Clearing earlier service starts means getNextStartedService can only return the service
        // this broadcast starts.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(received);
        // The receiver runs when the main looper is idled, and it only records the service start.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run started services, so the IntentService is built from the
        // recorded intent and its handleIntent is called on this thread.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
    }

    /**
     * The feed, with its upload service running as the bound service Android would start.
     */
    private static NewsFeedActivity openFeed() {
        // The service's binder is registered for its component before the feed is built, so a bind
        // the feed makes while it starts is answered by this live service.
        BroadcastUploadService service = Robolectric.buildService(BroadcastUploadService.class).create().get();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BroadcastUploadService.class),
                service.onBind(null));
        return Robolectric.buildActivity(NewsFeedActivity.class).setup().get();
    }

    /**
     * Writes a broadcast on the compose screen the feed's button opens, with the picked file's
     * bytes when attachButton is given, sends it and waits for the upload service to finish.
     */
    private static void post(NewsFeedActivity feed, String text, int attachButton, byte[] file) throws Exception {
        // The floating button starts the compose screen for a result, and the test builds
        // CreateBroadcastActivity from the intent that was recorded.
        click(feed.findViewById(R.id.fab));
        IntentForResult compose = shadowOf(feed).getNextStartedActivityForResult();
        CreateBroadcastActivity composer = Robolectric.buildActivity(CreateBroadcastActivity.class, compose.intent).setup().get();
        ((EditText) composer.findViewById(R.id.editText_broadcast)).setText(text);
        if (file != null) {
            // The picked URI differs by text length (for example, a 12-character text gives
            // /picked/12), and the supplier opens a fresh stream over the file bytes on every
            // read.
            Uri picked = Uri.parse("content://gallery.example/picked/" + text.length());
            shadowOf(composer.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(file));
            click(composer.findViewById(attachButton));
            IntentForResult pick = shadowOf(composer).getNextStartedActivityForResult();
            // The picked URI is handed back to the composer as the gallery would return it,
            // answering the pick request that the attach button started.
            shadowOf(composer).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        }
        // clickMenuItem returns true only if the send item was handled.
        assertTrue(shadowOf(composer).clickMenuItem(R.id.send_broadcast));
        // The composer's result code and intent go back to the feed as onActivityResult would
        // deliver them.
        shadowOf(feed).receiveResult(compose.intent, shadowOf(composer).getResultCode(), shadowOf(composer).getResultIntent());
        // The expected text is the completion string formatted with "1/1". The wait then requires
        // notification id 1, the only notification present, to show exactly that text.
        String done = feed.getString(R.string.notification_upload_broadcast_complete, "1/1");
        NotificationManager notifications = (NotificationManager) feed.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("upload complete", () -> shadowOf(notifications).size() == 1
                && done.equals(String.valueOf(shadowOf(shadowOf(notifications).getNotification(1)).getContentText())));
    }

    /**
     * Pulls the feed to refresh and gives its broadcasts once it holds count of them.
     */
    private static List<Broadcast> refresh(NewsFeedActivity feed, int count) throws Exception {
        // onRefresh is called directly instead of through a swipe.
        feed.onRefresh();
        List<Broadcast> broadcasts = new ArrayList<>();
        // The list is rebuilt on every check. Items that are not a Broadcast, such as ads, are
        // skipped, so count counts broadcasts only, and a null adapter before the first load
        // counts as empty.
        waitFor("feed refreshed", () -> {
            broadcasts.clear();
            RecyclerView.Adapter adapter = rows(feed).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                Object item = ((NativeAdRecyclerAdapter) adapter).getItem(i);
                if (item instanceof Broadcast) {
                    broadcasts.add((Broadcast) item);
                }
            }
            return broadcasts.size() == count;
        });
        // A final idle lets the RecyclerView lay out its rows, so content and findViewByPosition
        // can find them.
        ShadowLooper.idleMainLooper();
        return broadcasts;
    }

    private static RecyclerView rows(NewsFeedActivity feed) {
        return ((PageRecyclerView) feed.findViewById(R.id.list)).getRecyclerView();
    }

    private static String content(NewsFeedActivity feed, int position) {
        // Positions are adapter positions, ads included. findViewByPosition returns null for a row
        // that is not laid out, so the row is scrolled into view and laid out first.
        rows(feed).scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        View row = rows(feed).getLayoutManager().findViewByPosition(position);
        return ((TextView) row.findViewById(R.id.broadcast_content)).getText().toString();
    }

    /**
     * Only rows attached at the moment are read, in layout order, so items scrolled off screen are
     * missing from the result.
     */
    private static List<String> titles(RecyclerView rows) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View title = rows.getChildAt(i).findViewById(R.id.textView_title);
            titles.add(((TextView) title).getText().toString());
        }
        return titles;
    }

    private static ProfileActivity openProfile(long id, EntityType type) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
                .putExtra(ProfileActivity.EXTRA_ENTITY_ID, id).putExtra(ProfileActivity.EXTRA_ENTITY_TYPE, type);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        // The profile loads asynchronously, so the activity is returned only once getProfile is
        // non-null.
        waitFor("profile", () -> profile.getProfile() != null);
        return profile;
    }

    /**
     * A player made on the device and uploaded as the app uploads new players; gives its server id.
     * New players are a second apart, as a user makes them (their temporary ids are in seconds).
     */
    private static long uploadPlayer(String firstName, String lastName) throws Exception {
        // Sleeps until the next whole second: at 12,340 ms it sleeps 660 ms and wakes at 13,000,
        // so two calls never fall within the same second.
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
        Player player = new Player(firstName, lastName, "", "", "", Person.Gender.MALE, null, Player.Hand.RIGHT,
                Player.Hand.RIGHT, Player.BowlingType.NOT_SET, false, null);
        // newLocalEntity gives the player its local identity, which uploadEntity then sends as a
        // new player.
        player.newLocalEntity();
        // A one-element array lets the anonymous listener set a flag that waitFor can read.
        // failure throws an AssertionError that carries the Volley error.
        boolean[] uploaded = {false};
        SyncableEntityManager.getInstance().uploadEntity(player, new SyncListener() {
            @Override
            public void success() {
                uploaded[0] = true;
            }

            @Override
            public void failure(VolleyError error) {
                throw new AssertionError(error);
            }
        });
        waitFor("player uploaded", () -> uploaded[0]);
        // The backend id is read after success, once the upload has filled it in.
        return player.getBackendId();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
