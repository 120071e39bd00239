/*
 * Records a toss result: the winning team's engine id and the winner's CETossChoice. Both are
 * ORMLite columns, and toJSON adds them to the base event JSON under class-prefixed keys.
 */
package nz.co.dalrelin.android.crichq.engine.events.highperformance;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.events.CEEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class CESetTossEvent extends CEEvent {
    private static final String SET_TOSS_EVENT_WINNER_JSON_KEY = "CESetTossEvent.winnerTeamEngineId";
    private static final String SET_TOSS_EVENT_CHOICE_JSON_KEY = "CESetTossEvent.choice";

    private static final String SET_TOSS_EVENT_CLASS_JSON_KEY = "CESetTossEvent";

    /**
     * Defaults to 0 when built with the no-arg constructor. Note that the JSON key name says
     * winnerTeamEngineId.
     */
    @DatabaseField
    private int winningTeamEngineId;

    /**
     * Stored by ordinal through ENUM_INTEGER, so CETossChoice constants must keep their order.
     */
    @DatabaseField( dataType = DataType.ENUM_INTEGER )
    private CEConstants.CETossChoice tossChoice;

    public CESetTossEvent() {
    }

    public CESetTossEvent( int winningTeamEngineId, CEConstants.CETossChoice tossChoice ) {
        this.winningTeamEngineId = winningTeamEngineId;
        this.tossChoice = tossChoice;
    }

    @Override
    public CEConstants.CEEventType getEventType() {
        return CEConstants.CEEventType.CE_EVENT_TYPE_SET_TOSS;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        // tossChoice must be non-null, since getValue is called on it directly.
        // winningTeamEngineId is written as is, including 0.
        JSONObject setTossEventJson = super.toJSON();
        setTossEventJson.put( SET_TOSS_EVENT_WINNER_JSON_KEY, winningTeamEngineId );
        setTossEventJson.put( SET_TOSS_EVENT_CHOICE_JSON_KEY, tossChoice.getValue() );
        return setTossEventJson;
    }
}
