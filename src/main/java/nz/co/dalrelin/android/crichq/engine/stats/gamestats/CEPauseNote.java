/*
 * Adds pause details to a match note: the overs lost and a pause type code, both read from JSON.
 * The code is read as a delay type or a break type according to the inherited noteType.
 * getNoteString renders it as text, and toJson writes it back as a server id.
 */
package nz.co.dalrelin.android.crichq.engine.stats.gamestats;

import android.content.Context;

import java.util.Locale;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.engine.CEConstants;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class CEPauseNote extends CENote
{
	/**
	 * Keys here use the "CENote" prefix, giving keys such as "CENote.oversLost".
	 */
	private static final String CLASS_JSON_KEY = "CENote";

	private static final String OVERS_LOST_JSON_KEY = CLASS_JSON_KEY + ".oversLost";
	private static final String PAUSE_TYPE_JSON_KEY = CLASS_JSON_KEY + ".pauseType";

    private static final String JKEY_PAUSE_NOTE = "pause_note";
    private static final String JKEY_TYPE = "type";

    private final double oversLost;
	private final int pauseType;

	public CEPauseNote(@NotNull JSONObject jObj)
	{
		super(jObj);

		// When the key is missing, optDouble yields NaN. NaN is not greater than zero, so no
		// overs-lost text is produced. A missing pause type becomes 0.
		oversLost = jObj.optDouble(OVERS_LOST_JSON_KEY);
		pauseType = jObj.optInt(PAUSE_TYPE_JSON_KEY);
	}

	@Override
	public String getNoteString() {

		Context context = AppManager.getInstance().getApplicationContext();
		String noteTypeText = noteType.getDisplayText();
		String pauseTypeText = "";
		String oversLostText = "";

		// For note types other than delay or break, the pause type text stays empty.
		switch (noteType) {

			case PAUSE_DELAY:
				CEConstants.CEPauseDelayType delayType = CEConstants.CEPauseDelayType.lookup(this.pauseType);
				pauseTypeText = delayType.getDisplayText();
				break;

			case PAUSE_BREAK:
				CEConstants.CEPauseBreakType breakType = CEConstants.CEPauseBreakType.lookup(this.pauseType);
				pauseTypeText = breakType.getDisplayText();
				break;
		}

		// The overs-lost clause is added only for a positive amount, so zero or missing values
		// drop it.
		if (oversLost > 0) {
			oversLostText = String.format(Locale.US, context.getString(R.string.pause_note_overs_lost), oversLost);
		}

		return String.format(Locale.US, context.getString(R.string.pause_note), noteTypeText, pauseTypeText, oversLostText);
	}

	@Override
	public String getScorecardNoteString() {

		Context context = AppManager.getInstance().getApplicationContext();
		// The scorecard form is the plain note text followed by the formatted over display.
		return getNoteString() + String.format(Locale.US, context.getString(R.string.pause_note_scorecard), getOverDisplayString());
	}

    @Override
    public JSONObject toJson() throws JSONException {

        JSONObject noteJson = super.toJson();

        JSONObject pauseNoteJson = new JSONObject();

        // Stays 0 for note types other than break or delay.
        int notePauseType = 0;
        switch (noteType) {

            case PAUSE_BREAK:
                notePauseType = CEConstants.CEPauseBreakType.lookup(pauseType).getServerBackendId();
                break;
            case PAUSE_DELAY:
                notePauseType = CEConstants.CEPauseDelayType.lookup(pauseType).getServerBackendId();
                break;
        }

        pauseNoteJson.put(JKEY_TYPE, notePauseType);

        // Nested as an object holding only the type id under "pause_note", next to the base note
        // fields.
        noteJson.put(JKEY_PAUSE_NOTE, pauseNoteJson);
        return noteJson;
    }
}
