/*
 * Records outfield speed as a CEOutfieldSpeedType. The value is kept in an ORMLite integer column,
 * and toJSON adds its getValue() to the base event JSON under a class-prefixed key.
 */
package nz.co.dalrelin.android.crichq.engine.events.highperformance;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.events.CEEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class CEOutfieldSpeedEvent extends CEEvent {
    private static final String OUTFIELD_SPEED_EVENT_TYPE_JSON_KEY = "CEOutfieldSpeedEvent.outfieldSpeedType";

    private static final String OUTFIELD_SPEED_CLASS_JSON_KEY = "CEOutfieldSpeedEvent";

    /**
     * Saved as the enum ordinal by ENUM_INTEGER, so inserting a constant mid-enum shifts stored
     * values.
     */
    @DatabaseField( dataType = DataType.ENUM_INTEGER )
    private CEConstants.CEOutfieldSpeedType outfieldSpeedType;

    public CEOutfieldSpeedEvent() {
    }

    public CEOutfieldSpeedEvent( CEConstants.CEOutfieldSpeedType outfieldSpeedType ) {
        this.outfieldSpeedType = outfieldSpeedType;
    }

    @Override
    public CEConstants.CEEventType getEventType() {
        return CEConstants.CEEventType.CE_EVENT_TYPE_OUTFIELD_SPEED;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        // outfieldSpeedType must be set before this runs, since getValue is called on it directly.
        JSONObject outfieldSpeedEventJson = super.toJSON();
        outfieldSpeedEventJson.put( OUTFIELD_SPEED_EVENT_TYPE_JSON_KEY, outfieldSpeedType.getValue() );
        return outfieldSpeedEventJson;
    }
}
