/*
 * Holds one over of an innings: counters and flags read from a stats JSON object, plus an ordered
 * list of ball actions. Actions come from the JSON constructor or from fromCommentaryJson, and
 * both append to the same list. From that list the class derives per-bowler legal ball counts,
 * extras, penalties, upload JSON, live JSON and end-of-over text. It also fills an audit list row
 * through the nested ViewHolder. isLastPlayedOver and isCurrentOver compare overId with the last
 * over that the shared CricEngine instance reports for the same innings.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.audit.AuditOverActionView;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverAction;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverActionExtraBall;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverActionPenalty;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;
import nz.co.dalrelin.android.crichq.util.FixedBannerAdRecyclerAdapter;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CEOver implements AuditableEngineStats, FixedBannerAdRecyclerAdapter.RecyclableListItem
{
	/**
	 * Returned by getType so the recycler adapter treats every over as this item type.
	 */
	public static final int COMMENTARY_ITEM_TYPE = 1;
	
	/**
	 * Every stats key below is prefixed with this name, giving keys such as "CEOver.isComplete".
	 */
	private static final String CLASS_JSON_KEY = "CEOver";
	
	private static final String IS_COMPLETE_JSON_KEY = CLASS_JSON_KEY + ".isComplete";
	private static final String IS_ACTIVE_OVER_JSON_KEY = CLASS_JSON_KEY + ".isActiveOver";
	private static final String IS_MAIDEN_JSON_KEY = CLASS_JSON_KEY + ".isMaiden";
	private static final String OVER_RUNS_JSON_KEY = CLASS_JSON_KEY + ".overRuns";
	private static final String NUM_LEGAL_DELIVERIES_JSON_KEY = CLASS_JSON_KEY + ".numLegalDeliveries";
	private static final String REMAINING_LEGAL_DELIVERIES_JSON_KEY = CLASS_JSON_KEY + ".remainingLegalDeliveries";
	private static final String NUM_DELIVERIES_JSON_KEY = CLASS_JSON_KEY + ".numDeliveries";
	private static final String OVER_ID_JSON_KEY = CLASS_JSON_KEY + ".overId";
	private static final String OVER_INDEX_JSON_KEY = CLASS_JSON_KEY + ".overIndex";
	private static final String INNINGS_INDEX_JSON_KEY = CLASS_JSON_KEY + ".inningsIndex";
	private static final String ACTIONS_JSON_KEY = CLASS_JSON_KEY + ".actions";
	
	private static final String COMMENTARY_JSON_KEY = CLASS_JSON_KEY + ".commentary";
	private static final String COMMENTARY_ACTIONS_JSON_KEY = CLASS_JSON_KEY + ".commentaryActions";
	
	private static final String OVER_BALLS_JSON_KEY = CLASS_JSON_KEY + ".overBalls";
	private static final String OVER_DIM_STATS_RUNS_JSON_KEY = CLASS_JSON_KEY + ".overDimStatsRuns";
	private static final String OVER_DIM_STATS_WICKETS_JSON_KEY = CLASS_JSON_KEY + ".overDimStatsWickets";

	/**
	 * Unprefixed keys used only in the JSON built by toJson and toLiveJson.
	 */
	private static final String JKEY_ORDER = "order";
	private static final String JKEY_EVENTS = "events";

	/**
	 * Kept in insertion order and never replaced; getActions hands out this same list, so changes
	 * made through it change this over.
	 */
	@NotNull
	private final List<CEOverAction> actions = new ArrayList<>();

	private boolean isComplete;
	private boolean isActiveOver;
	private boolean isMaiden;
	private int overRuns;
	private int legalDeliveries;
	private int remainingLegalDeliveries;
	private int numDeliveries;
	private int overId;
	private int overIndex;
	private int inningsIndex;
	
	private int dimensionalRuns;
	private int dimensionalWickets;
	
	/**
	 * Set only by fromCommentaryJson; otherwise it stays null.
	 */
	private String commentary;

	/**
	 * Leaves all counters at zero, flags false, no actions and commentary null.
	 */
	public CEOver()
	{

	}

	/**
	 * Missing keys fall back to false or 0 through the opt getters instead of throwing. Action
	 * entries for which createOverAction returns null are dropped, so the list can be shorter than
	 * the JSON array.
	 */
	public CEOver(@NotNull JSONObject statsJson)
	{
		isComplete = statsJson.optBoolean(IS_COMPLETE_JSON_KEY);
		isActiveOver = statsJson.optBoolean(IS_ACTIVE_OVER_JSON_KEY);
		isMaiden = statsJson.optBoolean(IS_MAIDEN_JSON_KEY);
		overRuns = statsJson.optInt(OVER_RUNS_JSON_KEY);
		legalDeliveries = statsJson.optInt(NUM_LEGAL_DELIVERIES_JSON_KEY);
		remainingLegalDeliveries = statsJson.optInt(REMAINING_LEGAL_DELIVERIES_JSON_KEY);
		numDeliveries = statsJson.optInt(NUM_DELIVERIES_JSON_KEY);
		overId = statsJson.optInt(OVER_ID_JSON_KEY);
		overIndex = statsJson.optInt(OVER_INDEX_JSON_KEY);
		inningsIndex = statsJson.optInt(INNINGS_INDEX_JSON_KEY);
		dimensionalRuns = statsJson.optInt(OVER_DIM_STATS_RUNS_JSON_KEY);
		dimensionalWickets = statsJson.optInt(OVER_DIM_STATS_WICKETS_JSON_KEY);

		JSONArray actionsArray = statsJson.optJSONArray(ACTIONS_JSON_KEY);
		if (actionsArray != null) {
			for (int i = 0; i < actionsArray.length(); i++) {
				JSONObject currentAction = actionsArray.optJSONObject(i);
				
				CEOverAction overAction = CEOverAction.createOverAction(currentAction);
				if (overAction != null) {
					actions.add(overAction);
				}
			}
		}
	}

    /**
     * Parsing of the string is left to CricEngine.stringToJsonObject, and the result goes through
     * the JSON constructor.
     */
    public CEOver(String serializedStatsString) {

        this(CricEngine.stringToJsonObject(serializedStatsString));
    }

	/**
	 * Unlike the stats constructor, these keys are required: a missing one throws. Fields assigned
	 * before that failure keep their new values. Actions are appended to any already held, not put
	 * in place of them.
	 */
	public void fromCommentaryJson(@NotNull JSONObject overJson)
	{
		try {
			
			overId = overJson.getInt(OVER_ID_JSON_KEY);
			overIndex = overJson.getInt(OVER_INDEX_JSON_KEY);
			commentary = overJson.getString(COMMENTARY_JSON_KEY);
			inningsIndex = overJson.getInt(INNINGS_INDEX_JSON_KEY);
			isComplete = overJson.getBoolean(IS_COMPLETE_JSON_KEY);
	
			JSONArray actionsJson = overJson.optJSONArray(COMMENTARY_ACTIONS_JSON_KEY);
			if (actionsJson != null) {
				
				for (int i = 0; i < actionsJson.length(); i++) {
					
					JSONObject actionJson = actionsJson.optJSONObject(i);
					// Each action is created with defaults and then fills itself from the same
					// commentary JSON; a null result skips the entry.
					CEOverAction action = CEOverAction.createDefaultOverAction(actionJson);
					if (action != null) {
						action.fromCommentaryJson(actionJson);
						actions.add(action);
					}
				}
			}
		} catch (JSONException e) {			
			// Used in a throw statement so the method ends here, and the checked JSONException
			// leaves as an unchecked one.
			throw UncheckedThrow.throwUncheckedWithLog(this, e);
		}
	}

	@NotNull
	public List<CEOverAction> getActions() {
		return actions;
	}
	
	/**
	 * Counts from the stored actions, not from the legalDeliveries field, and matches bowlers by
	 * database id rather than object identity. Example: six legal balls and one wide by the same
	 * bowler give 6.
	 */
	public int getNumLegalBallsByBowler(@NotNull MatchPlayer bowler)
	{
		int numLegalBallsBowled = 0;
		
		long bowlerDbId = bowler.getDbId();
		for (CEOverAction action : actions) {
			if (action.isLegalDelivery() && action.getBowler().getDbId() == bowlerDbId) {
				
				numLegalBallsBowled++;
			}
		}
		
		return numLegalBallsBowled;
	}

	public boolean containsActions() {
		return !actions.isEmpty();
	}

	/**
	 * Injured actions are skipped and take no number, so event orders stay contiguous. Example:
	 * ball, injured, ball give events with orders 0 and 1. wideValue and noBallValue are passed
	 * unchanged to each action's own toJson.
	 */
	public JSONObject toJson(int order, int wideValue, int noBallValue) throws JSONException {

		JSONObject overJson = new JSONObject();
		overJson.put(JKEY_ORDER, order);

		JSONArray actionsJson = new JSONArray();
		int eventOrder = 0;
		for ( CEOverAction action : actions ) {

			if ( action.getActionType() != CEConstants.CEOverActionType.CE_ACTION_INJURED ) {

				actionsJson.put(action.toJson(eventOrder++, action.getLegalDeliveryDisplay(), wideValue, noBallValue));
			}
		}
		overJson.put(JKEY_EVENTS, actionsJson);

		return overJson;
	}

	/**
	 * Unlike toJson, every action is included, injured ones as well, and the over itself gets no
	 * order key. Each action's live JSON is stamped with its position starting at 0.
	 */
	public JSONObject toLiveJson() throws JSONException {

		JSONObject overJson = new JSONObject();
		int order = 0;
		JSONArray actionsJson = new JSONArray();
		for ( CEOverAction action : actions ) {

			JSONObject actionJson = action.getLiveJson();
			actionJson.put(JKEY_ORDER, order++);
			actionsJson.put(actionJson);
		}
		overJson.put(JKEY_EVENTS, actionsJson);

		return overJson;
	}

	/**
	 * The cast relies on every action that reports isExtraAction being a CEOverActionExtraBall;
	 * any other type would throw ClassCastException. A new list is returned in action order.
	 */
	@NotNull
	public List<CEOverActionExtraBall> getExtras() {

		List<CEOverActionExtraBall> extras = new ArrayList<>();
		for ( CEOverAction action : actions ) {

			if ( action.isExtraAction() ) {

				extras.add((CEOverActionExtraBall) action);
			}
		}
		return extras;
	}

	/**
	 * Same pattern as getExtras: isPenaltyAction must imply the CEOverActionPenalty type for the
	 * cast to succeed.
	 */
	@NotNull
	public List<CEOverActionPenalty> getPenalties() {

		List<CEOverActionPenalty> penalties = new ArrayList<>();
		for ( CEOverAction action : actions ) {

			if ( action.isPenaltyAction() ) {

				penalties.add((CEOverActionPenalty) action);
			}
		}
		return penalties;
	}

	@Nullable
	@Override
	public View makeAuditView(int overNumber, @NotNull LayoutInflater inflater, Activity activity, @Nullable View view, ViewGroup parent) {

		// This local hides the field and holds overId, so the ball view below receives the over
		// id, not the overIndex field.
		final int overIndex = overId;

		ViewHolder holder;
		// A recycled view must have been made by this method, because its tag is cast back to
		// ViewHolder.
		if (view == null) {
			view = inflater.inflate(R.layout.layout_audit_over_header, parent, false);
			holder = new ViewHolder(view, activity);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// The displayed number is the overNumber the caller passes in, not a value stored in this
		// over.
		holder.textViewOver.setText(String.valueOf(overNumber));
		holder.textViewRuns.setText(String.valueOf(overRuns));
		// Auto-scroll, over index and innings index are set before drawing so the ball view draws
		// this over with them in place.
		holder.ballView.setAutoScroll(false);
		holder.ballView.setOverIndex(overIndex);
		holder.ballView.setInningsIndex(inningsIndex);
		holder.ballView.drawFromOverActions(this);

        return view;
    }

	/**
	 * ButterKnife.bind fills the three annotated fields through the generated binder, so
	 * setActivity must come after it or ballView is still null.
	 */
	static class ViewHolder {
		@Bind(R.id.textView_audit_overs_over_count) TextView textViewOver;
		@Bind(R.id.textView_audit_overs_runs) TextView textViewRuns;
		@Bind(R.id.auditBallView_audit_overs_balls) AuditOverActionView ballView;

		public ViewHolder(View view, Activity activity) {
			ButterKnife.bind(this, view);
			ballView.setActivity(activity);
		}
	}

	private static final String EVENTS = "events";
	public String getEndOfOverText() {

		// overIndex is zero-based, so an overIndex of 4 is shown as over 5.
		int overCount = overIndex + 1;
		CEOverAction lastOverAction = getLastOverAction();
		// With no actions the score is left empty rather than failing.
		String score = lastOverAction == null ? "" : lastOverAction.getScore();
		Context context = AppManager.getInstance().getApplicationContext();

		return String.format(Locale.US, context.getString(R.string.text_end_of_over), overCount, score);
	}
	
	@Nullable
	public CEOverAction getLastOverAction()
	{
		// Null for an empty over; otherwise the most recently added action.
		return actions.isEmpty() ? null : actions.get(actions.size() - 1);
	}

	/**
	 * Same test as containsActions: true as soon as any action exists, including for a completed
	 * over.
	 */
	public boolean inProgress() {

		return !actions.isEmpty();
	}

	public boolean isLastPlayedOver() {

		CricEngine engine = CricEngine.getInstance();

		// The innings-started check comes first, so getLastOverByInningsIndex is only called for
		// an innings that has begun.
		return engine.hasInningsStarted(inningsIndex) && engine.getLastOverByInningsIndex(inningsIndex).overId == overId;
	}

	public boolean isCurrentOver() {

		// Unlike isLastPlayedOver, there is no innings-started check before the last over is
		// looked up.
		return CricEngine.getInstance().getLastOverByInningsIndex(inningsIndex).overId == overId;
	}

	//  -- FixedBannerAdRecyclerAdapter.RecyclableListItem implementation --
	@Override
	public int getType() {
		
		return COMMENTARY_ITEM_TYPE;
	}

	//  -- Properties --
	public boolean isComplete() {
		return isComplete;
	}

	public boolean getIsActiveOver() {
		return isActiveOver;
	}

	public boolean getIsMaiden() {
		return isMaiden;
	}

	public int getOverRuns() {
		return overRuns;
	}

	/**
	 * Returns the value read from JSON; it is not recounted from actions.
	 */
	public int getNumLegalDeliveries() {
		
		return legalDeliveries;
	}

	public int getRemainingLegalDeliveries() {
		return remainingLegalDeliveries;
	}

	public int getNumDeliveries() {
		return numDeliveries;
	}

	public int getOverId() {
		return overId;
	}

	public int getOverIndex() {
		return overIndex;
	}

	public int getInningsIndex() {
		return inningsIndex;
	}
	
	
}
