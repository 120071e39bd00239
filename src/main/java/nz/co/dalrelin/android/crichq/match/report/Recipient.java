/*
 * Holds one match report recipient's name, email, back-end player id and a sent flag, and lets it
 * cross Android components as a Parcelable and go to the server as JSON. Equality and hashing use
 * only name and email, so two recipients that differ only by id or sent state count as the same.
 */
package nz.co.dalrelin.android.crichq.match.report;

import android.os.Parcel;
import android.os.Parcelable;

import nz.co.dalrelin.android.crichq.person.player.Player;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class Recipient implements Parcelable {

    private String name;
    private String email;
    /**
     * Stays 0 unless set from a player or a parcel; toJson treats any value of 0 or less as having
     * no player.
     */
    private long backEndId;
    /**
     * Only ever set through setSent; it is left out of equals, hashCode and the parcel.
     */
    private boolean sent;

    public static final String JKEY_EMAIL = "email";
    public static final String JKEY_PLAYER_ID = "player_id";

    public Recipient() {
    }

    /**
     * Reads in the order writeToParcel writes: name, email, then backEndId; sent is not in the
     * parcel, so it starts false here.
     */
    public Recipient(@NotNull Parcel in) {
        setName(in.readString());
        setEmail(in.readString());
        setBackEndId(in.readLong());
    }

    public Recipient(String name, String email) {
        setName(name);
        setEmail(email);
    }

    public Recipient(Player clubPlayer) {
        setName(clubPlayer.getFullName());
        setEmail(clubPlayer.getEmail());
        setBackEndId(clubPlayer.getBackendId());
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public long getBackEndId() {
        return backEndId;
    }

    public void setBackEndId(long backEndId) {
        this.backEndId = backEndId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Recipient)) return false;

        Recipient recipient = (Recipient) o;

        // Null-safe: two null names match, and a null name never matches a non-null one; the same
        // holds for email on the next line.
        if (name != null ? !name.equals(recipient.name) : recipient.name != null) return false;
        return email != null ? email.equals(recipient.email) : recipient.email == null;

    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, with a null field adding 0, so equal recipients
        // always hash alike.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (email != null ? email.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the parcel constructor's read order.
        dest.writeString(name);
        dest.writeString(email);
        dest.writeLong(backEndId);
    }

    public static final Creator<Recipient> CREATOR = new Creator<Recipient>() {
        @Override
        public Recipient createFromParcel(@NotNull Parcel source) {
            return new Recipient(source);
        }

        @NotNull
        @Override
        public Recipient[] newArray(int size) {
            return new Recipient[size];
        }
    };

    /**
     * For id 42 this gives {"email": ..., "player_id": "42"}, with the id as a string; for id 0
     * the player_id key is left out.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jRecipient = new JSONObject();

        jRecipient.put(JKEY_EMAIL, getEmail());

        if (getBackEndId() > 0) {
            jRecipient.put(JKEY_PLAYER_ID, String.valueOf(getBackEndId()));
        }

        return jRecipient;
    }
}
