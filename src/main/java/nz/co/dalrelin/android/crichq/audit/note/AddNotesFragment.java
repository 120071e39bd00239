/*
 * Preference screen for choosing a note type (new ball, last hour or free text) and the over
 * position it applies to, then pushing the choice to the engine as a CEAddNoteEvent. The three
 * checkboxes act as a single choice: a click unticks all of them, ticks the one clicked and sets
 * the note type from preferenceMapping. The position starts at the engine's current over, and
 * updateOverDisplay can replace it. The free-text dialog calls back through the free-text setters.
 * Done pushes the event, sets RESULT_OK and finishes the activity.
 */
package nz.co.dalrelin.android.crichq.audit.note;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.enums.NoteType;
import nz.co.dalrelin.android.crichq.engine.events.notes.CEAddNoteEvent;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEOver;
import nz.co.dalrelin.android.crichq.util.ClickPreferenceFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The main preferences menu for adding a note to the fixture.
 *
 */
public class AddNotesFragment extends ClickPreferenceFragment {

    public static final String RESULT_ACTION = "RESULT_ACTION";
    private CheckBoxPreference takeNewBallPreference;
    private CheckBoxPreference lastHourPreference;
    private CheckBoxPreference freeTextPreference;
    @Nullable
    private Preference oversPreference;
    // A mapping from a particular checkbox preference to the note type of this preference
    private Map<CheckBoxPreference, NoteType> preferenceMapping;
    /**
     * Note type sent by addNote; it starts as NEW_BALL and follows the ticked checkbox.
     */
    private NoteType notetype;
    private int overActionIndex;
    private int overIndex;
    private int overLegalDelivery;
    // inningsNum starts from 1
    private int inningsNum;
    /**
     * Empty until the free-text dialog stores a trimmed non-empty entry; sent with every note
     * type.
     */
    private String freeText = "";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_action_add_notes);
        setHasOptionsMenu(true);

        takeNewBallPreference = (CheckBoxPreference)
                addPreference(R.string.key_add_note_take_new_ball_preference);
        lastHourPreference = (CheckBoxPreference)
                addPreference(R.string.key_add_note_last_hour_preference);
        freeTextPreference = (CheckBoxPreference)
                addPreference(R.string.key_add_note_free_text_preference);
        oversPreference = findPreference(getString(R.string.key_add_note_overs_preference));

        oversPreference.setOnPreferenceClickListener(this);

        CricEngine cricEngine = CricEngine.getInstance();
        CEOver over = cricEngine.getCurrentEngineOver();
        // The starting position is the engine's current over and its count of legal deliveries so
        // far.
        overIndex = over.getOverIndex();
        // overActionIndex follows the legal delivery here and in updateOverDisplay.
        overActionIndex = over.getNumLegalDeliveries();
        overLegalDelivery = over.getNumLegalDeliveries();
        // Converted to the 1-based count, so innings index 0 becomes 1.
        inningsNum = cricEngine.getLastActiveInningsIndex() + 1;
        preferenceMapping = new HashMap<>();
        preferenceMapping.put(takeNewBallPreference, NoteType.NEW_BALL);
        preferenceMapping.put(lastHourPreference, NoteType.LAST_HOUR);
        preferenceMapping.put(freeTextPreference, NoteType.FREE_TEXT);
        notetype = NoteType.NEW_BALL;
        oversPreference.setSummary(getOverSummary());
        // All three are unticked, then new ball is ticked below to match the default note type.
        resetPreferences();

        // Set action bar 'Up' button
        AddNotesActivity activity = (AddNotesActivity) getActivity();
        // The cast requires the host to be AddNotesActivity.
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        takeNewBallPreference.setChecked(true);
    }

    @Override
    public boolean onPreferenceClick(@NotNull Preference preference) {

        if (!preference.equals(oversPreference)) {
            // Every preference other than overs is cast to a checkbox, so only the three
            // checkboxes may reach this branch.
            resetPreferences();
            ((CheckBoxPreference) preference).setChecked(true);

            if (preference.equals(freeTextPreference)) {
                // The note type switches to FREE_TEXT right away; cancelling the dialog switches
                // it back to NEW_BALL.
                AddNoteFreeTextDialog addTextDialog = new AddNoteFreeTextDialog(this);
                addTextDialog.show();
            }

            notetype = preferenceMapping.get(preference);
        } else {
            // If user hits Overs, present over selection dialog
            OverSelectionDialog overDialog =
                    new OverSelectionDialog(this, overIndex, overLegalDelivery);
            // Seeded with the current over and legal delivery count.
            overDialog.show();
        }

        // Returning true marks the click as handled.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning result, whatever its codes, closes the host activity.
        getActivity().finish();
    }

    @NotNull
    private String getOverSummary() {
        // With overIndex 3 and 4 legal deliveries, the summary reads 3.4.
        return overIndex + "." + overLegalDelivery;
    }

    private void resetPreferences() {
        for (CheckBoxPreference preference : preferenceMapping.keySet()) {
            preference.setChecked(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.done, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        boolean retVal = true;

        switch (item.getItemId()) {

            case android.R.id.home:  // Back button clicked
                // Respond to the action bar's Up/Home button
                NavUtils.navigateUpFromSameTask(getActivity());
                break;

            case R.id.done : {
                // Disabled first so a second tap cannot push the same note twice before the
                // activity closes.
                item.setEnabled(false);
                addNote();
                Intent data = new Intent();
                // The result intent carries no extras; the caller learns only that a note was
                // added.
                getActivity().setResult(Activity.RESULT_OK, data);
                Toast.makeText(getActivity(),
                        getString(R.string.note_added_notification), Toast.LENGTH_SHORT).show();
                getActivity().finish();
            } break;

            default:
                // Other items go to the superclass, whose return value is passed through.
                retVal = super.onOptionsItemSelected(item);
                break;
        }

        return retVal;
    }

    public void updateOverDisplay(int overIndex, int overLegalDelivery) {
        this.overIndex = overIndex;
        // The action index is kept equal to the legal delivery count, as in onCreate.
        this.overActionIndex = overLegalDelivery;
        this.overLegalDelivery = overLegalDelivery;
        oversPreference.setSummary(getOverSummary());
    }

    public String getFreeText() {
        return freeText;
    }

    public void setFreeText(String freeText) {
        this.freeText = freeText;
        freeTextPreference.setSummary(this.freeText);
    }

    /**
     * Set the preference for if the user wants to enter a note for new ball
     */
    public void setTakeNewBallPreference(boolean isChecked) {
        takeNewBallPreference.setChecked(isChecked);
        // Resets the note type to NEW_BALL through the mapping, whatever isChecked is.
        notetype = preferenceMapping.get(takeNewBallPreference);
    }

    /**
     * Set the preference for if the user wants to enter a note for free text
     */
    public void setFreeTextPreference(boolean isChecked) {
        // Only changes the tick; the note type is left as it was.
        freeTextPreference.setChecked(isChecked);
    }

    /**
     * Takes the data specified by the user and pushes it onto the engine
     */
    private void addNote() {
        // Uses the fields as they stand at Done: the chosen type, the over position, the 1-based
        // innings number and the free text.
        CEAddNoteEvent addNote = new CEAddNoteEvent(notetype, overIndex, overActionIndex,
                overLegalDelivery, inningsNum, freeText);
        CricEngine.getInstance().pushEvent(addNote);
    }
}
