package nz.co.dalrelin.android.crichq.profile;

import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The profile class for Fan
 */
public class FanProfile extends Profile {
    public static final Parcelable.Creator<FanProfile> CREATOR = new Parcelable.Creator<FanProfile>() {
        @Override
        public FanProfile createFromParcel(Parcel in) {
            return new FanProfile(in);
        }

        @Override
        public FanProfile[] newArray(int size) {
            return new FanProfile[size];
        }
    };
    /**
     * Fans have no sponsor image, so the URL is always empty to satisfy the non-null contract.
     */
    private static final String FAN_SPONSOR_IMAGE_URL = "";
    public static final String PLAYER_ID_JSON_KEY = "player_id";
    private Integer playerId;

    /**
     * Constructor for parsing Fan object from JSON
     *
     * @param jsonObject JSON object representing Fan object
     * @throws JSONException Exception on parsing JSON
     */
    public FanProfile(@NotNull JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        // isNull is true for both a missing key and JSON null, leaving playerId null in either
        // case.
        if (!jsonObject.isNull(PLAYER_ID_JSON_KEY)) {
            playerId = jsonObject.getInt(PLAYER_ID_JSON_KEY);
        }
    }

    protected FanProfile(Parcel in) {
        super(in);
        // Reads the presence byte written by writeToParcel: 0 means no player id, anything else
        // means an int follows.
        playerId = in.readByte() == 0x00 ? null : in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base Profile fields are written first, then playerId after a flag byte, in the order
        // the Parcel constructor reads them back.
        super.writeToParcel(dest, flags);
        if (playerId == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(playerId);
        }
    }

    @Override
    public int getVerificationLevel() {
        return 0;
    }

    @NotNull
    @Override
    public String getSponsorImageUrl() {
        return FAN_SPONSOR_IMAGE_URL;
    }

    @Override
    public boolean isVerified() {
        return false;
    }

    @Override
    public boolean isProfessional() {
        return false;
    }

    public Integer getPlayerId() {
        return playerId;
    }

}
