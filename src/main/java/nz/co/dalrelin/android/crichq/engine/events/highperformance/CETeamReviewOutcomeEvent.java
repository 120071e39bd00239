/*
 * Records the outcome of a team review as an event. The outcome enum is stored in the database by
 * ordinal and written to JSON through its getValue code.
 */
package nz.co.dalrelin.android.crichq.engine.events.highperformance;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.events.CEEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class CETeamReviewOutcomeEvent extends CEEvent {
	private static final String CLASS_JSON_KEY = "CETeamReviewOutcomeEvent";
	private static final String OUTCOME_JSON_KEY = CLASS_JSON_KEY + ".outcome";

	@DatabaseField(dataType = DataType.ENUM_INTEGER)
	private CEConstants.CEReviewOutcome outcome;

	public CETeamReviewOutcomeEvent() {

	};

	public CETeamReviewOutcomeEvent(CEConstants.CEReviewOutcome outcome) {
		this.outcome = outcome;
	}

	@Override
	public CEConstants.CEEventType getEventType() {
		return CEConstants.CEEventType.CE_EVENT_TYPE_TEAM_REVIEW_OUTCOME;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jObj = super.toJSON();
		// The outcome must be set before this call: the no-arg constructor alone leaves it null,
		// and calling getValue on it would then throw a NullPointerException.
		jObj.put(OUTCOME_JSON_KEY, outcome.getValue());

		return jObj;
	}

}
