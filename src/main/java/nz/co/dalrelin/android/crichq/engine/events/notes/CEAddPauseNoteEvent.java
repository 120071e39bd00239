/*
 * Extends the note event with a pause type and a count of overs lost, both plain ints persisted
 * alongside the inherited note columns. The constructor hands the shared note fields to
 * CEAddNoteEvent and keeps the two extra values. toJSON then adds them after the parent's keys, so
 * the JSON holds both "CEAddNoteEvent." and "CEAddPauseNoteEvent." entries.
 */
package nz.co.dalrelin.android.crichq.engine.events.notes;

import com.j256.ormlite.field.DatabaseField;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.enums.NoteType;

import org.json.JSONException;
import org.json.JSONObject;

public class CEAddPauseNoteEvent  extends CEAddNoteEvent
{	
	private static final String CLASS_JSON_KEY 				= "CEAddPauseNoteEvent";
	private static final String OVERS_LOST_JSON_KEY			= CLASS_JSON_KEY+".oversLost";
	private static final String PAUSE_JSON_KEY				= CLASS_JSON_KEY+".pauseType";
	private static final String TIME_ENDED_JSON_KEY			= CLASS_JSON_KEY+".timeEnded";
	
	@DatabaseField
	private int pauseType;
	@DatabaseField
	private int oversLost;
	
	public CEAddPauseNoteEvent()
	{
		super();
	}
	
	public CEAddPauseNoteEvent(NoteType type, int pauseType, int overIndex, int overActionIndex, int overLegalDeliveryIndex, int inningsId, int oversLost, String content)
	{
		// Arguments are reordered here to match the parent's signature, where inningsId precedes
		// content and pauseType and oversLost are left out.
		super(type,overIndex,overActionIndex,overLegalDeliveryIndex, inningsId, content);
		this.pauseType = pauseType; 
		this.oversLost = oversLost;
	}
	
	@Override
	public JSONObject toJSON() throws JSONException
	{
		JSONObject jObj = super.toJSON();
		
		jObj.put(OVERS_LOST_JSON_KEY, oversLost);
		jObj.put(PAUSE_JSON_KEY, pauseType);
		return jObj;
	}
	
	@Override
	public CEConstants.CEEventType getEventType() {
		return CEConstants.CEEventType.CE_EVENT_TYPE_ADD_PAUSE_NOTE;
	}
}
