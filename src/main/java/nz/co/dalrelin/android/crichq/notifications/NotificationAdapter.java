/*
 * Shows notification rows, each a broadcast about a match. The item list and activity go to the
 * parent adapter, and getItem and activityWeakReference are read back from it. Each row shows the
 * actor's name and avatar, how long ago the broadcast was made, and a colour marking it read or
 * unread. It also shows a sentence built from the verb and the two teams. Tapping a row opens the
 * match screen for that broadcast's match.
 */
package nz.co.dalrelin.android.crichq.notifications;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.matchcentre.MatchActivity;
import nz.co.dalrelin.android.crichq.util.NativeAdRecyclerAdapter;
import nz.co.dalrelin.android.crichq.util.helpers.DateHelper;

public class NotificationAdapter extends NativeAdRecyclerAdapter {
    private static final String CRICHQ_NATIVE_AD_UNIT_ID
            = "/YOUR_NETWORK_CODE/YOUR_NATIVE_AD_UNIT_ID";

    public NotificationAdapter(FragmentActivity fragmentActivity,
                               List<RecyclableListItem> notifications) {
        super(notifications, fragmentActivity, CRICHQ_NATIVE_AD_UNIT_ID);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateCustomViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_notification, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindCustomViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The activity is taken from a weak reference, and the bind uses it without a null check,
        // so it assumes the activity is still held.
        final Activity activity = activityWeakReference.get();
        ViewHolder viewHolder = (ViewHolder) holder;

        // Items that reach this method are cast to Notification, so any other item type here
        // throws ClassCastException.
        final Notification notification = (Notification) getItem(position);
        final BroadcastActivity broadcastActivity = notification.getBroadcastActivity();
        final Actor actor = broadcastActivity.getActor();

        // Read items get the grey colour and unread items the orange one, resolved against the
        // activity.
        int notificationColour = notification.isRead() ? R.color.material_grey_50_copy : R.color.crichq_orange;

        viewHolder.getIsReadImageView().setBackgroundColor(ContextCompat.getColor(activity, notificationColour));
        viewHolder.getTitleTextView().setText(actor.getDisplayName());

        // getDateDifference turns the creation time into text that fills the one format argument
        // of text_broadcast_created_time.
        String createdTime = DateHelper.getDateDifference(broadcastActivity.getCreatedAt());
        String timeText = String.format(activity.getString(R.string.text_broadcast_created_time),
                createdTime);
        viewHolder.getTimeTextView().setText(timeText);

        // The default player image shows until the avatar loads, and noFade shows the avatar
        // without Picasso's fade-in.
        Picasso.with(activity).load(actor.getImage().getUrl()).noFade().placeholder(R.drawable.default_player).into(viewHolder.getAvatarImageView());

        viewHolder.getNotificationTextView().setText(getNotificationText(broadcastActivity));
        // The subtitle is hidden on every bind because notification rows never fill it.
        viewHolder.getSubtitleTextView().setVisibility(View.GONE);

        // A new listener is set on each bind and captures this row's notification, so a recycled
        // view opens the item it now shows.
        viewHolder.getLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(notification);
            }
        });
    }

    /**
     * Builds the row sentence from four parts: the actor's name, the verb text, the home team name
     * and the away team name.
     */
    private String getNotificationText(BroadcastActivity broadcastActivity) {
        Activity activity = activityWeakReference.get();

        String actionTypeText;
        // For example, MATCH_COMPLETE puts the notification_match_complete string into the second
        // format argument.
        switch (broadcastActivity.getVerb()) {
            case MATCH_COMPLETE:
                actionTypeText = activity.getString(R.string.notification_match_complete);
                break;
            case MATCH_IN_PROGRESS:
                actionTypeText = activity.getString(R.string.notification_match_in_progress);
                break;
            // Any verb besides these two throws, which fails the bind for that row.
            default:
                throw new IllegalArgumentException("No case for this verb");
        }

        String actorName = broadcastActivity.getActor().getDisplayName();

        // Assumes the broadcast's object carries both a home team and an away team.
        Object object = broadcastActivity.getObject();
        String homeTeamText = object.getHomeTeam().getDisplayName();
        String awayTeamText = object.getAwayTeam().getDisplayName();

        // The format arguments are actor, action, home team, then away team, so the string
        // resource must use them in that order.
        return String.format(Locale.US, activity.getString(R.string.notification_text),
                actorName, actionTypeText, homeTeamText, awayTeamText);
    }

    /**
     * Handles the notification onClick by opening the notification's match
     *
     * @param notification The selected notification
     */
    public void onItemClick(Notification notification) {
        // Unlike binding, a click that comes after the activity has been released does nothing.
        Activity activity = activityWeakReference.get();
        if (activity != null) {
            BroadcastActivity broadcastActivity = notification.getBroadcastActivity();
            // The match id is passed as a long under EXTRA_MATCH_ID, the same key and type that
            // GcmIntentService puts on match notifications.
            long matchId = broadcastActivity.getObject().getMatch().getId();
            Intent intent = new Intent(activity, MatchActivity.class);
            intent.putExtra("EXTRA_MATCH_ID", matchId);
            activity.startActivity(intent);
        }
    }

    /**
     * Looks up each child view once when the row is created, so binding only sets values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView avatarImageView;
        private final TextView titleTextView;
        private final TextView subtitleTextView;
        private final TextView timeTextView;
        private final TextView notificationTextView;
        // For item is read
        private final ImageView isReadImageView;
        private final LinearLayout layout;

        public ViewHolder(View view) {
            super(view);
            avatarImageView = (ImageView) view.findViewById(R.id.player_information_avatar);
            titleTextView = (TextView) view.findViewById(R.id.player_information_title);
            subtitleTextView = (TextView) view.findViewById(R.id.player_information_subtitle);
            timeTextView = (TextView) view.findViewById(R.id.broadcast_created_time);
            notificationTextView = (TextView) view.findViewById(R.id.tv_notification);
            isReadImageView = (ImageView) view.findViewById(R.id.iv_is_read);
            layout = (LinearLayout) view.findViewById(R.id.layout);
        }

        public ImageView getAvatarImageView() {
            return avatarImageView;
        }

        public TextView getTitleTextView() {
            return titleTextView;
        }

        public TextView getSubtitleTextView() {
            return subtitleTextView;
        }

        public TextView getTimeTextView() {
            return timeTextView;
        }

        public TextView getNotificationTextView() {
            return notificationTextView;
        }

        public ImageView getIsReadImageView() {
            return isReadImageView;
        }

        public LinearLayout getLayout() {
            return layout;
        }
    }
}
