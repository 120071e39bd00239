package nz.co.dalrelin.android.crichq.notifications;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.HashMap;
import java.util.Map;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.account.User;
import nz.co.dalrelin.android.crichq.matchcentre.MatchActivity;
import nz.co.dalrelin.android.crichq.profile.EntityType;
import nz.co.dalrelin.android.crichq.profile.ProfileActivity;
import nz.co.dalrelin.android.crichq.socialnetwork.LandingActivity;
import nz.co.dalrelin.android.crichq.util.Constants;
import nz.co.dalrelin.android.crichq.util.LogManager;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns incoming push messages into system notifications and records clicks on them in Mixpanel.
 */
public class GcmIntentService extends IntentService {

    /**
     * Key-value: Intent key and value for tracking whether the activity was opened from
     * clicking a push notification
     */
    public static final String EXTRA_FROM_PUSH_NOTIFICATION = "FROM_PUSH_NOTIFICATION";

    /**
     * Intent key for the notification ID
     */
    public static final String EXTRA_NOTIFICATION_ID = "EXTRA_NOTIFICATION_ID";
    /**
     * Intent key for the notification type i.e. 'match' or 'player'
     */
    public static final String EXTRA_NOTIFICATION_TYPE = "NOTIFICATION_TYPE";
    /**
     * Every notification uses this one ID, so each new push replaces the previous one instead of
     * stacking.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String JKEY_MATCH_ID = "id";
    /**
     * Match and player data both keep their ID under the same "id" key.
     */
    private static final String JKEY_PLAYER_ID = "id";
    /**
     * Push notifications use the Google Cloud Messaging standard where it has a key-value pair
     * for the 'message'
     */
    private static final String GCM_KEY_MESSAGE = "message";
    /**
     * Push notifications use a "type" key to distinguish between different notification types
     */
    private static final String GCM_KEY_TYPE = "type";
    /**
     * Push notifications use a "notification_id" key to indicate the unique notification ID
     */
    private static final String GCM_NOTIFICATION_ID = "notification_id";
    /**
     * A bundle of information for the notification i.e. match "id" or player "id"
     */
    private static final String GCM_KEY_NOTIFICATION_DATA = "notification_data";
    private static final String MIXPANEL_NOTIFICATION_ID = "notification_id";
    private static final String MIXPANEL_NOTIFICATION_TYPE = "notification_type";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    /**
     * Examines the push notification for its type and calls the appropriate method for
     * further processing the notification (such as assigning the intent content, etc)
     *
     * @param intent contains the content for the notification
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // The wake lock is released only when the extras are non-empty, and messages of other
        // types are ignored without error.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                LogManager.i(this, "Received: " + extras.toString());

                String msg = extras.getString(GCM_KEY_MESSAGE, "");
                // A message with no text, or with push notifications switched off, shows nothing.
                if (!msg.isEmpty() && AppManager.getInstance().isPushNotificationsOn()) {
                    NotificationType notificationType = getNotificationType(extras);
                    if (notificationType == null) {
                        // An unknown or missing type falls back to a plain notification that opens
                        // the landing page.
                        createMessageNotification(extras, msg);
                    } else {
                        switch (notificationType) {
                            case MATCH:
                                createMatchNotification(extras, msg);
                                break;
                            case PLAYER:
                                createPlayerNotification(extras, msg);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            // Release the wake lock provided by the WakefulBroadcastReceiver.
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    /**
     * Retrieves the notification type from the extras bundle
     *
     * @param extras bundle of data
     * @return notification type as a {@link NotificationType}
     */
    private NotificationType getNotificationType(Bundle extras) {
        String type = extras.getString(GCM_KEY_TYPE);
        return NotificationType.lookUp(type);
    }

    /**
     * Sets up the plain message notification, used when the notification has no known type.
     *
     * @param extras Bundle of data which currently includes the "notification_id"
     * @param msg    Message to display for the push notification.
     */
    private void createMessageNotification(Bundle extras, String msg) {
        PendingIntent contentIntent = createLandingActivityPendingIntent(extras);
        sendNotification(msg, contentIntent);
    }

    /**
     * Sets up the pending intent that opens the {@link LandingActivity} when the user clicks
     * on the notification.
     *
     * @param extras data used to add the notification tracking values to the intent
     * @return PendingIntent whose intent has: <br>
     * i) The {@link GcmIntentService#EXTRA_FROM_PUSH_NOTIFICATION} so we can track the user
     * is coming from clicking a push notification <br>
     * ii) The {@link GcmIntentService#EXTRA_NOTIFICATION_TYPE} so we can track the notification
     * type <br>
     * iii) The {@link GcmIntentService#EXTRA_NOTIFICATION_ID} with the notification ID to track
     */
    private PendingIntent createLandingActivityPendingIntent(Bundle extras) {
        Intent intent = new Intent(this, LandingActivity.class);
        intent = setupIntent(intent, extras);
        // Request code 0 reuses one PendingIntent for the landing page, and the update flag
        // replaces its extras with those of the latest notification.
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Sets the additional Intent key values to track this was from a push notification. The
     * additional values added are:
     * i) Adds the {@link GcmIntentService#EXTRA_FROM_PUSH_NOTIFICATION} so we can track the user
     * is coming from clicking a push notification <br>
     * ii) Adds the {@link GcmIntentService#EXTRA_NOTIFICATION_TYPE} so we can track the notification
     * type <br>
     * iii) Adds the {@link GcmIntentService#EXTRA_NOTIFICATION_ID} with the notification ID to track
     *
     * @return Intent with the additional key-values
     */
    private Intent setupIntent(Intent intent, Bundle extras) {
        // The type is re-read from the extras, so an unknown type leaves the type extra unset and
        // the tracked type comes out null.
        NotificationType notificationType = getNotificationType(extras);
        intent.putExtra(EXTRA_FROM_PUSH_NOTIFICATION, true);
        if (notificationType != null) {
            intent.putExtra(EXTRA_NOTIFICATION_TYPE, notificationType.getName());
        }
        // May be null when the push has no notification_id, and null is then tracked in Mixpanel.
        String notificationId = extras.getString(GCM_NOTIFICATION_ID);
        intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        return intent;
    }

    /**
     * @param extras Bundle data that should contain JSON data of type {@link org.json.JSONObject}
     *               under the key {@link GcmIntentService#GCM_KEY_NOTIFICATION_DATA}
     * @return JSONObject of data under key returned
     */
    private JSONObject getNotificationDataJson(Bundle extras) {
        // A missing or invalid notification_data string becomes an unchecked exception, so the
        // notification is never shown.
        String notificationData = extras.getString(GCM_KEY_NOTIFICATION_DATA);
        try {
            return new JSONObject(notificationData);
        } catch (JSONException e) {
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
    }

    /**
     * Creates the notification for a player. If the user is logged in, when the notification is
     * clicked the user is taken to the player's page. If the user is logged out, when the
     * notification is clicked it's taken to the landing page.
     *
     * @param extras the extras bundle has an entry under key={@value GCM_KEY_NOTIFICATION_DATA} which
     *               is a JSONObject with the ID of the player
     * @param msg    the notification message
     */
    private void createPlayerNotification(Bundle extras, String msg) {
        PendingIntent pendingIntent;
        JSONObject notificationDataJson = getNotificationDataJson(extras);
        long playerId;
        try {
            playerId = notificationDataJson.getLong(JKEY_PLAYER_ID);
        } catch (JSONException e) {
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }

        if (User.getCurrentUser() != null && AppManager.getInstance().isUserLoggedIn()) {
            Intent intent = new Intent(this, ProfileActivity.class);

            intent = setupIntent(intent, extras);
            // Keys written literally here must match what ProfileActivity reads.
            intent.putExtra("EXTRA_ENTITY_ID", playerId);
            intent.putExtra("EXTRA_ENTITY_TYPE", EntityType.PLAYER);
            // Pending intent with request code = playerId for unique requests
            pendingIntent = PendingIntent.getActivity(this, (int) playerId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = createLandingActivityPendingIntent(extras);
        }

        sendNotification(msg, pendingIntent);
    }

    /**
     * Creates the notification for a match. If the user is logged in, when the notification is
     * clicked the user is taken to the match's page. If the user is logged out, when the
     * notification is clicked it's taken to the landing page.
     *
     * @param extras the extras bundle has an entry under key={@value GCM_KEY_NOTIFICATION_DATA} which
     *               is a JSONObject with the ID of the match
     * @param msg    the notification message
     */
    private void createMatchNotification(Bundle extras, String msg) {
        PendingIntent pendingIntent;
        JSONObject notificationDataJson = getNotificationDataJson(extras);
        int matchId;
        try {
            // Read as an int here but passed on as a long, because MatchActivity expects a long
            // extra.
            matchId = notificationDataJson.getInt(JKEY_MATCH_ID);
        } catch (JSONException e) {
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }

        if (User.getCurrentUser() != null && AppManager.getInstance().isUserLoggedIn()) {
            Intent intent = new Intent(this, MatchActivity.class);

            intent = setupIntent(intent, extras);
            intent.putExtra("EXTRA_MATCH_ID", (long) matchId);

            // Using the match ID as the request code keeps one PendingIntent per match, so
            // notifications for different matches do not overwrite each other's extras.
            pendingIntent = PendingIntent.getActivity(this, matchId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = createLandingActivityPendingIntent(extras);
        }

        sendNotification(msg, pendingIntent);
    }

    /**
     * Sends an actual notification by using the {@link NotificationManager}
     *
     * @param msg           Notification text to display
     * @param contentIntent Redirects to the actual content if the notification is clicked
     */
    private void sendNotification(String msg, PendingIntent contentIntent) {
        NotificationManager notificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Primary theme colour used for the notification on API >= 21
        int color = ContextCompat.getColor(this, R.color.theme_primary);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification_white_24dp)
                .setColor(color)
                .setContentTitle(getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(msg))
                .setContentText(msg);

        // Sound is left out of the defaults, because a default sound would override the custom one
        // set below.
        int defaults = android.app.Notification.DEFAULT_VIBRATE | android.app.Notification.DEFAULT_LIGHTS;

        if (Constants.USE_CUSTOM_NOTIFICATION_SOUND) {
            // Uses the bundled raw resource as the notification sound
            final int soundFile = R.raw.cricket_sound_pixelme;
            Uri sound = Uri.parse("android.resource://" + getPackageName() + "/" + soundFile);
            builder.setSound(sound);
        } else {
            // With no custom sound, the system default sound is added to the vibrate and lights
            // defaults.
            defaults |= android.app.Notification.DEFAULT_SOUND;
        }

        builder.setDefaults(defaults);
        builder.setContentIntent(contentIntent);

        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Tracks the click if the intent was opened from a push notification.
     */
    public static void checkClickedNotification(Context context, Intent intent) {
        // A null intent or one without the push flag is ignored, so normal launches are not
        // tracked.
        if (intent != null && isFromPushNotification(intent)) {
            trackClickedNotification(context, intent);
        }
    }

    private static boolean isFromPushNotification(Intent intent) {
        return intent.getBooleanExtra(GcmIntentService.EXTRA_FROM_PUSH_NOTIFICATION, false);
    }

    /**
     * Tracks the fact that a notification was clicked by sending a Mixpanel event with the
     * notification ID and notification type.
     *
     * @param intent Contains bundle with extras, including the notification ID and notification type
     */
    private static void trackClickedNotification(Context context, @NotNull Intent intent) {
        String notificationId = intent.getStringExtra(EXTRA_NOTIFICATION_ID);
        String notificationType = intent.getStringExtra(EXTRA_NOTIFICATION_TYPE);
        Map<String, java.lang.Object> properties = new HashMap<>();
        properties.put(MIXPANEL_NOTIFICATION_ID, notificationId);
        properties.put(MIXPANEL_NOTIFICATION_TYPE, notificationType);
        // Both properties may be null when the notification had no ID or no known type.
        MixpanelAPI.getInstance(context, Constants.MIXPANEL_TOKEN)
                .trackMap(context.getString(R.string.push_notification_opened), properties);
        LogManager.d("GcmIntentService", "Notification clicked MixPanel");
    }

    /**
     * Notification types sent by the backend
     */
    public enum NotificationType {
        MATCH("match"),
        PLAYER("player");

        private final String name;

        NotificationType(String name) {
            this.name = name;
        }

        /**
         * Looks up the {@link NotificationType} by the given notification type
         *
         * @param type of the notification
         * @return {@link NotificationType} represented by the type passed to this method
         */
        @Nullable
        public static NotificationType lookUp(String type) {
            NotificationType returnType = null;
            for (NotificationType notificationType : NotificationType.values()) {
                // Compares against the backend string, not the constant name, and a null type
                // matches nothing, so lookUp returns null.
                if (notificationType.name.equals(type)) {
                    returnType = notificationType;
                }
            }
            return returnType;
        }

        public String getName() {
            return name;
        }
    }
}
