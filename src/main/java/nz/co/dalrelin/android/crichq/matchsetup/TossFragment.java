/*
 * Lets the user record which team won the toss and whether it chose to bat or bowl, on a
 * preference screen of two pairs of checkboxes. `onCreate` reads the current match from the
 * `CricEngine` singleton, pre-checks the boxes from any existing toss and titles the team boxes
 * with the teams' long display names. The click handler makes each pair behave like a radio group.
 * `done()` validates both pairs, then builds a `Toss`, stores it through the ORM DAO, attaches it
 * to the match, pushes a toss event to the engine and finishes the activity with `RESULT_OK`.
 * `onCreate` must run first, because it fills the fields that `done()` reads.
 */
package nz.co.dalrelin.android.crichq.matchsetup;

import android.app.Activity;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CESetTossEvent;
import nz.co.dalrelin.android.crichq.match.model.Match;
import nz.co.dalrelin.android.crichq.match.model.MatchTeam;
import nz.co.dalrelin.android.crichq.match.model.Toss;
import nz.co.dalrelin.android.crichq.util.ClickPreferenceFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TossFragment extends ClickPreferenceFragment {

	/**
	 * These four checkboxes are looked up in `onCreate` and form two pairs: team (home/away) and
	 * decision (bat/bowl).
	 */
	@Nullable private CheckBoxPreference homeTeamPref;
	@Nullable private CheckBoxPreference awayTeamPref;
	@Nullable private CheckBoxPreference batPref;
	@Nullable private CheckBoxPreference bowlPref;
	/**
	 * Taken from the engine in `onCreate`; `done()` sets the new toss on this same object.
	 */
	private Match match;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preference_toss);
		setHasOptionsMenu(true);

		match = CricEngine.getInstance().getMatch();
		Toss toss = match.getToss();
		MatchTeam homeTeam = match.getHomeTeam();
		MatchTeam awayTeam = match.getAwayTeam();

		// Each cast assumes the key maps to a `CheckBoxPreference` in the loaded XML; any other
		// preference type fails with a `ClassCastException`.
		homeTeamPref = (CheckBoxPreference) addPreference(R.string.key_toss_team_1_preference);
		awayTeamPref = (CheckBoxPreference) addPreference(R.string.key_toss_team_2_preference);
		batPref = (CheckBoxPreference) addPreference(R.string.key_elected_to_bat_preference);
		bowlPref = (CheckBoxPreference) addPreference(R.string.key_elected_to_bowl_preference);

		// When the match has no toss yet, the checkboxes are not touched here.
		if (toss != null) {
			int tossElect = toss.getDecision();
			int teamWon = toss.getTeamWon();

			// 1 = home team, 2 = away team
			if (teamWon == Toss.TOSS_TEAM1_WON) {
				homeTeamPref.setChecked(true);
				awayTeamPref.setChecked(false);
			} else if (teamWon == Toss.TOSS_TEAM2_WON) {
				homeTeamPref.setChecked(false);
				awayTeamPref.setChecked(true);
			} else {
				// Any team value other than the two known constants clears both team boxes.
				homeTeamPref.setChecked(false);
				awayTeamPref.setChecked(false);
			}

			// 1 = bat, 2 = bowl
			if (tossElect == Toss.DECISION_BOWL) {
				bowlPref.setChecked(true);
				batPref.setChecked(false);
			} else if (tossElect == Toss.DECISION_BAT) {
				bowlPref.setChecked(false);
				batPref.setChecked(true);
			} else {
				bowlPref.setChecked(false);
				batPref.setChecked(false);
			}
		}

		// Titles are set whether or not a toss exists, so both teams must be non-null.
		homeTeamPref.setTitle(homeTeam.getLongDisplayName());
		awayTeamPref.setTitle(awayTeam.getLongDisplayName());

		((TossActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Clearing the partner box and returning `false` lets the clicked checkbox still toggle
	 * itself. For example, with home checked, a click on away clears home and checks away. A
	 * second click on away unchecks it, leaving neither box checked, and `done()` reports that
	 * case.
	 */
	@Override
	public boolean onPreferenceClick(@NotNull Preference preference) {
		if (preference.equals(homeTeamPref)) {
			awayTeamPref.setChecked(false);
		} else if (preference.equals(awayTeamPref)) {
			homeTeamPref.setChecked(false);
		} else if (preference.equals(batPref)) {
			bowlPref.setChecked(false);
		} else if (preference.equals(bowlPref)) {
			batPref.setChecked(false);
		}
		return false;
	}

	/**
	 * Checks the team first, then the decision. The first missing choice shows a toast and returns
	 * without saving, so the screen stays open.
	 */
	public void done() {
		int tossTeamWon;
		int tossElect;

		if (homeTeamPref.isChecked()) {
			tossTeamWon = Toss.TOSS_TEAM1_WON;
		} else if (awayTeamPref.isChecked()) {
			tossTeamWon = Toss.TOSS_TEAM2_WON;
		} else {
			// Display message
			Toast.makeText(this.getActivity(), getString(R.string.toss_no_team), Toast.LENGTH_LONG).show();
			return; // Do not finish yet
		}
		if (batPref.isChecked()) {
			tossElect = Toss.DECISION_BAT;
		} else if (bowlPref.isChecked()) {
			tossElect = Toss.DECISION_BOWL;
		} else {
			// Display message
			Toast.makeText(this.getActivity(), getString(R.string.toss_no_decision), Toast.LENGTH_LONG).show();
			return; // Do not finish yet
		}

		// The toss row is created in the database before it is set on the match and sent to the
		// engine.
		Toss toss = new Toss(tossElect, tossTeamWon);
		DatabaseOrmManager.getInstance().getRuntimeExceptionDao(Toss.class).create(toss);
		match.setToss(toss);

		pushTossEventToCricEngine(toss);

		getActivity().setResult(Activity.RESULT_OK);
		getActivity().finish();
	}

	/**
	 * Converts the stored decision code into the engine's toss-choice enum through `lookup`, and
	 * identifies the winner by the engine id of the team the toss reports as winning.
	 */
	private void pushTossEventToCricEngine(Toss toss) {
		CricEngine cricEngine = CricEngine.getInstance();
		CEConstants.CETossChoice tossChoice = CEConstants.CETossChoice.lookup(toss.getDecision());
		int winningTeamEngineId = toss.getWinningTeam().getEngineId();
		CESetTossEvent setTossEvent = new CESetTossEvent(winningTeamEngineId, tossChoice);
		cricEngine.pushEvent(setTossEvent);
	}

	/**
	 * Adds the done action that leads to `done()`.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.done, menu);
	}

	/**
	 * Up navigation is treated as a back press, so it leaves without saving; only the done item
	 * saves.
	 */
	@Override
	public boolean onOptionsItemSelected(@NotNull MenuItem item) {
		boolean processed;
		switch (item.getItemId()) {
			case android.R.id.home:
				getActivity().onBackPressed();
				processed = true;
				break;
			case R.id.done:
				done();
				processed = true;
				break;
			default:
				processed = super.onOptionsItemSelected(item);
				break;
		}
		return processed;
	}

}
