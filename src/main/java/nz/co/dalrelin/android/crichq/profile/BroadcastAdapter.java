/*
 * Feeds a RecyclerView with broadcast rows of five kinds: post, link, match, video and image. Each
 * row has a shared header showing the owner and a footer with like and remove controls.
 * onCreateCustomViewHolder picks the layout and holder from the view type. onBindCustomViewHolder
 * fills the shared parts, hands the type-specific parts to the broadcast itself and wires the
 * buttons. Likes and deletes go out as network requests whose responses update the broadcast and
 * then refresh or remove its row. The profile field, set by only one constructor, switches the
 * header between feed mode and profile mode.
 */
package nz.co.dalrelin.android.crichq.profile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.User;
import nz.co.dalrelin.android.crichq.networking.AcknowledgeErrorListener;
import nz.co.dalrelin.android.crichq.networking.ClaimTokenListener;
import nz.co.dalrelin.android.crichq.networking.LoginListener;
import nz.co.dalrelin.android.crichq.networking.NetworkManager;
import nz.co.dalrelin.android.crichq.networking.ToastFeedErrorListener;
import nz.co.dalrelin.android.crichq.networking.UrlHelper;
import nz.co.dalrelin.android.crichq.networking.request.json.CricHqFeedJsonObjectRequest;
import nz.co.dalrelin.android.crichq.networking.request.json.CricHqSessionJsonSendObjectRequest;
import nz.co.dalrelin.android.crichq.util.NativeAdRecyclerAdapter;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;
import nz.co.dalrelin.android.crichq.util.helpers.DateHelper;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastAdapter extends NativeAdRecyclerAdapter {
    /**
     * Null when the ad-unit constructor is used; each row then takes its entity type from its
     * broadcast, and its header opens that owner's profile. When set, every row uses this
     * profile's entity type, subtitle, verification level and professional flag.
     */
    private Profile profile;
    /**
     * The %s receives the broadcast's activity id. These two paths go through the feed URL
     * builder, while the delete path below goes through the API URL builder.
     */
    public static final String LIKE_URL = "/activities/%s/like";
    public static final String UNLIKE_URL = "/activities/%s/unlike";
    /**
     * The %s receives the broadcast id, which is substituted before the string is passed to
     * UrlHelper.createApiUrl.
     */
    public static final String DELETE_BROADCAST_URL = "v2/private/broadcasts/%s";

    /**
     * Feed mode: profile stays null, and the ad unit id is passed on to the superclass.
     */
    public BroadcastAdapter(List<RecyclableListItem> broadcasts, FragmentActivity activity, String nativeAdUnitId) {
        super(broadcasts, activity, nativeAdUnitId);
    }

    /**
     * Profile mode: uses the two-argument superclass constructor, which takes no ad unit id.
     */
    public BroadcastAdapter(List<RecyclableListItem> broadcasts, FragmentActivity activity, Profile profile) {
        super(broadcasts, activity);
        this.profile = profile;
    }

    /**
     * Called for the non-ad view types. Each broadcast class's VIEW_TYPE selects its layout and
     * holder, and the holder constructor binds the views, so a layout missing any required id
     * fails here. Any other view type throws IllegalArgumentException.
     */
    @Override
    public RecyclerView.ViewHolder onCreateCustomViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case PostBroadcast.VIEW_TYPE:
                itemView = layoutInflater.inflate(R.layout.list_item_post_broadcast, parent, false);
                viewHolder = new PostViewHolder(itemView);
                break;
            case LinkBroadcast.VIEW_TYPE:
                itemView = layoutInflater.inflate(R.layout.list_item_link_broadcast, parent, false);
                viewHolder = new LinkViewHolder(itemView);
                break;
            case MatchBroadcast.VIEW_TYPE:
                itemView = layoutInflater.inflate(R.layout.list_item_match_broadcast, parent, false);
                viewHolder = new MatchViewHolder(itemView);
                break;
            case VideoBroadcast.VIEW_TYPE:
                itemView = layoutInflater.inflate(R.layout.list_item_video_broadcast, parent, false);
                viewHolder = new VideoViewHolder(itemView);
                break;
            case ImageBroadcast.VIEW_TYPE:
                itemView = layoutInflater.inflate(R.layout.list_item_image_broadcast, parent, false);
                viewHolder = new ImageViewHolder(itemView);
                break;
            default:
                throw new IllegalArgumentException("View type not defined");
        }

        return viewHolder;
    }

    /**
     * Fills a possibly recycled holder for the broadcast at position. Each shared view that can
     * differ between rows is reset or set on every bind, because the holder may still show a
     * previous broadcast.
     */
    @Override
    public void onBindCustomViewHolder(final RecyclerView.ViewHolder recyclerViewHolder, final int position) {
        final Activity activity = activityWeakReference.get();
        // The cast assumes that the item at this position is a Broadcast whose view type matched
        // one of the holders created above.
        final Broadcast broadcast = (Broadcast) getItem(position);
        BroadcastViewHolder broadcastViewHolder = (BroadcastViewHolder) recyclerViewHolder;
        // Reset so previous avatar does not show while new one is loading.
        broadcastViewHolder.getAvatar().setImageDrawable(null);
        // Picasso loads the broadcast's image URL into the avatar without the fade-in animation.
        Picasso.with(activity).load(broadcast.getImageUrl()).noFade().into(broadcastViewHolder.getAvatar());
        broadcastViewHolder.getTitle().setText(broadcast.getName());
        // Hidden by default, and shown again below only for a profile with a positive verification
        // level, so a recycled row never keeps the badge.
        broadcastViewHolder.getVerified().setVisibility(View.GONE);
        broadcastViewHolder.getType().setImageResource(broadcast.getTypeIconId());
        EntityType entityType = null;

        // In profile mode the type comes from the profile, so all rows share it.
        if (profile == null) {
            entityType = broadcast.getEntityType();
        } else {
            entityType = profile.getEntityType();
        }
        String subtitle = "";

        if (profile != null) {
            // Adds a separator only when there is text. A profile subtitle of Opener gives " |
            // Opener", and an empty subtitle gives "", so no dangling separator appears.
            subtitle = profile.getSubtitle().isEmpty() ? "" : " | " + profile.getSubtitle();

            if (profile.getVerificationLevel() > 0) {
                broadcastViewHolder.getVerified().setVisibility(View.VISIBLE);
            }

            // Professional players get the professional label coloured orange across its whole
            // length, with the plain subtitle appended after the span, for example the orange
            // label followed by " | Opener". The player and fan branch below is then skipped.
            if (profile.isProfessional()) {
                SpannableStringBuilder ssb = new SpannableStringBuilder(activity.getString(R.string.text_professional_player));
                ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.crichq_orange)), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.append(subtitle);

                broadcastViewHolder.getSubtitle().setText(ssb);
            }
        }

        // In feed mode the subtitle is still empty, so the row shows only the player or fan text.
        // Other entity types leave the subtitle view's text as it is.
        if (profile == null || !profile.isProfessional()) {
            if (entityType == EntityType.PLAYER) {
                // Here the subtitle is passed as a format argument to the string resource, while
                // the fan case below appends it to the string.
                broadcastViewHolder.getSubtitle().setText(activity.getString(R.string.text_player_with_subtitle, subtitle));
            } else if (entityType == EntityType.FAN) {
                broadcastViewHolder.getSubtitle().setText(activity.getString(R.string.text_fan) + subtitle);
            }
        }

        TextView createdTime = broadcastViewHolder.getCreatedTime();
        // The relative age from DateHelper is inserted into the created-time string resource.
        createdTime.setText(String.format(activity.getString(R.string.text_broadcast_created_time), DateHelper.getDateDifference(broadcast.getCreatedTime())));
        createdTime.setVisibility(View.VISIBLE);

        // Only feed rows link to a profile; in profile mode this adapter sets no click listener on
        // the title or avatar.
        if (profile == null) {
            moveToPlayerProfilePage(broadcastViewHolder, entityType, broadcast.getOwnerId());
        }

        // The broadcast fills its own type-specific views, so it must match the holder subclass
        // created for its view type.
        broadcast.updateViewHolder(broadcastViewHolder, activity);
        broadcastViewHolder.getNumOfLikesView().setText(broadcast.getNumOfLikesText());
        ImageButton likeButton = broadcastViewHolder.getLikeButton();
        // The tint is applied to the wrapped drawable. Both branches set a colour, so a recycled
        // button never keeps the previous row's state.
        Drawable drawable = DrawableCompat.wrap(likeButton.getDrawable());

        if (broadcast.isLiked()) {
            DrawableCompat.setTint(drawable, ContextCompat.getColor(
                    activity, R.color.theme_accent_1));
        } else {
            DrawableCompat.setTint(drawable, ContextCompat.getColor(
                    activity, R.color.grey_600));
        }

        // isLiked is read at click time, not bind time, so once a response has updated the
        // broadcast, the next tap sends the opposite request. position is the one captured at this
        // bind.
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (broadcast.isLiked()) {
                    unlikeBroadcast(broadcast, position);
                } else {
                    likeBroadcast(broadcast, position);
                }
            }
        });

        // Runs last, so the remove button's visibility reflects the current row's owner even on a
        // recycled holder.
        setRemovable(broadcastViewHolder, broadcast);
    }

    /**
     * The remove button is shown when the owner id equals either the current user's backend id or
     * their player id; any other owner hides it. Both matching branches call the same method.
     */
    private void setRemovable(@NotNull BroadcastViewHolder broadcastViewHolder, @NotNull Broadcast broadcast) {
        if (broadcast.getOwnerId() == User.getCurrentUser().getBackendId()) {
            removeView(broadcastViewHolder, broadcast);
        } else if (broadcast.getOwnerId() == User.getCurrentUser().getPlayerId()) {
            removeView(broadcastViewHolder, broadcast);
        } else if (broadcastViewHolder.getRemoveButton() != null) {
            broadcastViewHolder.getRemoveButton().setVisibility(View.GONE);
        }
    }

    /**
     * Wires the button only while the activity is still alive and the footer was bound; otherwise
     * the button is left as it was.
     */
    private void removeView(@NotNull BroadcastViewHolder broadcastViewHolder, @NotNull final Broadcast broadcast) {
        final Activity activity = activityWeakReference.get();

        if (activity != null &&
                broadcastViewHolder.getFooter() != null) {
            broadcastViewHolder.getRemoveButton().setVisibility(View.VISIBLE);
            broadcastViewHolder.getRemoveButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion needs confirmation: Yes dismisses the dialog and starts the delete
                    // request, while the cancel button only dismisses it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(R.string.warning_remove_broadcast)
                            .setPositiveButton(R.string.dialog_btn_yes, new DialogInterface.OnClickListener() {
                                public void onClick(@NotNull DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    deleteBroadcast(broadcast);
                                }
                            })
                            .setNegativeButton(R.string.dialog_btn_reset_cancel, new DialogInterface.OnClickListener() {
                                public void onClick(@NotNull DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    // Create the AlertDialog object and show it
                    builder.create().show();
                }
            });
        }
    }

    /**
     * Liking POSTs to LIKE_URL. The like state on the broadcast changes only when the server's
     * response arrives.
     */
    public void likeBroadcast(@NotNull final Broadcast broadcast, final int position) {
        likeRequest(Request.Method.POST, LIKE_URL, broadcast, position);
    }

    /**
     * Unliking sends DELETE to UNLIKE_URL and shares the same response handler as liking.
     */
    public void unlikeBroadcast(@NotNull final Broadcast broadcast, final int position) {
        likeRequest(Request.Method.DELETE, UNLIKE_URL, broadcast, position);
    }

    /**
     * Formats the string returned by createFeedUrl with the activity id, so the %s must still be
     * present after createFeedUrl. The request carries no body and goes through the network
     * manager's addForegroundRequest.
     */
    public void likeRequest(final int method, final String likeUrl, final Broadcast broadcast, final int position) {
        final FragmentActivity activity = activityWeakReference.get();
        String url = String.format(Locale.US, UrlHelper.createFeedUrl(likeUrl), broadcast.getActivityId());

        /* When token times out, it will call an update to the claim token. Once the token is updated
           it will then perform the like request again. */
        ClaimTokenListener claimTokenListener = new ClaimTokenListener() {
            @Override
            public void onNewClaimToken() {
                likeRequest(method, likeUrl, broadcast, position);
            }

            // A failed token refresh is ignored here, so the like attempt simply ends.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };

        // The error listener gets the activity and the retry listener, while the success listener
        // writes the server's counts back into this broadcast.
        CricHqFeedJsonObjectRequest request = new CricHqFeedJsonObjectRequest(
                method, url, null, buildLikeResponseListener(broadcast, position),
                new ToastFeedErrorListener(activity, claimTokenListener));
        NetworkManager.getInstance().addForegroundRequest(request);
    }

    /**
     * Expects a JSON object with an int num_of_likes and a boolean liked. For example,
     * num_of_likes 5 with liked true sets the broadcast to 5 likes and liked, then rebinds its row
     * so the count text and the tint change.
     */
    @NonNull
    private Response.Listener<JSONObject> buildLikeResponseListener(@NotNull final Broadcast broadcast, final int position) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int numOfLikes = response.getInt("num_of_likes");
                    boolean liked = response.getBoolean("liked");
                    broadcast.setNumOfLikes(numOfLikes);
                    broadcast.setLiked(liked);
                    // Refreshes the row at the position captured when the like button was bound,
                    // which rebinds it from the updated broadcast.
                    notifyItemChanged(position);
                } catch (JSONException e) {
                    // A missing or mistyped key is rethrown as an unchecked exception through
                    // UncheckedThrow, so a malformed response does not leave the row silently
                    // unchanged.
                    throw UncheckedThrow.throwUncheckedWithLog(this, e);
                }
            }
        };
    }

    /**
     * Shows a progress dialog, then sends a POST with the broadcast's delete JSON to the formatted
     * API URL. On success the dialog is dismissed and the broadcast is removed from the adapter;
     * the response code itself is not checked.
     */
    public void deleteBroadcast(@NotNull final Broadcast broadcast) {
        String url = UrlHelper.createApiUrl(String.format(Locale.US, DELETE_BROADCAST_URL, broadcast.getId()));
        final FragmentActivity activity = activityWeakReference.get();
        final ProgressDialog progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.msg_remove_broadcast));
        // If the error listener asks for a login, onLogin reruns the whole delete, which shows a
        // new progress dialog.
        LoginListener loginListener = new LoginListener() {
            @Override
            public void onLogin() {
                deleteBroadcast(broadcast);
            }
        };
        CricHqSessionJsonSendObjectRequest request =
                new CricHqSessionJsonSendObjectRequest(Request.Method.POST,
                        url,
                        broadcast.getDeleteBroadcastJson(),
                        new Response.Listener<Integer>() {

                            @Override
                            public void onResponse(Integer responseCode) {
                                progressDialog.dismiss();
                                // Runs only after the server accepted the delete, so the row stays
                                // visible while the request is pending or has failed.
                                remove(broadcast);
                            }
                        },
                        new AcknowledgeErrorListener(activity, progressDialog, loginListener));

        NetworkManager.getInstance().addForegroundRequest(request);
    }

    /**
     * The title and the avatar share one listener that opens ProfileActivity with the owner's id
     * and entity type as extras. The entity type is passed through unchanged, so fans open the
     * same activity as players.
     */
    private void moveToPlayerProfilePage(@NotNull final BroadcastViewHolder broadcastViewHolder,
                                         @NotNull final EntityType playerEntityType,
                                         final long playerBackendId) {
        final Activity activity = activityWeakReference.get();

        // Without a live activity, no listener is set.
        if (activity != null) {
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ProfileActivity.class);
                    // These extra keys must match the ones ProfileActivity reads.
                    intent.putExtra("EXTRA_ENTITY_ID", playerBackendId);
                    intent.putExtra("EXTRA_ENTITY_TYPE", playerEntityType);
                    activity.startActivity(intent);
                }
            };

            broadcastViewHolder.getTitle().setOnClickListener(onClickListener);
            broadcastViewHolder.getAvatar().setOnClickListener(onClickListener);
        }
    }


    /**
     * Base holder for every row type. Its bound fields are package-private so that the binder
     * classes in this package can assign them directly.
     */
    public abstract class BroadcastViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.player_information_avatar)
        ImageView avatar;
        @Bind(R.id.player_information_title)
        TextView title;
        @Bind(R.id.player_information_verified)
        ImageView verified;
        @Bind(R.id.player_information_subtitle)
        TextView subtitle;
        @Bind(R.id.broadcast_created_time)
        TextView createdTime;
        @Bind(R.id.broadcast_content)
        TextView content;
        @Bind(R.id.broadcast_type)
        ImageView type;
        @Bind(R.id.entity_information)
        RelativeLayout headerLayout;
        @Bind(R.id.broadcast_footer_layout)
        RelativeLayout footer;
        @Bind(R.id.tv_num_of_likes)
        TextView numOfLikesView;
        @Bind(R.id.btn_like)
        ImageButton likeButton;
        @Bind(R.id.btn_remove)
        ImageButton removeButton;

        public BroadcastViewHolder(View itemView) {
            super(itemView);
            // ButterKnife picks the binder from the runtime class, so for a subclass this call
            // already runs that subclass's binder, which chains to the base binder. The subclass
            // fields have no initializers, so the values set here survive the subclass
            // constructor. PostViewHolder adds no bound fields and relies on this call alone.
            ButterKnife.bind(this, itemView);
        }

        public ImageView getAvatar() {
            return avatar;
        }

        public TextView getTitle() {
            return title;
        }

        public ImageView getVerified() {
            return verified;
        }

        public TextView getSubtitle() {
            return subtitle;
        }

        public TextView getCreatedTime() {
            return createdTime;
        }

        public TextView getContent() {
            return content;
        }

        public ImageView getType() {
            return type;
        }

        public RelativeLayout getHeaderLayout() {
            return headerLayout;
        }

        public RelativeLayout getFooter() {
            return footer;
        }

        public TextView getNumOfLikesView() {
            return numOfLikesView;
        }

        public ImageButton getLikeButton() {
            return likeButton;
        }

        public ImageButton getRemoveButton() {
            return removeButton;
        }
    }

    /**
     * Post rows use only the shared header, content and footer views.
     */
    public class PostViewHolder extends BroadcastViewHolder {

        public PostViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Link preview row: link is the container view, and the other four fields show the preview's
     * image and texts.
     */
    public class LinkViewHolder extends BroadcastViewHolder {
        @Bind(R.id.broadcast_link)
        View link;
        @Bind(R.id.broadcast_link_image)
        ImageView linkImage;
        @Bind(R.id.broadcast_link_title)
        TextView linkTitle;
        @Bind(R.id.broadcast_link_subtitle)
        TextView linkSubtitle;
        @Bind(R.id.broadcast_link_description)
        TextView linkDescription;

        public LinkViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void setLink(View link) {
            this.link = link;
        }

        public View getLink() {
            return link;
        }

        public ImageView getLinkImage() {
            return linkImage;
        }

        public TextView getLinkTitle() {
            return linkTitle;
        }

        public TextView getLinkSubtitle() {
            return linkSubtitle;
        }

        public TextView getLinkDescription() {
            return linkDescription;
        }
    }

    /**
     * Match row holding the home and away club and team labels inside the match container.
     */
    public class MatchViewHolder extends BroadcastViewHolder {
        @Bind(R.id.broadcast_match)
        View match;
        @Bind(R.id.home_team_club_name)
        TextView homeClubName;
        @Bind(R.id.home_team_name)
        TextView homeTeamName;
        @Bind(R.id.away_team_club_name)
        TextView awayClubName;
        @Bind(R.id.away_team_name)
        TextView awayTeamName;

        public MatchViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public View getMatch() {
            return match;
        }

        public void setMatch(View match) {
            this.match = match;
        }

        public TextView getHomeClubName() {
            return homeClubName;
        }

        public TextView getHomeTeamName() {
            return homeTeamName;
        }

        public TextView getAwayClubName() {
            return awayClubName;
        }

        public TextView getAwayTeamName() {
            return awayTeamName;
        }
    }

    /**
     * Video row with a main thumbnail and a play icon.
     */
    public class VideoViewHolder extends BroadcastViewHolder {
        @Bind(R.id.broadcast_video_thumbnail)
        ImageView videoMainThumbnail;
        @Bind(R.id.broadcast_video_play_icon)
        ImageView playIcon;

        public VideoViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public ImageView getPlayIcon() {
            return playIcon;
        }

        public ImageView getVideoMainThumbnail() {
            return videoMainThumbnail;
        }
    }

    /**
     * Image row whose one extra view, thumbnail, is bound to the broadcast_image id.
     */
    public class ImageViewHolder extends BroadcastViewHolder {
        @Bind(R.id.broadcast_image)
        ImageView thumbnail;

        public ImageViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public ImageView getThumbnail() {
            return thumbnail;
        }
    }
}
