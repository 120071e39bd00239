/*
 * Names a team's captain for the engine. It stores the captain's database ID and the team's engine
 * ID. toJSON looks the captain up by database ID through the match player DAO and sends the
 * captain's engine ID along with the team ID.
 */
package nz.co.dalrelin.android.crichq.engine.events;

import com.j256.ormlite.field.DatabaseField;

import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;
import nz.co.dalrelin.android.crichq.match.model.MatchTeam;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class CESetCaptainEvent
        extends CEEvent {

    private static final String CLASS_JSON_KEY = "CESetCaptainEvent";
    public static final String TEAM_ID_JSON_KEY = "CESetCaptainEvent.teamId";
    public static final String CAPTAIN_ID_JSON_KEY = "CESetCaptainEvent.captainId";

    /**
     * Used only by toString. It is set by the player constructor and is null after a load, in
     * which case toString prints just the label.
     */
    @Nullable
    private MatchPlayer matchPlayer;

    /**
     * No constructor sets this field, so the first toJSON call always queries the DAO, even when a
     * player was passed in, and later calls reuse the result.
     */
    @Nullable
    private MatchPlayer captain;

    @DatabaseField
    private long captainId;

    @DatabaseField
    private long teamId;

    public CESetCaptainEvent() {

    }

    public CESetCaptainEvent(@NotNull MatchPlayer matchPlayer, @NotNull MatchTeam matchTeam) {
        this.matchPlayer = matchPlayer;
        this.captainId = matchPlayer.getDbId();
        // The team is stored by engine ID, unlike the captain, so toJSON can send it without a
        // lookup.
        this.teamId = matchTeam.getEngineId();
    }

    @Override
    @NotNull
    public String toString() {
        return (matchPlayer == null) ? ">Set Captain Event"
                                     : ">Set Captain Event\n\t\tName: " + matchPlayer.getFullName();
    }

    @Override
    public JSONObject toJSON() throws JSONException {

        JSONObject jsonObj = super.toJSON();

        if (captain == null) {
            captain = DatabaseOrmManager.getInstance().getMatchPlayerDao()
                    .queryForId(Long.valueOf(captainId));
        }

        int captainEngineId = captain.getEngineId();
        jsonObj.put(CAPTAIN_ID_JSON_KEY, captainEngineId);

        jsonObj.put(TEAM_ID_JSON_KEY, teamId);

        return jsonObj;
    }

    @Override
    public CEConstants.CEEventType getEventType() {
        return CEConstants.CEEventType.CE_EVENT_TYPE_NEW_CAPTAIN;
    }

}
