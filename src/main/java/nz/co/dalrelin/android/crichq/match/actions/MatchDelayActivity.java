/*
 * Shows a single-choice list of pause reasons, with the first already chosen, plus fields for
 * overs lost and a note. Done reads all three and builds one CEAddPauseNoteEvent positioned at
 * CricEngine's current over. It pushes that event, sets the result and finishes. Subclasses can
 * swap the note type and the offered reasons through the protected getters. The list rows and
 * getPauseTypes() must stay in the same order, because a row position is used directly as an index
 * into that array.
 */
package nz.co.dalrelin.android.crichq.match.actions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsListActivity;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.enums.NoteType;
import nz.co.dalrelin.android.crichq.engine.events.notes.CEAddPauseNoteEvent;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEOver;

import org.jetbrains.annotations.NotNull;

/**
 * Records an unscheduled delay: the reason, the overs lost and an optional note go into one pause
 * note at the current over, and the caller gets RESULT_OK with an (empty) intent. The scheduled
 * break screen is the same with the break reasons.
 */
public class MatchDelayActivity extends GoogleAnalyticsListActivity
{
    /**
     * Read only when Done is tapped. Empty text counts as zero overs.
     */
    private EditText oversLostEditText;
    private EditText noteEditText;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_delay);
        // The title follows getNoteType, so an override also renames the screen.
        setTitle(getNoteType().getDisplayText());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getListView().setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, getPauseTypeNames()));
        // Checking row 0 means Done has a reason to read even if the user never taps one.
        getListView().setItemChecked(0, true);

        oversLostEditText = (EditText)findViewById(R.id.edit_overs_lost);
        noteEditText = (EditText)findViewById(R.id.edit_pause_note);
    }

    @NotNull
    protected NoteType getNoteType()
    {
        return NoteType.PAUSE_DELAY;
    }

    /**
     * The reasons offered, in list order.
     */
    @NotNull
    protected CEConstants.CEPauseNoteType[] getPauseTypes()
    {
        return CEConstants.CEPauseDelayType.values();
    }

    /**
     * Names follow the order of values(), and that order is what makes row i correspond to
     * getPauseTypes()[i].
     */
    @NotNull
    protected List<String> getPauseTypeNames()
    {
        final List<String> names = new ArrayList<>();
        for (CEConstants.CEPauseDelayType delayType : CEConstants.CEPauseDelayType.values())
        {
            names.add(delayType.getDisplayText());
        }
        return names;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        getMenuInflater().inflate(R.menu.done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull final MenuItem item)
    {
        boolean result = true;

        switch (item.getItemId())
        {
            // Up behaves like Back, so no note is pushed and no result is set.
            case android.R.id.home: onBackPressed(); break;
            case R.id.done:
                // Disabled first so a second tap cannot push the same pause twice
                item.setEnabled(false);
                addPauseNote();
                setResult(Activity.RESULT_OK, new Intent());
                finish();
                break;
            default: result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * The note is placed at the current over the way AddNotesFragment places its notes.
     */
    private void addPauseNote()
    {
        final CricEngine cricEngine = CricEngine.getInstance();
        final CEOver over = cricEngine.getCurrentEngineOver();
        // The checked row indexes the reasons. For example, the second row gives
        // getPauseTypes()[1].getValue().
        final int pauseType = getPauseTypes()[getListView().getCheckedItemPosition()].getValue();

        final String oversLostText = oversLostEditText.getText().toString();
        // An empty field gives 0 and "3" gives 3. Text that is not a whole number makes parseInt
        // throw NumberFormatException.
        final int oversLost = oversLostText.isEmpty() ? 0 : Integer.parseInt(oversLostText);

        // The current legal-delivery count is passed for both delivery arguments. The innings
        // argument is getLastActiveInningsIndex() plus one, so an index of 0 is passed as 1.
        final CEAddPauseNoteEvent pauseNote = new CEAddPauseNoteEvent(getNoteType(), pauseType,
                over.getOverIndex(), over.getNumLegalDeliveries(), over.getNumLegalDeliveries(),
                cricEngine.getLastActiveInningsIndex() + 1, oversLost, noteEditText.getText().toString());
        cricEngine.pushEvent(pauseNote);
    }
}
