/*
 * Records a team's review as a persisted event tied to a team engine id. The no-arg constructor
 * lets ORMLite rebuild it from a row, and toJSON extends the base event's JSON with that id under
 * a class-prefixed key.
 */
package nz.co.dalrelin.android.crichq.engine.events.highperformance;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.events.CEEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class CETeamReviewEvent extends CEEvent {
	private static final String CLASS_JSON_KEY = "CETeamReviewEvent";
	/**
	 * Prefixing with the class name gives the key "CETeamReviewEvent.teamEngineId", which keeps it
	 * apart from the base-class keys in the same JSON object.
	 */
	private static final String TEAM_ENGINE_ID_JSON_KEY = CLASS_JSON_KEY
			+ ".teamEngineId";
	@DatabaseField
	private int teamEngineId = 0;
	@DatabaseField(dataType = DataType.ENUM_INTEGER)
	private CEConstants.CEReviewOutcome outcome = CEConstants.CEReviewOutcome.CE_REVIEW_NOT_SET;

	public CETeamReviewEvent() {

	};

	public CETeamReviewEvent(int teamId) {
		teamEngineId = teamId;
	}

	@Override
	public CEConstants.CEEventType getEventType() {
		return CEConstants.CEEventType.CE_EVENT_TYPE_TEAM_REVIEW;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jObj = super.toJSON();
		jObj.put(TEAM_ENGINE_ID_JSON_KEY, teamEngineId);

		return jObj;
	}

}
