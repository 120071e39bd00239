/*
 * Records a run-in setting with three values: a running flag, the bowler's approach and the wicket
 * keeper's position. Each is stored as an ORMLite column, and toJSON writes all three under
 * class-prefixed keys, with the enums as getValue().
 */
package nz.co.dalrelin.android.crichq.engine.events.highperformance;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.events.CEEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class CESetRunInEvent extends CEEvent {
    private static final String SET_RUN_IN_IS_RUNNING_JSON_KEY = "CESetRunInEvent.isRunning";
    private static final String SET_RUN_IN_BOWLER_APPROACH_JSON_KEY = "CESetRunInEvent.bowlerApproach";
    private static final String SET_RUN_IN_WICKET_KEEPER_POSITION_JSON_KEY = "CESetRunInEvent.wicketKeeperPosition";

    private static final String SET_RUN_IN_CLASS_JSON_KEY = "CESetRunInEvent";

    /**
     * Defaults to false when the no-arg constructor is used.
     */
    @DatabaseField
    private boolean isRunning;

    /**
     * Defaults to the NOT_SET constant, so a no-arg-built event still has a value for toJSON to
     * serialize. Stored as the enum ordinal.
     */
    @DatabaseField( dataType = DataType.ENUM_INTEGER )
    protected CEConstants.CEBowlerApproach bowlerApproach = CEConstants.CEBowlerApproach.CE_BOWLER_APPROACH_NOT_SET;

    /**
     * Same NOT_SET default as bowlerApproach, and also stored by ordinal.
     */
    @DatabaseField( dataType = DataType.ENUM_INTEGER )
    protected CEConstants.CEWicketKeeperPosition wicketKeeperPosition = CEConstants.CEWicketKeeperPosition.CE_WICKET_KEEPER_POSITION_NOT_SET;

    public CESetRunInEvent() {
    }

    /**
     * Passing null for either enum replaces its NOT_SET default, and toJSON then has no value to
     * call getValue on.
     */
    public CESetRunInEvent( boolean isRunning,
                            CEConstants.CEBowlerApproach bowlerApproach,
                            CEConstants.CEWicketKeeperPosition wicketKeeperPosition ) {
        this.isRunning = isRunning;
        this.bowlerApproach = bowlerApproach;
        this.wicketKeeperPosition = wicketKeeperPosition;
    }

    @Override
    public CEConstants.CEEventType getEventType() {
        return CEConstants.CEEventType.CE_EVENT_TYPE_SET_RUN_IN;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        // Adds exactly three keys to the base event JSON, always all three, whatever isRunning is.
        JSONObject runInEventJson = super.toJSON();
        runInEventJson.put( SET_RUN_IN_IS_RUNNING_JSON_KEY, isRunning );
        runInEventJson.put( SET_RUN_IN_BOWLER_APPROACH_JSON_KEY, bowlerApproach.getValue() );
        runInEventJson.put( SET_RUN_IN_WICKET_KEEPER_POSITION_JSON_KEY, wicketKeeperPosition.getValue() );
        return runInEventJson;
    }
}
