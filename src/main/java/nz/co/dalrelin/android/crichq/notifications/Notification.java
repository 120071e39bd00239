/*
 * Gson model of one feed entry that can also sit in NativeAdRecyclerAdapter's list. The JSON key
 * activity fills broadcastActivity, and read stays false unless the JSON sets it. getViewType
 * always returns VIEW_TYPE, so the adapter can tell these rows apart from others.
 */
package nz.co.dalrelin.android.crichq.notifications;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import nz.co.dalrelin.android.crichq.util.NativeAdRecyclerAdapter;

/**
 * A notification of the user's feed: an activity, and whether the user has read it.
 */
public class Notification implements NativeAdRecyclerAdapter.RecyclableListItem {
    /**
     * The one row type of notifications; it must differ from the ad rows' type.
     */
    private static final int VIEW_TYPE = 0;

    @Expose
    private boolean read;
    @Expose
    @SerializedName("activity")
    private BroadcastActivity broadcastActivity;

    public boolean isRead() {
        return read;
    }

    public BroadcastActivity getBroadcastActivity() {
        return broadcastActivity;
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }
}
