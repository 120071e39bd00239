/*
 * Represents a plain text post in the feed, parsed from a feed item whose activity object holds
 * the text under the "post" key. It reports view type 0 and the broadcast icon, and it puts the
 * text into a PostViewHolder's content view.
 */
package nz.co.dalrelin.android.crichq.profile;

import android.content.Context;

import nz.co.dalrelin.android.crichq.R;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object representing post broadcast.
 */
public class PostBroadcast extends Broadcast {

    /**
     * Also the activity verb that NewsFeedActivity maps to this class.
     */
    public static final String POST_JSON_KEY = "post";

    /**
     * Returned by getViewType for every post.
     */
    public static final int VIEW_TYPE = 0;

    private final String content;

    public PostBroadcast(@NotNull JSONObject json) throws JSONException {
        super(json);
        // Broadcast text is at activity.object.post.
        JSONObject actJson = json.getJSONObject("activity");
        // Throws JSONException if the activity, its object or the post string is missing.
        content = actJson.getJSONObject("object").getString(POST_JSON_KEY);
    }

    public String getContent() {
        return content;
    }

    @Override
    public int getTypeIconId() {
        return R.drawable.ic_broadcast;
    }

    @Override
    public void updateViewHolder(BroadcastAdapter.BroadcastViewHolder viewHolder,
                                 Context context) {
        // Any other holder type is rejected with an IllegalStateException naming its class, so a
        // view type mismatch fails immediately.
        if (!(viewHolder instanceof BroadcastAdapter.PostViewHolder)) {
            throw new IllegalStateException("View holder is not a PostViewHolder but a " + viewHolder.getClass().getName());
        }
        viewHolder.getContent().setText(content);
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }
}
