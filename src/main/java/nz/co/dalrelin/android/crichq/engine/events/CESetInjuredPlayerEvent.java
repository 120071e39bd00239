/*
 * Marks a player as injured in the engine. It stores the player's engine ID and a details string
 * and writes both after the base event fields. The ID is used as given, with no player lookup.
 */
package nz.co.dalrelin.android.crichq.engine.events;

import com.j256.ormlite.field.DatabaseField;

import nz.co.dalrelin.android.crichq.engine.CEConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event class marking a player in the game
 * as injured, with details.
 *
 */
public class CESetInjuredPlayerEvent
        extends CEEvent {
    private static final String SET_INJURED_PLAYER_CLASS_JSON_KEY = "CESetInjuredPlayerEvent";
    private static final String SET_INJURED_PLAYER_PLAYER_ENGINE_ID_JSON_KEY =
            "CESetInjuredPlayerEvent.playerEngineId";
    private static final String SET_INJURED_PLAYER_DETAILS_JSON_KEY =
            "CESetInjuredPlayerEvent.details";

    @DatabaseField
    private int playerEngineId;

    /**
     * Persisted as a column and passed to JSONObject.put unchanged. With a null value, put removes
     * the key, so the details key is then absent.
     */
    @DatabaseField
    private String details;

    public CESetInjuredPlayerEvent() {

    }

    public CESetInjuredPlayerEvent(int playerEngineId, String details) {
        this.playerEngineId = playerEngineId;
        this.details = details;
    }

    @Override
    public CEConstants.CEEventType getEventType() {
        return CEConstants.CEEventType.CE_EVENT_TYPE_SET_INJURED_PLAYER;
    }

    @Override
    public JSONObject toJSON() throws JSONException {

        JSONObject eventJson = super.toJSON();
        eventJson.put(SET_INJURED_PLAYER_PLAYER_ENGINE_ID_JSON_KEY, this.playerEngineId);
        eventJson.put(SET_INJURED_PLAYER_DETAILS_JSON_KEY, this.details);
        return eventJson;
    }
}
