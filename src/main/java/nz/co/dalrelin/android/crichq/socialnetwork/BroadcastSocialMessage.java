/*
 * Holds the draft of a broadcast post (its text plus at most one video, image or link) and turns
 * it into the text and JSON sent onward. The setBroadcastAs methods each reset the extra with
 * clearExtra before storing a new type and path, so only one attachment is kept. Every change to
 * the text or link path recomputes a character budget that counts the link path against the
 * 140-character limit. toJson nests the post under an "object" key, and the Parcel constructor
 * reads fields in exactly the order writeToParcel writes them.
 */
package nz.co.dalrelin.android.crichq.socialnetwork;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for various settings and behaviours around broadcasts.
 * <p/>
 * Only a single image or a link per broadcast is supported.
 */
public class BroadcastSocialMessage implements Parcelable {

    private static final String OBJECT_JSON_KEY = "object";
    private static final String POST_JSON_KEY = "post";

    private static final String LINK_JSON_KEY = "link";
    private static final String URL_JSON_KEY = "url";
    private static final String IMAGE_URL_JSON_KEY = "image_url";
    private static final String DOMAIN_JSON_KEY = "domain";
    private static final String DESCRIPTION_JSON_KEY = "description";
    private static final String TITLE_JSON_KEY = "title";

    private static final String FILE_URL_JSON_KEY = "tempfile_url";

    private static final String IMAGES_JSON_KEY = "images";

    /**
     * Limit shared by the message text and, for links only, the link path; see
     * updateRemainingCharacters.
     */
    public static final int BROADCAST_TEXT_MAX_CHARACTERS = 140;

    private String broadcastMessage = "";
    /**
     * For VIDEO and IMAGE this is a file path, for LINK the link URL, and empty for TEXT.
     */
    private String path = "";

    /**
     * Can go below zero, since nothing caps the message or path length.
     */
    private int remainingCharacters = BROADCAST_TEXT_MAX_CHARACTERS;

    private BroadcastType broadcastType = BroadcastType.TEXT;

    private byte[] compressedJpegImage;
    /**
     * Written to the JSON for VIDEO and IMAGE posts instead of the local path.
     */
    private String serverFilePath;

    private String domainLink;
    private String imageUrlLink;
    private String descriptionLink;
    private String titleLink;
    private String urlLink;

    public enum BroadcastType {
        TEXT,
        VIDEO,
        IMAGE,
        LINK
    }

    public BroadcastSocialMessage() {}

    /**
     * Reads in the same order as writeToParcel; changing either side alone misaligns every later
     * field.
     */
    protected BroadcastSocialMessage(@NotNull Parcel inputParcel) {
        broadcastMessage = inputParcel.readString();
        path = inputParcel.readString();
        remainingCharacters = inputParcel.readInt();
        broadcastType = (BroadcastType) inputParcel.readValue(BroadcastType.class.getClassLoader());
        // The extra length written before the bytes lets the array be sized here, so a null image
        // comes back as an empty array rather than null.
        int intLength = inputParcel.readInt();
        compressedJpegImage = new byte[intLength];
        // Nothing was written for a zero length, so reading an array here would consume the next
        // field.
        if (intLength != 0) {
            inputParcel.readByteArray(compressedJpegImage);
        }
        serverFilePath = inputParcel.readString();

        domainLink = inputParcel.readString();
        imageUrlLink = inputParcel.readString();
        descriptionLink = inputParcel.readString();
        titleLink = inputParcel.readString();
        urlLink = inputParcel.readString();
    }

    public static final Creator<BroadcastSocialMessage> CREATOR = new Creator<BroadcastSocialMessage>() {
        @Override
        @NotNull
        public BroadcastSocialMessage createFromParcel(@NotNull Parcel in) {
            return new BroadcastSocialMessage(in);
        }

        @Override
        @NotNull
        public BroadcastSocialMessage[] newArray(int size) {
            return new BroadcastSocialMessage[size];
        }
    };

    /**
     * Provide the aggregated broadcast message for transmission to any third parties
     *
     * @return A message ready for broadcast
     */
    @NotNull
    public String getFinalBroadcastMessage() {

        // A link path is appended on its own line, and trim only removes whitespace at the ends:
        // text " Hi " with path "u" gives "Hi \nu".
        String tempBroadcastMessage = broadcastMessage;
        if (broadcastType == BroadcastType.LINK) {
            if (tempBroadcastMessage.isEmpty()) {
                tempBroadcastMessage = path;
            } else {
                tempBroadcastMessage = tempBroadcastMessage + "\n" + path;
            }
        }

        return tempBroadcastMessage.trim();
    }

    /**
     * Resets only the additional data in the parcelable
     * Retains the broadcastMessage
     */
    public void clearExtra() {
        // Only the type and path are reset; link fields, server file path and image bytes keep
        // their values until overwritten.
        broadcastType = BroadcastType.TEXT;
        path = "";

        // Recomputed so a removed link path stops counting against the budget.
        updateRemainingCharacters();
    }

    public void setServerFilePath(String setServerFilePath){
        serverFilePath =  setServerFilePath;
    }

    /**
     * @return True is the broadcast is considered essentially empty. False otherwise
     */
    public boolean isEmpty() {
        // With an empty path, remainingCharacters equals the limit only when the message is empty;
        // the trim check also treats whitespace-only text as empty.
        return path.isEmpty()
                && (broadcastMessage.trim().isEmpty()
                || remainingCharacters == BROADCAST_TEXT_MAX_CHARACTERS);
    }

    /**
     * Updates the remaining characters based on the message and path lengths
     */
    private void updateRemainingCharacters() {
        final int broadcastMessageLength = broadcastMessage.length();
        // Video and image paths never count, only link paths; e.g. 130 message characters plus a
        // 20-character link leaves 140 - 130 - 20 = -10.
        final int broadcastLinkLength = broadcastType == BroadcastType.LINK ? path.length() : 0;

        remainingCharacters = BROADCAST_TEXT_MAX_CHARACTERS - broadcastMessageLength - broadcastLinkLength;

    }

    public void setBroadcastMessage(@Nullable String setBroadcastMessage) {
        broadcastMessage = setBroadcastMessage == null ? "" : setBroadcastMessage;
        updateRemainingCharacters();
    }

    @NotNull
    public BroadcastType getBroadcastType() {
        return broadcastType;
    }

    public int getRemainingCharacters() {
        return remainingCharacters;
    }

    /**
     * @param setBroadcastLinkJson JSONObject containing broadcast Link data
     */
    public void setBroadcastAsLink(@Nullable JSONObject setBroadcastLinkJson) {
        // A null object, or one with no non-empty "url", leaves the current state untouched.
        if (setBroadcastLinkJson != null) {
            String tempBroadcastLink = setBroadcastLinkJson.optString(URL_JSON_KEY, "");
            if (!TextUtils.isEmpty(tempBroadcastLink)) {
                clearExtra();

                JSONArray imageJsonArray = setBroadcastLinkJson.optJSONArray(IMAGES_JSON_KEY);

                domainLink = setBroadcastLinkJson.optString(DOMAIN_JSON_KEY);
                imageUrlLink = "";
                descriptionLink = setBroadcastLinkJson.optString(DESCRIPTION_JSON_KEY);
                titleLink = setBroadcastLinkJson.optString(TITLE_JSON_KEY);
                urlLink = setBroadcastLinkJson.optString(URL_JSON_KEY);

                // Takes the first entry that is neither JSON null nor empty; the isNull check is
                // needed because optString turns a JSON null into the text "null".
                for (int i = 0; imageJsonArray != null && i < imageJsonArray.length(); i++) {
                    if (!imageJsonArray.isNull(i)) {
                        String imageUrl = imageJsonArray.optString(i);
                        if (!TextUtils.isEmpty(imageUrl)) {
                            //only capture one image per link
                            imageUrlLink = imageUrl;
                            break;
                        }
                    }
                }

                broadcastType = BroadcastType.LINK;
                path = tempBroadcastLink;
                // Called after path is set so the new link length is subtracted.
                updateRemainingCharacters();
            }
        }
    }

    /**
     * @return Video/Image/Link Path
     */
    @NotNull
    public String getPath() {
        return path;
    }

    /**
     * @param setVideoPath Path to video
     */
    public void setBroadcastAsVideo(@Nullable String setVideoPath) {
        // An empty or null path is ignored; the budget needs no update since non-link paths are
        // not counted.
        if (!TextUtils.isEmpty(setVideoPath)) {
            clearExtra();
            broadcastType = BroadcastType.VIDEO;
            path = setVideoPath;
        }
    }

    /**
     * @param setImagePath Path to Image
     */
    public void setBroadcastAsImage(@Nullable String setImagePath) {
        if (!TextUtils.isEmpty(setImagePath)) {
            clearExtra();
            broadcastType = BroadcastType.IMAGE;
            path = setImagePath;
        }
    }

    /**
     * @return Either an empty string, or path to file (video/image)
     */
    @Nullable
    public String getFilePath() {
        // TEXT and LINK fall through the switch and give an empty string.
        String toReturn = "";
        switch (broadcastType) {
            case VIDEO:
            case IMAGE:
                toReturn = path;
                break;
        }
        return toReturn;
    }

    public byte[] getCompressedJpegImage() {
        return compressedJpegImage;
    }

    public void setCompressedJpegImage(byte[] setCompressedImage) {
        this.compressedJpegImage = setCompressedImage;
    }

    /**
     * Creates JSONObject  representation for Server
     *
     * @return Ready to send JSON object for the broadcast post
     */
    @NotNull
    public JSONObject toJson() {
        // Result shape is {"object": {"post": text, ...}} with either "tempfile_url" or a "link"
        // object added for attachments.
        JSONObject postObject = new JSONObject();
        JSONObject objectPostObject = new JSONObject();
        try {
            switch (broadcastType) {
                case VIDEO:
                case IMAGE:
                    // With Android's org.json, putting a null value removes the key, so a missing
                    // server path leaves "tempfile_url" out.
                    postObject.put(FILE_URL_JSON_KEY, serverFilePath);
                    break;
                case LINK:
                    JSONObject linkObject = new JSONObject();
                    linkObject.put(URL_JSON_KEY, urlLink);
                    linkObject.put(IMAGE_URL_JSON_KEY, imageUrlLink);
                    linkObject.put(DOMAIN_JSON_KEY, domainLink);
                    linkObject.put(DESCRIPTION_JSON_KEY, descriptionLink);
                    linkObject.put(TITLE_JSON_KEY, titleLink);
                    postObject.put(LINK_JSON_KEY, linkObject);
                    break;
            }

            // Added for every type, so a TEXT post carries only this key.
            postObject.put(POST_JSON_KEY, getFinalBroadcastMessage());
            objectPostObject.put(OBJECT_JSON_KEY, postObject);
        } catch (JSONException e) {
            // put only throws JSONException for a null key or non-finite number, neither possible
            // here, so it is rethrown unchecked.
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
        return objectPostObject;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel outParcel, int i) {
        outParcel.writeString(broadcastMessage);
        outParcel.writeString(path);
        outParcel.writeInt(remainingCharacters);
        // The enum goes through writeValue, which is why the constructor uses readValue with the
        // enum's class loader.
        outParcel.writeValue(broadcastType);

        // A length of zero stands for both a null and an empty image, and no bytes follow it.
        if (compressedJpegImage == null) {
            outParcel.writeInt(0);
        } else {
            outParcel.writeInt(compressedJpegImage.length);
            outParcel.writeByteArray(compressedJpegImage);
        }
        outParcel.writeString(serverFilePath);

        outParcel.writeString(domainLink);
        outParcel.writeString(imageUrlLink);
        outParcel.writeString(descriptionLink);
        outParcel.writeString(titleLink);
        outParcel.writeString(urlLink);
    }
}
