/*
 * Team record for the engine: name, club server id, captain, wicket keeper, a default batting
 * order and a home flag. It is built either from prefixed JSON or from a Parcel. writeToParcel and
 * the Parcel constructor must handle the fields in the same order, after the base entity's own
 * fields, or Parcelable transfer will not round-trip. getMatchTeam links back to the match model
 * through the engine singleton by engine id.
 */
package nz.co.dalrelin.android.crichq.engine.stats.gamestats;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.match.model.MatchTeam;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Game statistics for a Team.
 */
public class CETeam extends CEBaseEntity {
    private static final String CLASS_JSON_KEY = "CETeam";
    private static final String NAME_JSON_KEY = CLASS_JSON_KEY + ".name";
    private static final String CLUB_SERVER_ID_JSON_KEY = CLASS_JSON_KEY + ".clubServerId";
    private static final String CAPTAIN_JSON_KEY = CLASS_JSON_KEY + ".captain";
    private static final String WICKET_KEEPER_JSON_KEY = CLASS_JSON_KEY + ".wicketKeeper";
    private static final String DEFAULT_BATTING_ORDER_JSON_KEY = CLASS_JSON_KEY + ".defaultBattingOrder";
    private static final String IS_HOME_TEAM_JSON_KEY = CLASS_JSON_KEY + ".isHomeTeam";

    /**
     * Android looks up this factory by reflection to rebuild teams from a Parcel, so it must stay
     * public, static and named CREATOR.
     */
    public static final Parcelable.Creator<CETeam> CREATOR = new Parcelable.Creator<CETeam>() {
        public CETeam createFromParcel(Parcel in) {
            return new CETeam(in);
        }

        public CETeam[] newArray(int size) {
            return new CETeam[size];
        }
    };

    private final String name;
    private String clubServerId;
    private CEPlayer captain;
    private CEPlayer wicketKeeper;
    /**
     * Starts empty so the JSON constructor can append to it; the Parcel constructor replaces it,
     * or sets it to null when the marker byte says no list was written.
     */
    private List<CEPlayer> defaultBattingOrder = new ArrayList<>();
    private final boolean isHomeTeam;

    public CETeam(Parcel in) {
        super(in);
        this.name = in.readString();
        this.clubServerId = in.readString();
        this.captain = (CEPlayer) in.readValue(CEPlayer.class.getClassLoader());
        this.wicketKeeper = (CEPlayer) in.readValue(CEPlayer.class.getClassLoader());
        // A marker byte of 1 means a list follows, mirroring the null check in writeToParcel.
        if (in.readByte() == 0x01) {
            this.defaultBattingOrder = new ArrayList<>();
            in.readList(this.defaultBattingOrder, CEPlayer.class.getClassLoader());
        } else {
            this.defaultBattingOrder = null;
        }
        // Any non-zero byte reads as true.
        this.isHomeTeam = in.readByte() != 0;
    }

    public CETeam(@NotNull JSONObject teamJson) {
        super(teamJson);

        // isNull is true for a missing key and for an explicit JSON null, so captain and wicket
        // keeper stay null in either case.
        if (!teamJson.isNull(CAPTAIN_JSON_KEY)) {
            this.captain = new CEPlayer(teamJson.optJSONObject(CAPTAIN_JSON_KEY));
        }

        if (!teamJson.isNull(WICKET_KEEPER_JSON_KEY)) {
            this.wicketKeeper = new CEPlayer(teamJson.optJSONObject(WICKET_KEEPER_JSON_KEY));
        }

        this.name = teamJson.optString(NAME_JSON_KEY);
        this.clubServerId = teamJson.optString(CLUB_SERVER_ID_JSON_KEY);

        JSONArray defaultBattingOrderJson = teamJson.optJSONArray(DEFAULT_BATTING_ORDER_JSON_KEY);
        if (defaultBattingOrderJson != null) {
            // Players are appended in array order, and that order is kept as the batting order.
            for (int i = 0; i < defaultBattingOrderJson.length(); i++) {
                JSONObject playerJson = defaultBattingOrderJson.optJSONObject(i);
                CEPlayer player = new CEPlayer(playerJson);

                defaultBattingOrder.add(player);
            }
        }

        this.isHomeTeam = teamJson.optBoolean(IS_HOME_TEAM_JSON_KEY);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of fields here is the wire format the Parcel constructor reads back; reordering or
     * adding a field in only one of the two breaks decoding.
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.name);
        dest.writeString(this.clubServerId);
        dest.writeValue(this.captain);
        dest.writeValue(this.wicketKeeper);
        if (this.defaultBattingOrder == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(this.defaultBattingOrder);
        }
        dest.writeByte((byte) (this.isHomeTeam ? 0x01 : 0x00));
    }

    public CEPlayer getCaptain() {
        return captain;
    }

    public CEPlayer getWicketKeeper() {
        return wicketKeeper;
    }

    public String getName() {
        return name;
    }

    public String getClubServerId() {
        return clubServerId;
    }

    /**
     * Returns a copy, so callers cannot change this team's order through it.
     */
    public List<CEPlayer> getDefaultBattingOrder() {
        return new ArrayList<>(defaultBattingOrder);
    }

    /**
     * Looked up on each call from whatever match the engine currently holds.
     */
    public MatchTeam getMatchTeam() {
        return CricEngine.getInstance().getMatch().getMatchTeamByEngineId(this.getEngineId());
    }

    public boolean isHomeTeam() {
        return isHomeTeam;
    }
}
