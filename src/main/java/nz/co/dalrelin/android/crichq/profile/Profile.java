/*
 * Holds a profile read from an API JSON object and lets it travel between Android components as a
 * Parcelable. The JSON constructor fills every field once; the Parcel constructor and
 * writeToParcel must read and write the same fields in the same order and with the same types.
 * After construction, only the follow flag and the follower count change, through two separate
 * setters. Subclasses supply sponsor and verification details through the abstract getters.
 */
package nz.co.dalrelin.android.crichq.profile;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import nz.co.dalrelin.android.crichq.networking.UrlHelper;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object which represents data of profile JSON object from available from API
 */

public abstract class Profile implements Parcelable {

    private static final String ID_JSON_KEY = "id";
    private static final String TITLE_JSON_KEY = "title";
    private static final String SUBTITLE_JSON_KEY = "subtitle";
    private static final String ENTITY_IS_USER_JSON_KEY = "entity_is_user?";
    private static final String ENTITY_TYPE_JSON_KEY = "entity_type";
    private static final String ENTITY_TYPE_NAME_JSON_KEY = "entity_type_name";
    private static final String COVER_IMAGE_URL_JSON_KEY = "cover_image_url";
    private static final String IMAGE_PROFILE_URL_JSON_KEY = "image_profile_url";
    private static final String IMAGE_THUMB_URL_JSON_KEY = "image_thumb_url";
    private static final String FOLLOWING_COUNT_JSON_KEY = "following_count";
    private static final String FOLLOWERS_COUNT_JSON_KEY = "followers_count";
    private static final String FOLLOWED_BY_USER_JSON_KEY = "followed_by_user?";
    private static final String PROFILE_FEED_ID_JSON_KEY = "profile_feed_id";

    private long serverId;
    private String title;
    @NotNull
    private String subtitle;
    private boolean entityIsUser;
    private EntityType entityType;
    private String entityTypeName;
    @NotNull
    private String coverImageUrl;
    @NotNull
    private String avatarImageUrl;
    private int followingCount;
    private int followersCount;
    private boolean followedByUser;
    private String feedId;

    /**
     * Constructor parses JSON object and populates properties of the profile
     * @param object - JSON object from API
     * @throws JSONException
     */
    public Profile(@NotNull JSONObject object) throws JSONException {
        // getLong and getString throw JSONException when id or title is absent, so these two keys
        // are required.
        serverId = object.getLong(ID_JSON_KEY);
        title = object.getString(TITLE_JSON_KEY).trim();
        // An explicit JSON null or a missing key becomes an empty string, so subtitle is never
        // null and isSubtitleEmpty can call isEmpty directly.
        subtitle = object.isNull(SUBTITLE_JSON_KEY) ? "" : object.getString(SUBTITLE_JSON_KEY).trim();

        // Only the player and fan type strings are mapped; any other value leaves entityType
        // unset.
        String type = object.getString(ENTITY_TYPE_JSON_KEY);
        if (type.equals(EntityType.PLAYER.getType())) {
            entityType = EntityType.PLAYER;
        } else if (type.equals(EntityType.FAN.getType())) {
            entityType = EntityType.FAN;
        }
        // optString yields an empty string for a missing key, so a missing, empty or all-space
        // name falls back to the enum's display name. For example, "  " trims to empty and uses
        // the display name, while "Umpire" is kept untrimmed.
        String checkEntityName = object.optString(ENTITY_TYPE_NAME_JSON_KEY);
        if (TextUtils.isEmpty(checkEntityName.trim())) {
            entityTypeName = entityType.getDisplayName();
        } else {
            entityTypeName = checkEntityName;
        }
        // The cover URL is optional (optString), but the avatar key below is required and throws
        // JSONException if absent; both raw values go through UrlHelper.getImageUrl.
        coverImageUrl = UrlHelper.getImageUrl(object.optString(COVER_IMAGE_URL_JSON_KEY));
        avatarImageUrl = UrlHelper.getImageUrl(object.getString(IMAGE_PROFILE_URL_JSON_KEY));

        feedId = object.optString(PROFILE_FEED_ID_JSON_KEY);

        // Missing counts default to 0 and missing flags below default to false via the opt
        // accessors.
        followingCount = object.optInt(FOLLOWING_COUNT_JSON_KEY);
        followersCount = object.optInt(FOLLOWERS_COUNT_JSON_KEY);

        followedByUser = object.optBoolean(FOLLOWED_BY_USER_JSON_KEY);

        entityIsUser = object.optBoolean(ENTITY_IS_USER_JSON_KEY);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later value.
     */
    @SuppressWarnings({"WeakerAccess", "deprecation"})
    protected Profile(Parcel in) {
        serverId = in.readLong();
        title = in.readString();
        subtitle = in.readString();
        // Booleans travel as a single byte, 1 for true and 0 for false, so any non-zero byte reads
        // as true.
        entityIsUser = in.readByte() != 0;
        entityType = (EntityType) in.readValue(EntityType.class.getClassLoader());
        entityTypeName = in.readString();
        coverImageUrl = in.readString();
        avatarImageUrl = in.readString();
        followingCount = in.readInt();
        followersCount = in.readInt();
        followedByUser = in.readByte() != 0;
        feedId = in.readString();
    }

    public long getServerId() {
        return serverId;
    }

    public String getTitle() {
        return title;
    }

    @NotNull
    public String getSubtitle() {
        return subtitle;
    }

    public boolean isSubtitleEmpty() {
        return subtitle.isEmpty();
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public String getEntityTypeName() {
        return entityTypeName;
    }

    @NotNull
    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    @NotNull
    public String getAvatarImageUrl() {
        return avatarImageUrl;
    }

    public int getFollowingCount() {
        return followingCount;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public boolean isFollowedByUser() {
        return followedByUser;
    }

    /**
     * Returns the value it was given, not the previous state.
     */
    public boolean setFollowedByUser(boolean followedByUser) {
        this.followedByUser = followedByUser;
        return followedByUser;
    }

    /**
     * Adjusts the count by one instead of setting it, so it must be called once per follow or
     * unfollow. For example, 5 followers with true gives 6, and then false gives 5 again.
     */
    public void setFollowersCount(boolean isFollowed) {
        if (isFollowed) {
            this.followersCount++;
        } else {
            this.followersCount--;
        }
    }

    public String getFeedId() {
        return feedId;
    }

    public boolean isEntityUser() {
        return entityIsUser;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(serverId);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeByte((byte) (entityIsUser ? 1 : 0));
        // writeValue records the enum together with its type, which readValue needs the class
        // loader to restore.
        dest.writeValue(entityType);
        dest.writeString(entityTypeName);
        dest.writeString(coverImageUrl);
        dest.writeString(avatarImageUrl);
        dest.writeInt(followingCount);
        dest.writeInt(followersCount);
        dest.writeByte((byte) (followedByUser ? 1 : 0));
        dest.writeString(feedId);
    }

    /**
     * Subclasses decide sponsor image and verification data; none of it is parcelled here.
     */
    public abstract String getSponsorImageUrl();

    public abstract boolean isVerified();

    public abstract int getVerificationLevel();

    public abstract boolean isProfessional();
}
