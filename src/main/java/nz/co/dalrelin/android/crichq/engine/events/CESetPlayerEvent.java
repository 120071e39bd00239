/*
 * Records the addition of a player to a match as an engine event, persisted through ORMLite
 * columns and serialized to JSON. The MatchPlayer constructor takes the player's database id as a
 * string reference, the full name, the team's engine id, an optional backend id and the batting
 * hand. toJSON writes these under "CESetPlayerEvent."-prefixed keys on top of the base event JSON,
 * and fromJson reads them back, treating a missing hand key as right-handed.
 */
package nz.co.dalrelin.android.crichq.engine.events;

import com.j256.ormlite.field.DatabaseField;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;
import nz.co.dalrelin.android.crichq.person.player.Player;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Add player to match event.
 */
public class CESetPlayerEvent extends CEEvent {

    //Json keys
    private static final String CLASS_JSON_KEY = "CESetPlayerEvent";
    private static final String EXTERNAL_REFERENCE_JSON_KEY = CLASS_JSON_KEY + ".externalReference";
    private static final String NAME_JSON_KEY = CLASS_JSON_KEY + ".name";
    private static final String TEAM_ID_JSON_KEY = CLASS_JSON_KEY + ".teamId";
    private static final String UNSURE_JSON_KEY = CLASS_JSON_KEY + ".unsure";
    private static final String PLAYER_BACKEND_REFERENCE_JSON_KEY = CLASS_JSON_KEY + ".backendReference";
    private static final String IS_BATTING_RIGHT_HANDED_JSON_KEY = CLASS_JSON_KEY + ".isRightHanded";


    @DatabaseField
    private String externalReference;

    @DatabaseField
    private String name;

    @DatabaseField
    private long teamId;

    @DatabaseField
    private long backendReference;

    @DatabaseField
    private boolean isBattingRightHanded;

    private MatchPlayer matchPlayer;

    public CESetPlayerEvent() {

    }

    /**
     * When the player has no backend id, backendReference stays 0 and is later written as "0".
     */
    public CESetPlayerEvent(@NotNull MatchPlayer matchPlayer) {
        this.externalReference = String.valueOf(matchPlayer.getDbId());
        this.name = matchPlayer.getFullName();
        this.teamId = matchPlayer.getMatchTeam().getEngineId();
        Long backendId = matchPlayer.getPlayerBackEndId();
        if(backendId != null) {
            this.backendReference = backendId;
        }
        // equals is called on the constant, so a null batting hand does not throw and is stored as
        // not right-handed.
        this.isBattingRightHanded = Player.Hand.RIGHT.equals(matchPlayer.getBattingHand());
    }

    @Override
    public CEConstants.CEEventType getEventType() {
        return CEConstants.CEEventType.CE_EVENT_TYPE_SET_MATCH_TEAM_PLAYER;
    }

    public String getName() {
        return name;
    }


    @Override
    public String toString() {
        return ">Add Player Event\n\t\tName: " + name;
    }


    @Override
    public JSONObject toJSON() throws JSONException {

        JSONObject jsonObj = super.toJSON();

        jsonObj.put(EXTERNAL_REFERENCE_JSON_KEY, externalReference);
        jsonObj.put(NAME_JSON_KEY, name);
        jsonObj.put(TEAM_ID_JSON_KEY, teamId);
        // fromJson never reads this key back, so it appears only in the output.
        jsonObj.put(UNSURE_JSON_KEY, false); //always false
        // Written as a string and parsed back with Long.parseLong in fromJson, so both sides must
        // keep the string form.
        jsonObj.put(PLAYER_BACKEND_REFERENCE_JSON_KEY, String.valueOf(backendReference));
        jsonObj.put(IS_BATTING_RIGHT_HANDED_JSON_KEY, isBattingRightHanded);

        return jsonObj;
    }

    //Reads and sets values from JSON
    public void fromJson(JSONObject eventJson) throws JSONException {

        this.externalReference = eventJson.getString(EXTERNAL_REFERENCE_JSON_KEY);
        this.name = eventJson.getString(NAME_JSON_KEY);
        // The value is written as a long but read with getInt and widened to long.
        this.teamId = eventJson.getInt(TEAM_ID_JSON_KEY);
        // Long.parseLong throws NumberFormatException if the stored string is not a plain integer.
        this.backendReference = Long.parseLong(eventJson.getString(PLAYER_BACKEND_REFERENCE_JSON_KEY));
        // JSON without the hand key defaults to right-handed, whereas the constructor stores false
        // for a missing hand.
        if(eventJson.has(IS_BATTING_RIGHT_HANDED_JSON_KEY))
            this.isBattingRightHanded = eventJson.getBoolean(IS_BATTING_RIGHT_HANDED_JSON_KEY);
        else
            this.isBattingRightHanded = true;
    }

    public long getTeamId() {
        return teamId;
    }

    public long getBackendReference() {
        return backendReference;
    }

}
