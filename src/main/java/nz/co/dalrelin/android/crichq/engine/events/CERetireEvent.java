/*
 * Retires a batsman in the engine with a given retire type. The batsman's database ID is
 * persisted. toJSON loads the player through the match player DAO, then sends the player's engine
 * ID together with the retire type's value.
 */
package nz.co.dalrelin.android.crichq.engine.events;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class CERetireEvent
        extends CETimeEvent {

    private static final String CLASS_JSON_KEY = "CERetireEvent";
    private static final String RETIRED_BATSMAN_ID_JSON_KEY = "CERetireEvent.retiredBatsmanId";
    private static final String RETIRE_TYPE_JSON_KEY = "CERetireEvent.retireType";
    private static final String MATCH_TIME_CREATED_JSON_KEY = "CERetireEvent.matchTimeCreated";

    @DatabaseField(dataType = DataType.ENUM_INTEGER)
    private CEConstants.CERetireType retireType;

    @DatabaseField
    private long outBatsmanId;

    /**
     * No constructor shown sets this field. The first toJSON call on any instance therefore does
     * the DAO lookup and caches the result here.
     */
    @Nullable
    private MatchPlayer outBatsman;

    public CERetireEvent() {

    }

    public CERetireEvent(CEConstants.CERetireType retireType, long outBatsmanId) {
        this.outBatsmanId = outBatsmanId;
        this.retireType = retireType;
    }

    @Override
    public JSONObject toJSON() throws JSONException {

        JSONObject jsonObj = super.toJSON();

        // Needs retireType to be non-null; the no-argument constructor leaves it null until the
        // ORM fills the column.
        jsonObj.put(RETIRE_TYPE_JSON_KEY, retireType.getValue());

        if (outBatsman == null) {
            outBatsman = DatabaseOrmManager.getInstance().getMatchPlayerDao()
                    .queryForId(Long.valueOf(outBatsmanId));
        }

        int outBatsmanEngineId = outBatsman.getEngineId();
        jsonObj.put(RETIRED_BATSMAN_ID_JSON_KEY, outBatsmanEngineId);
        return jsonObj;
    }

    @Override
    public CEConstants.CEEventType getEventType() {
        return CEConstants.CEEventType.CE_EVENT_TYPE_RETIRE;
    }

}
