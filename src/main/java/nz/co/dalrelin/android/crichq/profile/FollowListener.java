/*
 * Single callback that FollowHelper.setFollowStatus calls last, once the button and profile show
 * the new state.
 */
package nz.co.dalrelin.android.crichq.profile;

/**
 * Callback run after a follow or unfollow request has succeeded and the profile has been updated.
 */
public interface FollowListener {

    void onResponseSuccess();
}
