/*
 * Records a boundary rope regression as a plain int. It is stored as an ORMLite column and added
 * to the base event JSON under a class-prefixed key.
 */
package nz.co.dalrelin.android.crichq.engine.events.highperformance;

import com.j256.ormlite.field.DatabaseField;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.events.CEEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class CEBoundaryRopeRegressionEvent extends CEEvent {
    private static final String BOUNDARY_ROPE_REGRESSION_EVENT_JSON_KEY = "CEBoundaryRopeRegressionEvent.boundaryRopeRegression";

    private static final String BOUNDARY_ROPE_REGRESSION_CLASS_JSON_KEY = "CEBoundaryRopeRegressionEvent";

    /**
     * Defaults to 0 when built with the no-arg constructor and not loaded from the database.
     */
    @DatabaseField
    private int boundaryRopeRegression;

    public CEBoundaryRopeRegressionEvent() {
    }

    public CEBoundaryRopeRegressionEvent( int boundaryRopeRegression ) {
        this.boundaryRopeRegression = boundaryRopeRegression;
    }

    @Override
    public CEConstants.CEEventType getEventType() {
        return CEConstants.CEEventType.CE_EVENT_TYPE_BOUNDARY_ROPE_REGRESSION;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        // Starts from the base event JSON and adds one key, so the shared event fields keep their
        // place.
        JSONObject boundaryRopeRegressionEventJson = super.toJSON();
        boundaryRopeRegressionEventJson.put( BOUNDARY_ROPE_REGRESSION_EVENT_JSON_KEY, boundaryRopeRegression );
        return boundaryRopeRegressionEventJson;
    }
}
