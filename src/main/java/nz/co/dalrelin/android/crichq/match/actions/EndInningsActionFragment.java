/*
 * Lets the scorer choose why the current innings ended and records that choice in the match
 * engine. Six checkbox preferences act as one radio group, and currChecked tracks the checked box.
 * onCreate preselects a default reason taken from the launching intent, and each click moves the
 * check. The done menu item maps the checked box to an end-innings type, pushes the event, sets
 * the match to wait for the next innings and finishes the activity.
 */
package nz.co.dalrelin.android.crichq.match.actions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.events.CEEndInningsEvent;
import nz.co.dalrelin.android.crichq.util.ClickPreferenceFragment;

import org.jetbrains.annotations.NotNull;

public class EndInningsActionFragment extends ClickPreferenceFragment
{
    /**
     * Intent key for the default reason, which is carried as the ordinal of a CEEndInningsType.
     */
    public static final String EXTRA_DEFAULT_REASON = "EXTRA_HOME_TEAM_CATEGORY";

    private CheckBoxPreference allOut;
    private CheckBoxPreference finishedOvers;
    private CheckBoxPreference declared;
    private CEConstants.CEEndInningsType defaultReason;
    /**
     * The box currently checked. It starts as the preselected default and is replaced on each
     * click of a different box.
     */
    private CheckBoxPreference currChecked;
    private CheckBoxPreference closed;
    private CheckBoxPreference abandon;
    private CheckBoxPreference forfeit;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preference_action_end_innings);
        setHasOptionsMenu(true);

        allOut = (CheckBoxPreference)addPreference(R.string.key_inning_all_out_preference);
        finishedOvers = (CheckBoxPreference)addPreference(R.string.key_inning_finished_overs_preference);
        declared = (CheckBoxPreference)addPreference(R.string.key_inning_declared_preference);
        closed = (CheckBoxPreference)addPreference(R.string.key_inning_closed_preference);
        abandon = (CheckBoxPreference)addPreference(R.string.key_inning_abandon_preference);
        forfeit = (CheckBoxPreference)addPreference(R.string.key_inning_forfeit_preference);

        // Declaring is not offered in the final innings of the match
        final CricEngine cricEngine = CricEngine.getInstance();
        final int activeInningsIndex = cricEngine.getActiveInningsIndex();

        // The removal covers two cases: the second innings index when the match type has one
        // innings, and the fourth innings index for any match type.
        if ((cricEngine.getMatchType().isOneInningsMatch() && activeInningsIndex == CricEngine.SECOND_INNINGS_INDEX) || activeInningsIndex == CricEngine.FOURTH_INNINGS_INDEX)
        {
            final PreferenceScreen preferenceScreen = (PreferenceScreen)findPreference(getString(R.string.key_end_innings_preference_screen));
            preferenceScreen.removePreference(declared);
        }

        final Intent intent = getActivity().getIntent();
        // A missing extra falls back to the declared type's ordinal. A value outside the enum's
        // range makes the array lookup throw.
        defaultReason = CEConstants.CEEndInningsType.values()[intent.getIntExtra(EXTRA_DEFAULT_REASON,
                CEConstants.CEEndInningsType.CE_END_INNINGS_DECLARED.ordinal())];

        // Only all out, finished overs and declared are preselected. Any other default checks no
        // box here and leaves currChecked null.
        switch (defaultReason)
        {
            case CE_END_INNINGS_ALL_OUT: allOut.setChecked(true); currChecked = allOut; break;
            case CE_END_INNINGS_FINISHED_OVERS: finishedOvers.setChecked(true); currChecked = finishedOvers; break;
            case CE_END_INNINGS_DECLARED: declared.setChecked(true); currChecked = declared; break;
            default: break;
        }

        ((EndInningsActionActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        if(preference instanceof CheckBoxPreference)
        {
            CheckBoxPreference clickedRadio = (CheckBoxPreference) preference;

            // Clicking a different box unchecks the previous one before the new box becomes
            // current.
            if(currChecked.equals(clickedRadio) == false)
            {
                currChecked.setChecked(false);
                currChecked = clickedRadio;
            }

            // Set unconditionally so the clicked box ends checked even if the click toggled it
            // off, so re-clicking the current box cannot empty the group.
            clickedRadio.setChecked(true);
        }

        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.done, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item)
    {
        boolean result = true;

        // The up arrow acts like back and leaves without recording anything; done commits the
        // choice.
        switch (item.getItemId())
        {
            case android.R.id.home: getActivity().onBackPressed(); break;
            case R.id.done : done(); break;
            default: result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    public void done()
    {
        Intent intent = new Intent();
        // The chain compares currChecked with each preference field in turn. If none matches, the
        // reason stays as not ended.
        CEConstants.CEEndInningsType reason = CEConstants.CEEndInningsType.CE_END_INNINGS_NOT_ENDED;

        if(currChecked.equals(allOut))
        {
            reason = CEConstants.CEEndInningsType.CE_END_INNINGS_ALL_OUT;
        }

        else if(currChecked.equals(finishedOvers))
        {
            reason = CEConstants.CEEndInningsType.CE_END_INNINGS_FINISHED_OVERS;
        }

        else if(currChecked.equals(declared))
        {
            reason = CEConstants.CEEndInningsType.CE_END_INNINGS_DECLARED;
        }
        else if(currChecked.equals(closed))
        {
            reason = CEConstants.CEEndInningsType.CE_END_INNINGS_CLOSED;
        }
        else if(currChecked.equals(abandon))
        {
            reason = CEConstants.CEEndInningsType.CE_END_INNINGS_ABANDON;
        }
        else if(currChecked.equals(forfeit))
        {
            reason = CEConstants.CEEndInningsType.CE_END_INNINGS_FORFEIT;
        }

        CricEngine.getInstance().pushEvent(new CEEndInningsEvent(reason));
        // The match status is set after the event is pushed. The empty result intent only signals
        // RESULT_OK to the caller.
        CricEngine.getInstance().getMatch().setStatus(CEConstants.CE_MATCH_STATE_WAITING_FOR_INNINGS);

        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
}
