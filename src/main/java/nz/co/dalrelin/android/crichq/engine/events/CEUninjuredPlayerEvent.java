/*
 * An uninjured-player event holding a single player engine id, persisted as a database column and
 * appended to the inherited JSON under a class-prefixed key.
 */
package nz.co.dalrelin.android.crichq.engine.events;

import com.j256.ormlite.field.DatabaseField;

import nz.co.dalrelin.android.crichq.engine.CEConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class CEUninjuredPlayerEvent extends CEEvent{

    @DatabaseField
    private int playerEngineId;

    private static final String UNINJURED_PLAYER_CLASS_JSON_KEY = "CEUninjuredPlayerEvent";

    private static final String UNINJURED_PLAYER_PLAYER_ENGINE_ID_JSON_KEY = UNINJURED_PLAYER_CLASS_JSON_KEY + ".playerEngineId";

    /**
     * The no-argument constructor leaves the id at 0; ORMLite needs such a constructor to build
     * objects from rows.
     */
    public CEUninjuredPlayerEvent() {
        super();
    }

    public CEUninjuredPlayerEvent(int playerEngineId) {
        super();
        this.playerEngineId = playerEngineId;
    }

    @Override
    public CEConstants.CEEventType getEventType() {
        return CEConstants.CEEventType.CE_EVENT_TYPE_UNINJURED_PLAYER;
    }

    @Override
    public JSONObject toJSON() throws JSONException{

        JSONObject eventJson = super.toJSON();

        eventJson.put(UNINJURED_PLAYER_PLAYER_ENGINE_ID_JSON_KEY, playerEngineId);

        return eventJson;
    }

}
