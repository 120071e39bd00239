/*
 * Holds a player's profile fields on top of those parsed by Profile, read either from a JSON
 * object or from a Parcel. The JSON constructor requires verification_level, treats a missing
 * professional flag as false, and treats a missing or null sponsor URL as an empty string.
 * writeToParcel and the Parcel constructor move the same three fields in the same order after the
 * base class's data. CREATOR lets Android rebuild instances from a Parcel.
 */
package nz.co.dalrelin.android.crichq.profile;

import android.os.Parcel;
import android.os.Parcelable;

import nz.co.dalrelin.android.crichq.util.Constants;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object representing player profile.
 */
public class PlayerProfile extends Profile {

    private static final String VERIFICATION_LEVEL_JSON_KEY = "verification_level";
    private static final String PROFESSIONAL_JSON_KEY = "professional";
    private static final String SPONSOR_IMAGE_URL_JSON_KEY = "sponsor_image_url";

    /**
     * When this flag is true, getSponsorImageUrl returns SPONSOR_IMAGE_URL_TEST instead of the
     * parsed value.
     */
    private static final boolean DEV_MODE = Constants.setDevFlag(false);
    // Sponsor image URL test.
    private static final String SPONSOR_IMAGE_URL_TEST =
            "https://images.example/sponsors/avatars/2/1392954154/display.png";

    private final int verificationLevel;
    private final boolean professional;
    private final String sponsorImageUrl;

    public PlayerProfile(@NotNull JSONObject json) throws JSONException {
        super(json);
        // getInt throws JSONException if the key is absent or its value cannot be read as an int,
        // so a profile without a verification level cannot be built.
        verificationLevel = json.getInt(VERIFICATION_LEVEL_JSON_KEY);
        // optBoolean yields false for a missing key.
        professional = json.optBoolean(PROFESSIONAL_JSON_KEY);
        // Both checks are needed. has alone would let a JSON null through, and getString would
        // then return the text "null".
        if (json.has(SPONSOR_IMAGE_URL_JSON_KEY) && !json.isNull(SPONSOR_IMAGE_URL_JSON_KEY)) {
            sponsorImageUrl = json.getString(SPONSOR_IMAGE_URL_JSON_KEY);
        } else {
            sponsorImageUrl = "";
        }
    }

    protected PlayerProfile(Parcel in) {
        super(in);
        verificationLevel = in.readInt();
        // Any non-zero byte reads as true; writeToParcel writes 1 or 0.
        professional = in.readByte() != 0;
        sponsorImageUrl = in.readString();
    }

    @Override
    public boolean isVerified() {
        boolean verified = false;
        // Only a positive level counts as verified. For example, level 2 is verified, while levels
        // 0 and -1 are not.
        if (verificationLevel > 0) {
            verified = true;
        }
        return verified;
    }

    @Override
    public int getVerificationLevel() {
        return verificationLevel;
    }

    @Override
    public boolean isProfessional() {
        return professional;
    }

    @Override
    public String getSponsorImageUrl() {
        String logoUrl;
        if (DEV_MODE) {
            logoUrl = SPONSOR_IMAGE_URL_TEST;
        } else {
            logoUrl = this.sponsorImageUrl;
        }
        return logoUrl;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base Profile fields are written first, then this class's fields, in the order the
        // Parcel constructor reads them back.
        super.writeToParcel(dest, flags);
        dest.writeInt(verificationLevel);
        dest.writeByte((byte) (professional ? 1 : 0));
        dest.writeString(sponsorImageUrl);
    }

    /**
     * Used by Android to recreate PlayerProfile objects, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<PlayerProfile> CREATOR = new Parcelable.Creator<PlayerProfile>() {
        @Override
        public PlayerProfile createFromParcel(Parcel in) {
            return new PlayerProfile(in);
        }

        @Override
        public PlayerProfile[] newArray(int size) {
            return new PlayerProfile[size];
        }
    };
}
