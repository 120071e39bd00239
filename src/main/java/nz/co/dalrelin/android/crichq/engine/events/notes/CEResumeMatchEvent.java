/*
 * Records a match resuming as a time event carrying an over count passed to the constructor, which
 * is persisted as overSkipped and written to JSON.
 */
package nz.co.dalrelin.android.crichq.engine.events.notes;

import com.j256.ormlite.field.DatabaseField;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.events.CETimeEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class CEResumeMatchEvent extends CETimeEvent {

	private static final String CLASS_JSON_KEY = "CEResumeMatchEvent"; //$NON-NLS-1$
	/**
	 * overSkipped is serialized under "CEResumeMatchEvent.overIndex", so readers of the JSON must
	 * look for that key rather than one named after the field.
	 */
	private static final String OVER_LOST_JSON_KEY = CLASS_JSON_KEY
			+ ".overIndex"; //$NON-NLS-1$
	@DatabaseField
	private int overSkipped;

	public CEResumeMatchEvent() {
		super();
	}

	public CEResumeMatchEvent(int overPause) {
		this.overSkipped = overPause;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jObj = super.toJSON();

		jObj.put(OVER_LOST_JSON_KEY, overSkipped);

		return jObj;
	}

	@Override
	public CEConstants.CEEventType getEventType() {
		return CEConstants.CEEventType.CE_EVENT_TYPE_RESUME_MATCH;
	}
}
