/*
 * Records field aggression as a CEFieldAggressionType. The value is persisted as an integer
 * column, and toJSON adds its getValue() to the base event JSON under a class-prefixed key.
 */
package nz.co.dalrelin.android.crichq.engine.events.highperformance;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.events.CEEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class CEFieldAggressionEvent extends CEEvent {
    private static final String FIELD_AGGRESSION_EVENT_TYPE_JSON_KEY = "CEFieldAggressionEvent.fieldAggressionType";

    private static final String FIELD_AGGRESSION_CLASS_JSON_KEY = "CEFieldAggressionEvent";

    /**
     * ENUM_INTEGER stores the ordinal, so the order of the enum's constants must not change once
     * rows exist.
     */
    @DatabaseField( dataType = DataType.ENUM_INTEGER )
    private CEConstants.CEFieldAggressionType fieldAggressionType;

    public CEFieldAggressionEvent() {
    }

    public CEFieldAggressionEvent( CEConstants.CEFieldAggressionType fieldAggressionType ) {
        this.fieldAggressionType = fieldAggressionType;
    }

    @Override
    public CEConstants.CEEventType getEventType() {
        return CEConstants.CEEventType.CE_EVENT_TYPE_FIELD_AGGRESSION;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        // fieldAggressionType must be non-null here. It is null after the no-arg constructor until
        // ORMLite fills it.
        JSONObject fieldAggressionEventJson = super.toJSON();
        fieldAggressionEventJson.put( FIELD_AGGRESSION_EVENT_TYPE_JSON_KEY, fieldAggressionType.getValue() );
        return fieldAggressionEventJson;
    }
}
