/*
 * Records the player of the match by engine id. The id is stored as an ORMLite column and added to
 * the base event JSON under a class-prefixed key.
 */
package nz.co.dalrelin.android.crichq.engine.events.highperformance;

import com.j256.ormlite.field.DatabaseField;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.events.CEEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class CEPlayerOfTheMatchEvent extends CEEvent {

    private static final String PLAYER_OF_THE_MATCH_PLAYER_ENGINE_ID_JSON_KEY = "CEPlayerOfTheMatchEvent.playerEngineId";

    private static final String PLAYER_OF_THE_MATCH_CLASS_JSON_KEY = "CEPlayerOfTheMatchEvent";

    /**
     * -1 is the value when no player was given, such as after the no-arg constructor. toJSON
     * writes it as is.
     */
    @DatabaseField
    private int playerEngineId = -1;

    public CEPlayerOfTheMatchEvent() {
    }

    public CEPlayerOfTheMatchEvent( int playerEngineId ) {
        this.playerEngineId = playerEngineId;
    }

    @Override
    public CEConstants.CEEventType getEventType() {
        return CEConstants.CEEventType.CE_EVENT_TYPE_PLAYER_OF_THE_MATCH;
    }

    @Override
    public JSONObject toJSON() throws JSONException {

        // Unlike the enum-based events, this cannot fail on a missing value, because an int is
        // always present.
        JSONObject playerOfTheMatchEventJson = super.toJSON();
        playerOfTheMatchEventJson.put( PLAYER_OF_THE_MATCH_PLAYER_ENGINE_ID_JSON_KEY, playerEngineId );

        return playerOfTheMatchEventJson;
    }
}
