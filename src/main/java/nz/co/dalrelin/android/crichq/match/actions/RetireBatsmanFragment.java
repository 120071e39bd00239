/*
 * Loads the preference screen, finds its check boxes, titles the batter boxes from CricEngine's
 * facing and non-facing batters, and resets every box to its default. onPreferenceClick runs after
 * each tap and restores the exclusivity rules. Done reads only these boxes, passes the chosen
 * batter and getRetireType() to CricEngine.retireBatsman, then finishes with RESULT_OK.
 */
package nz.co.dalrelin.android.crichq.match.actions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;
import nz.co.dalrelin.android.crichq.util.ClickPreferenceFragment;

import org.jetbrains.annotations.NotNull;

/*
This fragment retires one of the two batters at the crease. The batter boxes act as radio buttons;
at most one of the retire type boxes is ticked, and none ticked means retired not out.
*/
public class RetireBatsmanFragment extends ClickPreferenceFragment
{
    /**
     * Checked means the facing batter is retired. Its state becomes the first argument of
     * retireBatsman.
     */
    protected CheckBoxPreference activeBatterPref;
    /**
     * Disabled when the engine has no non-facing batter, so the facing batter stays the only
     * choice.
     */
    protected CheckBoxPreference nonActiveBatterPref;
    protected PreferenceCategory batsmanPreferenceCategory;
    protected CheckBoxPreference retiredOut;
    protected CheckBoxPreference retiredHurt;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preference_action_retire_batsman);
        setHasOptionsMenu(true);

        batsmanPreferenceCategory = (PreferenceCategory)findPreference(getString(R.string.key_batsmen_category_preference));
        activeBatterPref = (CheckBoxPreference)addPreference(R.string.key_active_batter_preference);
        nonActiveBatterPref = (CheckBoxPreference)addPreference(R.string.key_non_active_batter_preference);
        retiredOut = (CheckBoxPreference)addPreference(R.string.key_retired_out_preference);
        retiredHurt = (CheckBoxPreference)addPreference(R.string.key_retired_hurt_preference);

        final CricEngine cricEngine = CricEngine.getInstance();
        final MatchPlayer activeBatter = cricEngine.getFacingBatsman();
        final MatchPlayer nonActiveBatter = cricEngine.getNonFacingBatsman();

        // The facing batter is retired unless the other box is chosen
        if (activeBatter != null)
        {
            activeBatterPref.setTitle(activeBatter.getFullName());
        }
        // Set on every create, so the screen always opens with the facing batter chosen and not
        // out, whatever these keys last held.
        activeBatterPref.setChecked(true);
        nonActiveBatterPref.setChecked(false);

        if (nonActiveBatter != null)
        {
            nonActiveBatterPref.setTitle(nonActiveBatter.getFullName());
        }
        else
        {
            // A disabled box cannot be clicked, so onPreferenceClick never moves the choice to it.
            nonActiveBatterPref.setEnabled(false);
        }

        retiredOut.setChecked(false);
        retiredHurt.setChecked(false);

        // The host differs between scoring and audit, so only the AppCompat base is assumed
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onPreferenceClick(final Preference preference)
    {
        // The box has already toggled when this runs, so isChecked() is the new state
        if (preference.equals(activeBatterPref))
        {
            // Re-checking the tapped box undoes the toggle when an already chosen batter is tapped
            // again, so exactly one batter box stays checked.
            activeBatterPref.setChecked(true);
            nonActiveBatterPref.setChecked(false);
        }
        else if (preference.equals(nonActiveBatterPref))
        {
            nonActiveBatterPref.setChecked(true);
            activeBatterPref.setChecked(false);
        }
        else if (preference.equals(retiredOut))
        {
            // Only the other type is cleared, so the tapped box may itself end unticked. For
            // example, tapping Retired out twice leaves neither box ticked, which gives
            // CE_RETIRE_BATSMAN_NOT_OUT.
            retiredHurt.setChecked(false);
        }
        else if (preference.equals(retiredHurt))
        {
            retiredOut.setChecked(false);
        }

        // Returning true marks the click as handled.
        return true;
    }

    protected CEConstants.CERetireType getRetireType()
    {
        // Out is tested before hurt, so if both were ticked out would win. onPreferenceClick keeps
        // them from both being ticked.
        CEConstants.CERetireType retireType = CEConstants.CERetireType.CE_RETIRE_BATSMAN_NOT_OUT;

        if (retiredOut.isChecked())
        {
            retireType = CEConstants.CERetireType.CE_RETIRE_BATSMAN_OUT;
        }
        else if (retiredHurt.isChecked())
        {
            retireType = CEConstants.CERetireType.CE_RETIRE_BATSMAN_NOT_OUT_HURT;
        }

        return retireType;
    }

    public void done()
    {
        // true retires the facing batter and false the non-facing one.
        CricEngine.getInstance().retireBatsman(activeBatterPref.isChecked(), getRetireType());

        // The actions menu only forwards a result that carries an intent
        getActivity().setResult(Activity.RESULT_OK, new Intent());
        getActivity().finish();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
    {
        inflater.inflate(R.menu.done, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull final MenuItem item)
    {
        boolean result = true;

        switch (item.getItemId())
        {
            // Going through onBackPressed finishes without setting a result, so the caller sees
            // RESULT_CANCELED.
            case android.R.id.home: getActivity().onBackPressed(); break;
            case R.id.done: done(); break;
            default: result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
