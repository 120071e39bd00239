/*
 * Note holding free text on top of the CENote base. It is filled from engine JSON under
 * "CENote.freeText", from a {"text": ...} object via fromJson, or left unset by the no-argument
 * constructor. toJson nests the text under "text_note" inside the base note's JSON.
 */
package nz.co.dalrelin.android.crichq.engine.stats.gamestats;

import android.content.Context;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class CEFreeTextNote extends CENote {

    private static final String JKEY_TEXT_NOTE = "text_note";
    private static final String JKEY_TEXT = "text";

    private String freeText;

    public CEFreeTextNote() {
    }

    public CEFreeTextNote(@NotNull JSONObject jObj) {
        super(jObj);
        freeText = jObj.optString("CENote.freeText");
    }

    @Override
    public String getNoteString() {
        return freeText;
    }

    // Append the over/ball string to the text note string
    @Override
    public @NotNull String getScorecardNoteString() {
        // The context comes from the AppManager singleton so the localized connector can be read;
        // with text "Rain delay", a connector " at " and over string "12.3", the result is "Rain
        // delay at 12.3".
        Context context = AppManager.getInstance().getApplicationContext();

        return
                freeText
                + context.getResources().getString(R.string.add_note_preposition_at)
                + this.getOverDisplayString();
    }

    /**
     * Expects the inner object stored under text_note, not the whole note; getString throws
     * JSONException when "text" is absent.
     */
    public void fromJson(JSONObject noteJson) throws JSONException {
        freeText = noteJson.getString(JKEY_TEXT);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // call super to extract base class fields
        var notJson = super.toJson();
        // add specific class extensions to super
        var textNoteJson = new JSONObject();
        textNoteJson.put(JKEY_TEXT,this.freeText);
        notJson.put(JKEY_TEXT_NOTE,textNoteJson);

        return notJson;
    }
}
