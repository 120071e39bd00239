/*
 * Records a power play added to an innings: its innings id, start and end overs, and type. The
 * fields are stored as ORMLite columns, with the type kept as its enum integer. toJSON adds them
 * to the JSON built by the base event under keys prefixed with the class name. The setters let a
 * screen change an instance after it is built and before it is given to the engine.
 */
package nz.co.dalrelin.android.crichq.match.actions.powerplay;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.events.CEEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class CEAddPowerPlayEvent extends CEEvent {

	private static final String CLASS_JSON_KEY = "CEAddPowerPlayEvent";
	private static final String INNINGS_ID_JSON_KEY = "CEAddPowerPlayEvent.inningsId";
	private static final String START_OVER_JSON_KEY = "CEAddPowerPlayEvent.startOver";
	private static final String END_OVER_JSON_KEY = "CEAddPowerPlayEvent.endOver";
	private static final String TYPE_JSON_KEY = "CEAddPowerPlayEvent.type";

	@DatabaseField
	private int inningsId;

	@DatabaseField
	private int startOver;

	@DatabaseField
	private int endOver;

	@DatabaseField(dataType = DataType.ENUM_INTEGER)
	private CEConstants.CEPowerPlayType type;

	/**
	 * ORMLite needs a no-argument constructor to create instances when it loads rows.
	 */
	private CEAddPowerPlayEvent() {}

	/**
	 * The parameters run end over, innings id, start over and type, which is not the field order,
	 * so callers must pass them in this order.
	 */
	public CEAddPowerPlayEvent(int endOver, int inningsId, int startOver, CEConstants.CEPowerPlayType type) {
		this.startOver = startOver;
		this.endOver = endOver;
		this.type = type;
		this.inningsId = inningsId;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jObj = super.toJSON();

		jObj.put(END_OVER_JSON_KEY, endOver);
		jObj.put(INNINGS_ID_JSON_KEY, inningsId);
		jObj.put(START_OVER_JSON_KEY, startOver);
		// The type is written as its numeric value from getValue(), not as its name.
		jObj.put(TYPE_JSON_KEY, type.getValue());

		return jObj;
	}

	@Override
	public CEConstants.CEEventType getEventType() {
		return CEConstants.CEEventType.CE_EVENT_TYPE_ADD_POWER_PLAY;
	}

	public void setStartOver(int startOver) {
		this.startOver = startOver;
	}

	public void setEndOver(int endOver) {
		this.endOver = endOver;
	}

	public void setType(CEConstants.CEPowerPlayType type) {
		this.type = type;
	}
}
