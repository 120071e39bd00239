/*
 * Records a turn-level setting as an event. The type is persisted by enum ordinal, while toJSON
 * adds the code returned by getValue to the base event's JSON.
 */
package nz.co.dalrelin.android.crichq.engine.events.highperformance;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.events.CEEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class CETurnLevelEvent extends CEEvent {
    private static final String TURN_LEVEL_CLASS_JSON_KEY = "CETurnLevelEvent";
    /**
     * Resolves to "CETurnLevelEvent.turnLevelType", so the value sits beside the base keys without
     * clashing with them.
     */
    private static final String TURN_LEVEL_EVENT_TYPE_JSON_KEY = TURN_LEVEL_CLASS_JSON_KEY+".turnLevelType";
    @DatabaseField(dataType = DataType.ENUM_INTEGER)
    private CEConstants.CETurnLevelType turnLevelType;

    public CETurnLevelEvent() {

    };

    public CETurnLevelEvent(CEConstants.CETurnLevelType type) {
        turnLevelType = type;
    }

    @Override
    public CEConstants.CEEventType getEventType() {
        return CEConstants.CEEventType.CE_EVENT_TYPE_TURN_LEVEL;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject jObj = super.toJSON();
        // Throws a NullPointerException if turnLevelType was never set, because the no-arg
        // constructor leaves it null until a database row fills it.
        jObj.put(TURN_LEVEL_EVENT_TYPE_JSON_KEY, turnLevelType.getValue());
        return jObj;
    }
}
