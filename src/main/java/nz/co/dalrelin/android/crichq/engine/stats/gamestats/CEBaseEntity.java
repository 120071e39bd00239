/*
 * Abstract base holding the client, server and engine ids shared by engine entities, filled either
 * from engine JSON under "CEBaseEntity."-prefixed keys or from a Parcel; subclasses extend both
 * paths with their own fields.
 */
package nz.co.dalrelin.android.crichq.engine.stats.gamestats;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public abstract class CEBaseEntity implements Parcelable, Serializable {

    private static final String CLASS_JSON_KEY = "CEBaseEntity";
    private static final String CLIENT_ID_JSON_KEY = CLASS_JSON_KEY + ".clientId";
    private static final String SERVER_ID_JSON_KEY = CLASS_JSON_KEY + ".serverId";
    private static final String ENGINE_ID_JSON_KEY = CLASS_JSON_KEY + ".engineId";

    private String clientId;
    private String serverId;
    private int engineId;

    public CEBaseEntity(@NotNull JSONObject entityJson) {
        // optString and optInt fall back to an empty string and 0 for missing keys, so this
        // constructor does not fail on absent ids.
        this.clientId = entityJson.optString(CLIENT_ID_JSON_KEY);
        this.serverId = entityJson.optString(SERVER_ID_JSON_KEY);
        this.engineId = entityJson.optInt(ENGINE_ID_JSON_KEY);
    }

    protected CEBaseEntity(@NotNull Parcel in) {
        this.clientId = in.readString();
        this.serverId = in.readString();
        this.engineId = in.readInt();
    }

    @Override
    public void writeToParcel(@NotNull Parcel dest, int flags) {
        // Write order must match the order the Parcel constructor reads: client id, server id,
        // engine id.
        dest.writeString(this.clientId);
        dest.writeString(this.serverId);
        dest.writeInt(this.engineId);
    }

    public String getClientId() {
        return clientId;
    }

    public String getServerId() {
        return this.serverId;
    }

    public int getEngineId() {
        return engineId;
    }

    /**
     * Parses the client id as a decimal long; an id that is not numeric throws
     * NumberFormatException.
     */
    public long getDbId() {
        return Long.parseLong(clientId);
    }

}
