/*
 * Records the removal of a power play as a time-based engine event, identified by a power play id
 * and an innings id. Both ids are ORMLite columns, and toJSON adds them to the base class's JSON
 * under class-prefixed keys. The event type is fixed to the remove-power-play value.
 */
package nz.co.dalrelin.android.crichq.match.actions.powerplay;

import com.j256.ormlite.field.DatabaseField;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.events.CETimeEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class CERemovePowerPlayEvent extends CETimeEvent {

	private static final String CLASS_JSON_KEY = "CERemovePowerPlayEvent";
	private static final String POWER_PLAY_ID_JSON_KEY = "CERemovePowerPlayEvent.powerPlayId";
	private static final String INNINGS_ID_JSON_KEY = "CERemovePowerPlayEvent.inningsId";

	@DatabaseField
	private int powerPlayId;

	@DatabaseField
	private int inningsId;

	/**
	 * ORMLite needs a no-argument constructor to create instances when it loads rows.
	 */
	private CERemovePowerPlayEvent() {}

	public CERemovePowerPlayEvent(int powerPlayId, int inningsId) {
		this.powerPlayId = powerPlayId;
		this.inningsId = inningsId;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jObj = super.toJSON();

		jObj.put(INNINGS_ID_JSON_KEY, inningsId);
		jObj.put(POWER_PLAY_ID_JSON_KEY, powerPlayId);

		return jObj;
	}

	@Override
	public CEConstants.CEEventType getEventType() {
		return CEConstants.CEEventType.CE_EVENT_TYPE_REMOVE_POWER_PLAY;
	}

}
