/*
 * Records the end of a match as an engine event that carries a result category ID. The ID is
 * stored in its own column and added to the base event JSON under its own key.
 */
package nz.co.dalrelin.android.crichq.engine.events;

import com.j256.ormlite.field.DatabaseField;

import nz.co.dalrelin.android.crichq.engine.CEConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class CEEndMatchEvent
        extends CEEvent {

    private static final String CATEGORY_JSON_KEY = "CEEndMatchEvent.category";
    public static final String DBCOL_CATEGORY_ID = "endMatchResultDbId";

    /**
     * Persisted in the endMatchResultDbId column. It stays 0 unless the int constructor or an ORM
     * load sets it.
     */
    @DatabaseField(columnName = DBCOL_CATEGORY_ID)
    private int matchResultCategoryId;

    public CEEndMatchEvent() {

    }

    public CEEndMatchEvent(int resultId) {
        this.matchResultCategoryId = resultId;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObj = super.toJSON();
        jsonObj.put(CATEGORY_JSON_KEY, matchResultCategoryId);
        return jsonObj;
    }

    @Override
    public CEConstants.CEEventType getEventType() {
        return CEConstants.CEEventType.CE_EVENT_TYPE_END_MATCH;
    }

}
