/*
 * Holds one innings' score as read from a JSON object and formats it for display: the runs and
 * wickets pair, in an order set by an app-wide setting, and overs-and-balls text built from string
 * resources.
 */
package nz.co.dalrelin.android.crichq.match.model;

import java.util.Locale;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class InningsScore
{
	private int overs;
	private int overBalls;
	private int runs;
	private int wickets;

	private static final String JKEY_OVERS = "overs";
	private static final String JKEY_OVER_BALLS = "over_balls";
	private static final String JKEY_RUNS = "runs";
	private static final String JKEY_WICKETS = "wickets";


	/**
	 * All four keys must be present as integers, because a missing or non-numeric value makes
	 * getInt throw JSONException before the object is returned.
	 */
	public InningsScore(@NotNull JSONObject scoreJson) throws JSONException
	{
		this.overs = scoreJson.getInt(JKEY_OVERS);
		this.overBalls = scoreJson.getInt(JKEY_OVER_BALLS);
		this.runs = scoreJson.getInt(JKEY_RUNS);
		this.wickets = scoreJson.getInt(JKEY_WICKETS);
	}

	public String getScore()
	{
		int leftHandSide;
		int rightHandSide;

		// With the setting off, 145 runs for 3 wickets gives "145/3"; with it on, the same score
		// gives "3/145". Locale.US keeps the digits ASCII on any device locale.
		boolean invertRuns = AppManager.getInstance().isInvertRunsAndWicketsOn();
		leftHandSide = invertRuns ? this.wickets : this.runs;
		rightHandSide = invertRuns ? this.runs : this.wickets;

		return String.format(Locale.US, "%d/%d", leftHandSide, rightHandSide);
	}

	public String getOverText()
	{
		return String.format(AppManager.getInstance()
									   .getApplicationContext()
									   .getString(R.string.score_overs), this.overs, this.overBalls);
	}

	public String getOverTextMatchCentre()
	{
		return String.format(AppManager.getInstance()
									   .getApplicationContext()
									   .getString(R.string.score_overs_match_centre), this.overs, this.overBalls);
	}
}
