package nz.co.dalrelin.android.crichq.profile;

import android.content.Context;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.networking.UrlHelper;
import nz.co.dalrelin.android.crichq.util.NativeAdRecyclerAdapter;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract class for all Broadcast items
 */
public abstract class Broadcast implements NativeAdRecyclerAdapter.RecyclableListItem {

    /** Number of views in the list of broadcasts */
    public static final int NUM_OF_VIEWS = 6;


    public static final String ACTIVITY_ID_JSON_KEY = "id";
    public static final String ENTITY_ID_JSON_KEY = "entity_id";
    public static final String ENTITY_TYPE_JSON_KEY = "entity_type";
    public static final String ACTIVITY_JSON_KEY = "activity";
    public static final String OBJECT_JSON_KEY = "object";
    public static final String OBJECT_TYPE_JSON_KEY = "objectType";
    public static final String ACTOR_JSON_KEY = "actor";
    public static final String DISPLAY_NAME_JSON_KEY = "displayName";
    public static final String IMAGE_JSON_KEY = "image";
    public static final String IMAGE_URL_JSON_KEY = "url";
    public static final String VERB_JSON_KEY = "verb";
    public static final String CREATED_AT_JSON_KEY = "createdAt";
    public static final String LIKED_JSON_KEY = "liked";
    public static final String NUM_OF_LIKES_JSON_KEY = "num_of_likes";

    public static final String ID_JSON_KEY = "id";

    public static final String POST_JSON_VALUE = "post";
    public static final String LINK_JSON_VALUE = "link";
    public static final String VIDEO_JSON_VALUE = "video";
    public static final String IMAGE_JSON_VALUE = "image";
    public static final String MATCH_JSON_VALUE = "match_complete";

    private final String id;
    private final String name;
    @NotNull
    private final String imageUrl;
    private final String type;
    private final String activityId;
    private final String createdTime;
    @NotNull
    private final EntityType entityType;
    private final long ownerId;
    private int numOfLikes;
    private boolean liked;

    /**
     * The constructor for Broadcast object based on JSON
     * @param jsonObject JSON containing object data
     * @throws JSONException Exception during parsing JSON
     */
    public Broadcast(@NotNull JSONObject jsonObject) throws JSONException {
        // The outer "id" belongs to the feed item, while the activity's own "id" below is a
        // separate value kept as activityId.
        id = jsonObject.getString(ID_JSON_KEY);

        JSONObject activity = jsonObject.getJSONObject(ACTIVITY_JSON_KEY);
        type = activity.getString(VERB_JSON_KEY);
        // getInt and getBoolean throw JSONException when the key is absent, so an activity without
        // like data fails the whole item.
        numOfLikes = activity.getInt(NUM_OF_LIKES_JSON_KEY);
        liked = activity.getBoolean(LIKED_JSON_KEY);
        activityId = activity.getString(ID_JSON_KEY);

        JSONObject broadcastOwner = activity.getJSONObject(ACTOR_JSON_KEY);
        name = broadcastOwner.getString(DISPLAY_NAME_JSON_KEY);
        String imageUrl = broadcastOwner.getJSONObject(IMAGE_JSON_KEY).getString(IMAGE_URL_JSON_KEY);
        // Only the value returned by UrlHelper is stored, so getImageUrl never hands back the raw
        // actor URL.
        this.imageUrl = UrlHelper.getImageUrl(imageUrl);

        String type = broadcastOwner.getString(OBJECT_TYPE_JSON_KEY);
        // Matching is case-insensitive against "Player"; any other objectType, including an
        // unknown one, becomes FAN.
        if (type.equalsIgnoreCase(EntityType.PLAYER.getType())) {
            entityType = EntityType.PLAYER;
        } else {
            entityType = EntityType.FAN;
        }

        ownerId = broadcastOwner.getLong(ID_JSON_KEY);

        createdTime = activity.getString(CREATED_AT_JSON_KEY);
    }

    public String getId() {
        return id;
    }

    @NotNull
    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    @NotNull
    public EntityType getEntityType() {
        return entityType;
    }

    public long getOwnerId() {
        return ownerId;
    }

    /**
     * Get the first name of the broadcast owner
     * @return First name
     */
    public String getFirstName() {
        // Splits on runs of whitespace, so "Jo  Smith" gives "Jo"; a name with leading whitespace
        // gives an empty first element.
        String[] nameArray = name.split("\\s+");
        return nameArray[0];
    }

    /**
     * Get the JSON to delete the current broadcast object
     * @return The JSON to delete from Server
     */
    public JSONObject getDeleteBroadcastJson() {
        JSONObject deleteJson = new JSONObject();
        try {
            // The delete body names the owner entity, not the broadcast id, paired with its type
            // string such as "Player" or "User".
            deleteJson.put(ENTITY_ID_JSON_KEY, ownerId);
            deleteJson.put(ENTITY_TYPE_JSON_KEY, entityType.getType());
        } catch (JSONException e) {
            // put only throws for a null key or a non-finite number, neither of which can occur
            // here.
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
        return deleteJson;
    }

    /**
     * The resource ID for the broadcast item icon
     * @return The resource ID for the icon
     */
    public abstract int getTypeIconId();

    /**
     * The method to update the views with broadcast item values
     * @param viewHolder View components of the list item
     * @param fragmentContext Context of BroadcastAdapter
     */
    public abstract void updateViewHolder(BroadcastAdapter.BroadcastViewHolder viewHolder, Context fragmentContext);

    /**
     * Get the text for the number of likes
     * @return Text in singular or plural based on number of likes
     */
    public String getNumOfLikesText() {
        Context context = AppManager.getInstance().getApplicationContext();
        String likes = numOfLikes + " ";
        // Only exactly 1 takes the singular; 0 and any other count use the plural, e.g. "0 likes".
        if (numOfLikes == 1) {
            likes += context.getString(R.string.title_like);
        } else {
            likes += context.getString(R.string.title_likes);
        }
        return likes;
    }

    /**
     * Get whether current User has liked this broadcast item
     * @return true if User has liked
     */
    public boolean isLiked() {
        return liked;
    }

    /**
     * Get the ID of the broadcast activity
     * @return The Activity ID as a String
     */
    public String getActivityId() {
        return activityId;
    }

    /**
     * Set the total number of likes
     * @param numOfLikes Total number of likes
     */
    public void setNumOfLikes(int numOfLikes) {
        this.numOfLikes = numOfLikes;
    }

    /**
     * Set whether broadcast item is liked or not by User
     * @param liked Whether broadcast item is liked or not by User
     */
    public void setLiked(boolean liked) {
        this.liked = liked;
    }

}
