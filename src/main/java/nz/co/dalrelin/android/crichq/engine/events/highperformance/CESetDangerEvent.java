/*
 * Records a danger setting as a CESetDangerType. It is persisted as an integer column, and toJSON
 * adds its getValue() to the base event JSON under a class-prefixed key.
 */
package nz.co.dalrelin.android.crichq.engine.events.highperformance;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.events.CEEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class CESetDangerEvent extends CEEvent {
    private static final String SET_DANGER_TYPE_JSON_KEY = "CESetDangerEvent.type";

    private static final String SET_DANGER_CLASS_JSON_KEY = "CESetDangerEvent";

    /**
     * ENUM_INTEGER keeps the ordinal, so the enum's constant order is part of the stored format.
     */
    @DatabaseField( dataType = DataType.ENUM_INTEGER )
    private CEConstants.CESetDangerType dangerType;

    public CESetDangerEvent() {
    }

    public CESetDangerEvent( CEConstants.CESetDangerType dangerType ) {
        this.dangerType = dangerType;
    }

    @Override
    public CEConstants.CEEventType getEventType() {
        return CEConstants.CEEventType.CE_EVENT_TYPE_SET_DANGER;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        // dangerType must be non-null. The no-arg constructor leaves it null until ORMLite loads
        // it.
        JSONObject setDangerEventJson = super.toJSON();
        setDangerEventJson.put( SET_DANGER_TYPE_JSON_KEY, ( dangerType.getValue() ) );
        return setDangerEventJson;
    }
}
