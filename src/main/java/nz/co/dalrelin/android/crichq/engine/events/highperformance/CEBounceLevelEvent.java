/*
 * Records a bounce level chosen from CEBounceLevelType. The level is stored as one integer column,
 * and toJSON adds its getValue() to the base event JSON under a class-prefixed key.
 */
package nz.co.dalrelin.android.crichq.engine.events.highperformance;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.events.CEEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class CEBounceLevelEvent extends CEEvent {
    private static final String BOUNCE_LEVEL_EVENT_TYPE_JSON_KEY = "CEBounceLevelEvent.bounceLevelType";

    private static final String BOUNCE_LEVEL_CLASS_JSON_KEY = "CEBounceLevelEvent";

    /**
     * ORMLite's ENUM_INTEGER stores the enum ordinal, so reordering CEBounceLevelType constants
     * changes what saved rows mean.
     */
    @DatabaseField( dataType = DataType.ENUM_INTEGER )
    private CEConstants.CEBounceLevelType bounceLevelType;

    public CEBounceLevelEvent() {
    }

    public CEBounceLevelEvent( CEConstants.CEBounceLevelType bounceLevelType ) {
        this.bounceLevelType = bounceLevelType;
    }

    @Override
    public CEConstants.CEEventType getEventType() {
        return CEConstants.CEEventType.CE_EVENT_TYPE_BOUNCE_LEVEL;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        // bounceLevelType must be set before this runs. The no-arg constructor, which ORMLite
        // uses, leaves it null until the column is loaded.
        JSONObject bounceLevelEventJson = super.toJSON();
        bounceLevelEventJson.put( BOUNCE_LEVEL_EVENT_TYPE_JSON_KEY, bounceLevelType.getValue() );
        return bounceLevelEventJson;
    }
}
