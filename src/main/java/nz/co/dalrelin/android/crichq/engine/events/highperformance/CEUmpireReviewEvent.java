/*
 * Records an umpire review event with one flag. Since the class has only the implicit no-arg
 * constructor, the flag is set after construction through setPostAction; it defaults to false and
 * is both persisted and added to the base event's JSON.
 */
package nz.co.dalrelin.android.crichq.engine.events.highperformance;

import com.j256.ormlite.field.DatabaseField;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.events.CEEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class CEUmpireReviewEvent extends CEEvent {
	private static final String CLASS_JSON_KEY = "CEUmpireReviewEvent";
	private static final String IS_POST_ACTION_JSON_KEY = CLASS_JSON_KEY
			+ ".isPostAction";
	@DatabaseField()
	private boolean isPostAction = false;

	@Override
	public CEConstants.CEEventType getEventType() {
		return CEConstants.CEEventType.CE_EVENT_TYPE_UMPIRE_REVIEW;
	}

	public void setPostAction(boolean pAction) {
		isPostAction = pAction;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jObj = super.toJSON();
		// Written as a JSON boolean under "CEUmpireReviewEvent.isPostAction".
		jObj.put(IS_POST_ACTION_JSON_KEY, isPostAction);

		return jObj;
	}

}
