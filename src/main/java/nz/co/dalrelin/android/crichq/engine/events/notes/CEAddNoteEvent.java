/*
 * Records a note attached to a point in an innings, located by over index, action index within the
 * over and legal-delivery index, together with a note type and free text. It extends CETimeEvent,
 * and all six values are persisted and appended to the inherited JSON under keys prefixed
 * "CEAddNoteEvent.".
 */
package nz.co.dalrelin.android.crichq.engine.events.notes;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.enums.NoteType;
import nz.co.dalrelin.android.crichq.engine.events.CETimeEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class CEAddNoteEvent extends CETimeEvent {
	/**
	 * With this explicit column name, overLegalDeliveryIndex is stored in the column
	 * "legalDeliveryIndex" while the JSON key keeps the longer field name, so renaming the field
	 * does not move the column.
	 */
	private static final String DBCOL_OVER_LEGAL_DELIVERY_INDEX = "legalDeliveryIndex";
	private static final String CLASS_JSON_KEY = "CEAddNoteEvent";
	private static final String TYPE_JSON_KEY = CLASS_JSON_KEY + ".type";
	private static final String OVER_INDEX_JSON_KEY = CLASS_JSON_KEY
			+ ".overIndex";
	private static final String OVER_ACTION_INDEX_JSON_KEY = CLASS_JSON_KEY
			+ ".overActionIndex";
	private static final String OVER_LEGAL_DELIVERY_INDEX_JSON_KEY = CLASS_JSON_KEY
			+ ".overLegalDeliveryIndex";
	private static final String NOTES_JSON_KEY = CLASS_JSON_KEY + ".notes";
	private static final String INNINGS_ID_JSON_KEY = CLASS_JSON_KEY
			+ ".inningsId";

	@DatabaseField(dataType = DataType.ENUM_INTEGER)
	private NoteType type;
	@DatabaseField
	private int overIndex = 0;
	@DatabaseField
	private int overActionIndex = 0;
	@DatabaseField(columnName = DBCOL_OVER_LEGAL_DELIVERY_INDEX)
	private int overLegalDeliveryIndex = 0;
	@DatabaseField
	private String noteContent;

	@DatabaseField
	private int inningsId = 0;

	public CEAddNoteEvent() {

	};

	/**
	 * Parameter order differs from field order: inningsId comes before content, and the pause-note
	 * subclass passes its arguments in this same order.
	 */
	public CEAddNoteEvent(NoteType type, int overIndex, int overActionIndex,
			int overLegalDeliveryIndex, int inningsId, String content) {

		this.type = type;
		this.overIndex = overIndex;
		this.overActionIndex = overActionIndex;
		this.overLegalDeliveryIndex = overLegalDeliveryIndex;
		this.noteContent = content;
		this.inningsId = inningsId;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jObj = super.toJSON();
		jObj.put(INNINGS_ID_JSON_KEY, inningsId);
		jObj.put(OVER_LEGAL_DELIVERY_INDEX_JSON_KEY,
				overLegalDeliveryIndex);
		jObj.put(NOTES_JSON_KEY, noteContent);
		jObj.put(OVER_INDEX_JSON_KEY, overIndex);
		jObj.put(OVER_ACTION_INDEX_JSON_KEY, overActionIndex);
		// type is dereferenced last, so a null type throws only after the other keys have been
		// put.
		jObj.put(TYPE_JSON_KEY, type.getValue());

		return jObj;
	}

	@Override
	public CEConstants.CEEventType getEventType() {
		return CEConstants.CEEventType.CE_EVENT_TYPE_ADD_NOTE;
	}

}
