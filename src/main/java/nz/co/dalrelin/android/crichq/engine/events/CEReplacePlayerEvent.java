/*
 * Swaps one player for another in the engine. It keeps both players' engine IDs as columns and
 * adds them to the base event JSON. No player lookup happens here; the IDs passed in are sent as
 * given.
 */
package nz.co.dalrelin.android.crichq.engine.events;

import com.j256.ormlite.field.DatabaseField;

import nz.co.dalrelin.android.crichq.engine.CEConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event class corresponding to one player
 * being replaced by another in the game.
 *
 */
public class CEReplacePlayerEvent
        extends CEEvent {
    private static final String CLASS_JSON_KEY = "CEReplacePlayerEvent";
    private static final String OLD_PLAYER_ID_JSON_KEY = "CEReplacePlayerEvent.oldPlayerId";
    private static final String NEW_PLAYER_ID_JSON_KEY = "CEReplacePlayerEvent.newPlayerId";

    @DatabaseField
    private int oldPlayerEngineId;

    @DatabaseField
    private int newPlayerEngineId;

    public CEReplacePlayerEvent() {

    }

    /**
     * Both arguments are engine IDs, not database IDs. No check is made that they differ or that
     * they exist.
     */
    public CEReplacePlayerEvent(int oldPlayerEngineId, int newPlayerEngineId) {
        this.oldPlayerEngineId = oldPlayerEngineId;
        this.newPlayerEngineId = newPlayerEngineId;
    }

    @Override
    public CEConstants.CEEventType getEventType() {
        return CEConstants.CEEventType.CE_EVENT_TYPE_REPLACE_PLAYER;
    }

    @Override
    public JSONObject toJSON() throws JSONException {

        JSONObject eventJson = super.toJSON();
        eventJson.put(OLD_PLAYER_ID_JSON_KEY, this.oldPlayerEngineId);
        eventJson.put(NEW_PLAYER_ID_JSON_KEY, this.newPlayerEngineId);
        return eventJson;
    }
}
