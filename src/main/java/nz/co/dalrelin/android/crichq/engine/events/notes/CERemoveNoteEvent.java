/*
 * Records the removal of a note as a time event naming the note by id, along with its innings id.
 * Both ids default to 0 and are persisted and written into the inherited JSON.
 */
package nz.co.dalrelin.android.crichq.engine.events.notes;

import com.j256.ormlite.field.DatabaseField;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.events.CETimeEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class CERemoveNoteEvent extends CETimeEvent {

	private static final String CLASS_JSON_KEY = "CERemoveNoteEvent";
	private static final String NOTE_ID_JSON_KEY = CLASS_JSON_KEY + ".noteId";
	private static final String INNINGS_ID_JSON_KEY = CLASS_JSON_KEY
			+ ".inningsId";

	@DatabaseField
	private int noteId = 0;
	@DatabaseField
	private int inningsId = 0;

	public CERemoveNoteEvent() {
		super();
	}

	/**
	 * Both ids are stored as given, with no check that a matching note exists. For example, noteId
	 * 3 and inningsId 1 serialize as "CERemoveNoteEvent.noteId": 3 and
	 * "CERemoveNoteEvent.inningsId": 1.
	 */
	public CERemoveNoteEvent(int noteId, int inningsId) {
		super();
		this.noteId = noteId;
		this.inningsId = inningsId;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jObj = super.toJSON();

		jObj.put(INNINGS_ID_JSON_KEY, inningsId);
		jObj.put(NOTE_ID_JSON_KEY, noteId);
		return jObj;
	}

	@Override
	public CEConstants.CEEventType getEventType() {
		return CEConstants.CEEventType.CE_EVENT_TYPE_REMOVE_NOTE;
	}
	
}
