/*
 * Supplies MatchDelayActivity with the break variant: the PAUSE_BREAK note type, the break types
 * as pause types and their display texts as row names.
 */
package nz.co.dalrelin.android.crichq.match.actions;

import java.util.ArrayList;
import java.util.List;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.enums.NoteType;

import org.jetbrains.annotations.NotNull;

/**
 * Records a scheduled break (drinks, lunch, tea, close of play...) as a pause note at the current
 * over; the screen and its result are those of MatchDelayActivity.
 */
public class ScheduledBreakActivity extends MatchDelayActivity
{
    @NotNull
    @Override
    protected NoteType getNoteType()
    {
        return NoteType.PAUSE_BREAK;
    }

    @NotNull
    @Override
    protected CEConstants.CEPauseNoteType[] getPauseTypes()
    {
        return CEConstants.CEPauseBreakType.values();
    }

    @NotNull
    @Override
    protected List<String> getPauseTypeNames()
    {
        // Names are built from values() in the same order getPauseTypes returns, so the name at
        // index i labels the type at index i.
        final List<String> names = new ArrayList<>();
        for (CEConstants.CEPauseBreakType breakType : CEConstants.CEPauseBreakType.values())
        {
            names.add(breakType.getDisplayText());
        }
        return names;
    }
}
