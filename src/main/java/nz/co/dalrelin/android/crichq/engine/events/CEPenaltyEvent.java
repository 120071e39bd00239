/*
 * Records a penalty as an engine event. It holds the penalty type's integer code and the point
 * count, persists both, and writes them to JSON after the base fields.
 */
package nz.co.dalrelin.android.crichq.engine.events;

import com.j256.ormlite.field.DatabaseField;

import nz.co.dalrelin.android.crichq.engine.CEConstants;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event recording penalty points of a given penalty type.
 */
public class CEPenaltyEvent
        extends CEEvent {

    private static final String CLASS_JSON_KEY = "CEPenaltyEvent";

    private static final String PENALTY_TYPE_JSON_KEY = "CEPenaltyEvent.penaltyType";
    private static final String POINTS_JSON_KEY = "CEPenaltyEvent.points";
    private static final String MATCH_TIME_CREATED_JSON_KEY = "CEPenaltyEvent.matchTimeCreated";

    @DatabaseField
    private int penaltyType;

    /**
     * Number of penalty points, written under the points key unchanged.
     */
    @DatabaseField
    private int penaltyPoints;

    public CEPenaltyEvent() {

    }

    public CEPenaltyEvent(int penaltyPoints, @NotNull CEConstants.CEPenaltyType penalty) {
        // Only the integer code from getType is kept, so the enum itself is not stored.
        this.penaltyType = penalty.getType();

        this.penaltyPoints = penaltyPoints;
    }

    @Override
    public JSONObject toJSON() throws JSONException {

        JSONObject jsonObj = super.toJSON();

        jsonObj.put(PENALTY_TYPE_JSON_KEY, penaltyType);

        jsonObj.put(POINTS_JSON_KEY, penaltyPoints);

        // The match-time key is always sent as 0, since this event holds no time value.
        jsonObj.put(MATCH_TIME_CREATED_JSON_KEY, 0);

        return jsonObj;
    }

    @NotNull
    @Override
    public CEConstants.CEEventType getEventType() {
        return CEConstants.CEEventType.CE_EVENT_TYPE_PENALTY;
    }

}
