/*
 * Represents one scoring note tied to an innings and a position in an over, decoded from the
 * engine's CENote.* JSON keys. One object feeds a scorecard line, a recycled audit-list row, a
 * removal event for deletion and a server payload from toJson. The over position is displayed as
 * over index and legal-delivery index, while the action index only goes to the server.
 */
package nz.co.dalrelin.android.crichq.engine.stats.gamestats;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.engine.enums.NoteType;
import nz.co.dalrelin.android.crichq.engine.events.CETimeEvent;
import nz.co.dalrelin.android.crichq.engine.events.notes.CERemoveNoteEvent;
import nz.co.dalrelin.android.crichq.match.server.Note;
import nz.co.dalrelin.android.crichq.util.helpers.DateHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CENote equivalent with additional methods for drawing/displaying the audit note
 */
public class CENote implements Note, AuditableEngineStats, DeletableGameStat, Serializable {

    /**
     * Public so other code can address the note's free text and type in the same engine JSON; of
     * the two, only TYPE_JSON_KEY is read in this class.
     */
    public static final String FREE_TEXT_JSON_KEY = "CENote.freeText";
    public static final String TYPE_JSON_KEY = "CENote.noteType";
    private static final String CLASS_JSON_KEY = "CENote";
    private static final String NOTE_ID_JSON_KEY = CLASS_JSON_KEY + ".noteId";
    private static final String INNINGS_ID_JSON_KEY = CLASS_JSON_KEY + ".inningsId";
    private static final String OVER_INDEX_JSON_KEY = CLASS_JSON_KEY + ".overIndex";
    private static final String OVER_ACTION_INDEX_JSON_KEY = CLASS_JSON_KEY + ".overActionIndex";
    private static final String OVER_LEGAL_DELIVERY_INDEX_JSON_KEY = CLASS_JSON_KEY + ".overLegalDeliveryIndex";
    /**
     * Server-side field names, used only by toJson.
     */
    private static final String JKEY_TYPE = "type";
    private static final String JKEY_OVER = "over";
    private static final String JKEY_OVER_EVENT_ORDER = "over_event_order";
    private static final String JKEY_OVER_LEGAL_DELIVERY_ORDER = "over_legal_delivery_order";
    private static final String JKEY_TIME_STAMP = "time_stamp";
    private static final String JKEY_PAUSE_NOTE = "pause_note";
    /**
     * Renders over and legal-delivery index, e.g. overIndex 12 and overLegalDeliveryIndex 3 give
     * "12.3".
     */
    private static final String OVER_DISPLAY_FORMAT = "%d.%d";
    protected NoteType noteType;
    protected int overIndex;
    protected int overActionIndex;
    protected int overLegalDeliveryIndex;
    protected int noteId;
    protected int inningsId;
    protected int pauseType;

    /**
     * Missing keys become 0 through optInt; the type code goes through NoteType.lookUp, so what an
     * unknown code yields depends on that method.
     */
    public CENote(@NotNull final JSONObject jObj) {
        this.noteType = NoteType.lookUp(jObj.optInt(TYPE_JSON_KEY));
        this.overIndex = jObj.optInt(OVER_INDEX_JSON_KEY);
        this.overActionIndex = jObj.optInt(OVER_ACTION_INDEX_JSON_KEY);
        this.overLegalDeliveryIndex = jObj.optInt(OVER_LEGAL_DELIVERY_INDEX_JSON_KEY);
        this.noteId = jObj.optInt(NOTE_ID_JSON_KEY);
        this.inningsId = jObj.optInt(INNINGS_ID_JSON_KEY);
    }

    /**
     * Leaves every field at its Java default, including a null noteType, so noteType must be set
     * before getNoteString, getScorecardNoteString, makeAuditView or toJson is called.
     */
    public CENote() {
    }

    public String getNoteString() {
        // Derive the note string from the NoteType enum
        return noteType.getDisplayText();
    }

    @NotNull
    @Override
    public String getScorecardNoteString() {
        // Example: a note at overIndex 5, legal delivery 2 yields its display text, then the
        // localized "at" resource, then "5.2".
        final Context applicationContext = AppManager.getInstance().getApplicationContext();
        String summary = getNoteString();
        summary += applicationContext.getResources().getString(R.string.add_note_preposition_at);
        summary += getOverDisplayString();

        return summary;
    }

    @Nullable
    @Override
    public View makeAuditView(int overIndex, @NotNull LayoutInflater inflater, @NotNull Activity context, @Nullable View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        final View rowView;
        // A null convertView means a new row: inflate it and store its holder as the tag. A
        // recycled row must have been made here, so its tag is a ViewHolder and the cast holds.
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.layout_audit_note_header, parent, false);
            viewHolder = new ViewHolder(rowView);
            rowView.setTag(viewHolder);

        } else {
            rowView = convertView;
            viewHolder = (ViewHolder) rowView.getTag();
        }
        // Text is set on every call because a recycled row still shows the previous note's values.
        viewHolder.textViewNoteText.setText(getNoteString());

        final String displayTxt = getOverDisplayString();
        viewHolder.textViewNoteOvers.setText(displayTxt);

        return rowView;
    }

    @NotNull
    @Override
    public CETimeEvent getDeletableGameStat() {
        // Deleting a note is expressed as an engine event identified by note id and innings id, so
        // both must match the engine's copy of the note.
        return new CERemoveNoteEvent(this.getNoteId(), this.getInningsId());
    }

    public int getNoteId() {
        return noteId;
    }

    public int getInningsId() {
        return inningsId;
    }

    public NoteType getNoteType() {
        return this.noteType;
    }

    public String getOverDisplayString() {
        // Locale.US keeps ASCII digits whatever the device locale.
        return String.format(Locale.US, OVER_DISPLAY_FORMAT, overIndex, overLegalDeliveryIndex);
    }

    /**
     * Uses the server's field names and backend type id, not the CENote.* keys the constructor
     * reads, so this output cannot be fed back into the constructor. The timestamp is the moment
     * of serialization, in UTC ISO 8601.
     */
    public JSONObject toJson() throws JSONException {
        final JSONObject noteJson = new JSONObject();

        noteJson.put(JKEY_OVER, overIndex);
        // Sends the backend type id rather than the local enum code.
        noteJson.put(JKEY_TYPE, noteType.getServerBackendId());
        noteJson.put(JKEY_OVER_EVENT_ORDER, overActionIndex);
        noteJson.put(JKEY_OVER_LEGAL_DELIVERY_ORDER, overLegalDeliveryIndex);
        noteJson.put(JKEY_TIME_STAMP, DateHelper.dateToIso8601String(new Date()));

        return noteJson;
    }

    public boolean isPauseNote() {
        // Only the two pause note types count as pause notes.
        return noteType == NoteType.PAUSE_BREAK || noteType == NoteType.PAUSE_DELAY;
    }

    /**
     * Its fields are package-private so the ButterKnife binder can assign them directly; binding
     * runs once per newly inflated row.
     */
    static class ViewHolder {

        @Bind(R.id.textView_audit_note_text) TextView textViewNoteText;
        @Bind(R.id.textView_audit_note_location) TextView textViewNoteOvers;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
