/*
 * Static-only helper that toggles the follow state of one profile through a session request queued
 * on NetworkManager's foreground queue. The direction is read from the Profile on each call, so
 * the same button click either follows or unfollows. The response handlers write the new state
 * back into that Profile, restyle the button and then call the FollowListener. The loader and the
 * button swap visibility around the request, and both the success and the error path swap them
 * back.
 */
package nz.co.dalrelin.android.crichq.socialnetwork;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Locale;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.networking.AcknowledgeErrorListener;
import nz.co.dalrelin.android.crichq.networking.LoginListener;
import nz.co.dalrelin.android.crichq.networking.NetworkManager;
import nz.co.dalrelin.android.crichq.networking.UrlHelper;
import nz.co.dalrelin.android.crichq.networking.request.json.CricHqSessionJsonSendObjectRequest;
import nz.co.dalrelin.android.crichq.profile.EntityType;
import nz.co.dalrelin.android.crichq.profile.FollowListener;
import nz.co.dalrelin.android.crichq.profile.Profile;

import org.jetbrains.annotations.NotNull;

/**
 * Follows or unfollows a player or fan for the current user, depending on whether the profile is
 * already followed.
 */
public final class FollowHelper {

    /**
     * No instances; the class offers only static methods.
     */
    private FollowHelper() {
    }

    /**
     * Sends a follow (POST) or unfollow (DELETE) request for the entity. While it runs the button
     * is hidden and the loader shown. On success the profile's follow state and follower count are
     * updated, the button shows the new state and the listener is told; on an auth failure the
     * user can log in again, which repeats the request.
     */
    public static void setFollowStatus(@NotNull final Button followButton, final long entityId,
                                       @NotNull final EntityType entityType, @NotNull final Profile profile,
                                       @NotNull final View loader, @NotNull final FragmentActivity activity,
                                       @NotNull final FollowListener listener) {
        // Read at call time, so a retry after login uses the profile state as it is then, which an
        // error leaves unchanged.
        final boolean follow = !profile.isFollowedByUser();
        final int method;
        final String path;
        if (follow) {
            method = Request.Method.POST;
            // The URL template receives the entity id and type string; Locale.US keeps the id's
            // digits ASCII.
            path = String.format(Locale.US, UrlHelper.FOLLOW_URL, entityId, entityType.getType());
        } else {
            method = Request.Method.DELETE;
            path = String.format(Locale.US, UrlHelper.UNFOLLOW_URL, entityId, entityType.getType());
        }
        // After a successful login the whole call is repeated with the same arguments, including
        // hiding the button again.
        final LoginListener loginListener = new LoginListener() {
            @Override
            public void onLogin() {
                setFollowStatus(followButton, entityId, entityType, profile, loader, activity, listener);
            }
        };

        // INVISIBLE rather than GONE keeps the button's space in the layout while the loader
        // shows.
        followButton.setVisibility(View.INVISIBLE);
        loader.setVisibility(View.VISIBLE);
        NetworkManager.getInstance().addForegroundRequest(new CricHqSessionJsonSendObjectRequest(
                method, UrlHelper.createUrl(path), null, new Response.Listener<Integer>() {
            @Override
            public void onResponse(Integer response) {
                showButton(followButton, loader);
                // The follow state is set first, and the value setFollowedByUser returns becomes
                // the new follower count.
                profile.setFollowersCount(profile.setFollowedByUser(follow));
                updateButton(followButton, follow);
                // The listener runs last, so it sees the profile and the button already updated.
                listener.onResponseSuccess();
            }
        }, new AcknowledgeErrorListener(activity, loginListener) {
            @Override
            public void onErrorResponse(@NotNull VolleyError volleyError) {
                // The button comes back before the base handler acknowledges the error, so it is
                // usable again whatever that handler shows.
                showButton(followButton, loader);
                super.onErrorResponse(volleyError);
            }
        }));
    }

    private static void showButton(@NotNull Button followButton, @NotNull View loader) {
        loader.setVisibility(View.GONE);
        followButton.setVisibility(View.VISIBLE);
    }

    /**
     * Same texts, colours and selected state as the profile screen uses for the follow state.
     */
    private static void updateButton(@NotNull Button followButton, boolean isFollow) {
        // For true the button shows the following text; its selected state is true exactly when
        // the profile is now followed.
        if (isFollow) {
            followButton.setText(R.string.text_following_status);
            followButton.setTextColor(ContextCompat.getColor(followButton.getContext(),
                    R.color.unfollow_button_text_color));
        } else {
            followButton.setText(R.string.text_unfollow_status);
            followButton.setTextColor(ContextCompat.getColor(followButton.getContext(),
                    R.color.crichq_white));
        }
        followButton.setSelected(isFollow);
    }
}
