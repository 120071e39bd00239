package nz.co.dalrelin.android.crichq.engine.actions;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.Locale;
import java.util.TimeZone;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.events.CEAuditAddBallEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEAuditEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEAuditModifyBallEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEAuditRemoveEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEBallEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEEvent;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.Auditable;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEHistoricalStats;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEPlayer;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;
import nz.co.dalrelin.android.crichq.util.FixedBannerAdRecyclerAdapter;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CEOverAction implements Auditable, FixedBannerAdRecyclerAdapter.RecyclableListItem, Serializable {

    // JSON keys for parsing stored game
    private static final String CLASS_JSON_KEY = "CEOverAction";
    private static final String ACTION_TYPE_JSON_KEY = CLASS_JSON_KEY + ".actionType";
    private static final String INNINGS_INDEX_JSON_KEY = CLASS_JSON_KEY + ".inningsIndex";
    private static final String OVER_INDEX_JSON_KEY = CLASS_JSON_KEY + ".overIndex";
    private static final String LEGAL_DELIVERY_INDEX_JSON_KEY = CLASS_JSON_KEY + ".legalDeliveryIndex";
    private static final String LEGAL_DELIVERY_DISPLAY_JSON_KEY = CLASS_JSON_KEY + ".legalDeliveryDisplay";
    private static final String MATCH_TIME_CREATED_JSON_KEY = CLASS_JSON_KEY + ".matchTimeCreated";
    private static final String IGNORE_STATS_JSON_KEY = CLASS_JSON_KEY + ".ignoreStats";
    private static final String INNINGS_ENGINE_ID_JSON_KEY = CLASS_JSON_KEY + ".inningsId";
    private static final String ACTION_ENGINE_ID_JSON_KEY = CLASS_JSON_KEY + ".actionId";
    private static final String COMMENTARY_JSON_KEY = CLASS_JSON_KEY + ".commentary";
    private static final String HISTORICAL_STATS_JSON_KEY = CLASS_JSON_KEY + ".historicalStats";
    private static final String KEEPER_JSON_KEY = CLASS_JSON_KEY + ".keeper";
    private static final String BOWLER_JSON_KEY = CLASS_JSON_KEY + ".bowler";
    private static final String FACING_BATSMAN_JSON_KEY = CLASS_JSON_KEY + ".facingBatsman";
    private static final String NON_FACING_BATSMAN_JSON_KEY = CLASS_JSON_KEY + ".nonFacingBatsman";
    private static final String NON_ACTIVE_BOWLER_JSON_KEY = CLASS_JSON_KEY + ".nonActiveBowler";

    // JSON keys to submit to API
    // these are NOT same as the JSON keys for parsing stored game
    private static final String JKEY_EVENT_TYPE = "event_type";
    private static final String JKEY_ORDER = "order";
    private static final String JKEY_LEGAL_DELIVERY_ORDER = "legal_delivery_order";
    private static final String JKEY_TIMESTAMP = "timestamp";
    private static final String JKEY_IGNORE_STATS = "ignore_stats";
    public static final String JKEY_PLAYER = "player";
    public static final String JKEY_PENALTY_RUNS = "penaltyRuns";

    private CEConstants.CEOverActionType actionType;
    
    public static final int COMMENTARY_ITEM_TYPE = 0;
    
    /**
     * engineId is read from stored JSON. In commentary JSON it is required, and in the JSON
     * constructor it defaults to 0.
     */
    protected int engineId;                         		// Engine ID of this action, base ZERO index
    private   String commentary;                    		// engine commentary

    private boolean lastActionInOver;						// True if it is the last ball action in the current Over, false otherwise
    
    protected int inningsId;        						// Engine ID of the innings this action belongs to, returned when we are an action of innings
    private int inningsIndex;                       		// Index/Order of the Inning this action belongs to (e.g 0= 1st innings, 1 = 2nd innings), base ZERO index
    private int overIndex;                          		// The Index/Order of the Over that this action belongs to, base ZERO index
    /**
     * For example, the third legal ball of an innings has legalDeliveryIndex 2.
     */
    private int legalDeliveryIndex;                 		// The TOTAL number of deliveries up to and including this action, minus 1 as list bases at zero index (includes 0) unlimited size
    private int legalDeliveryDisplay;                 		// What is really displayed as the ball done, base ONE index, eg: 6.2
    private boolean ignoreStats = false;            		// Should this action be ignored when calculating statistics

    private CEPlayer keeper;									/* Wicket keeper of the current team of the current innings */
    private CEPlayer bowler;                        		/* Player bowling current ball */
    private CEPlayer facingBatsman;                 		/* Batsman type on the field facing the bowler */
    private CEPlayer nonFacingBatsman;                		/* Batsman type on the field at the non facing end */
    
    private CEHistoricalStats historicalStats;          	/* Match stats historically up to and including this ball action */
    
    /**
     * Permissions associated by this action.
     */
    @Nullable protected EnumSet<AuditPermissions> permissions;
    
    /**
     * Subclasses that use this constructor start with every index at 0, no players and no stats.
     */
    public CEOverAction() {}

    /**
     * optInt and optBoolean quietly give 0 or false for missing keys, so a sparse JSON object
     * still builds an action. historicalStats, commentary and actionType are not read here.
     */
    public CEOverAction(@NotNull JSONObject actionJson) {
    	
    	engineId                 = actionJson.optInt(ACTION_ENGINE_ID_JSON_KEY);
        inningsId                = actionJson.optInt(INNINGS_ENGINE_ID_JSON_KEY);
        inningsIndex             = actionJson.optInt(INNINGS_INDEX_JSON_KEY);
        overIndex                = actionJson.optInt(OVER_INDEX_JSON_KEY);
        legalDeliveryIndex       = actionJson.optInt(LEGAL_DELIVERY_INDEX_JSON_KEY);
        legalDeliveryDisplay     = actionJson.optInt(LEGAL_DELIVERY_DISPLAY_JSON_KEY);
        ignoreStats         = actionJson.optBoolean(IGNORE_STATS_JSON_KEY);
        
        // isNull is true both for a missing key and for an explicit JSON null. In either case the
        // player stays null, and the getters below return null.
        if (!actionJson.isNull(KEEPER_JSON_KEY)) {
            // optJSONObject gives null if the value is present but not an object. That null is
            // then passed to CEPlayer.
            keeper = new CEPlayer(actionJson.optJSONObject(KEEPER_JSON_KEY));
        }
        
        if (!actionJson.isNull(BOWLER_JSON_KEY)){
            bowler = new CEPlayer(actionJson.optJSONObject(BOWLER_JSON_KEY));
        }

        if (!actionJson.isNull(FACING_BATSMAN_JSON_KEY)){
            facingBatsman = new CEPlayer(actionJson.optJSONObject(FACING_BATSMAN_JSON_KEY));
        }

        if (!actionJson.isNull(NON_FACING_BATSMAN_JSON_KEY)){
            nonFacingBatsman = new CEPlayer(actionJson.optJSONObject(NON_FACING_BATSMAN_JSON_KEY));
        }
    }

    /**
     * Creates an engine action based on a JSON representation in CRQ format. 
     * @param actionJson The serialised action.
     */
    @Nullable
    public static CEOverAction createOverAction(@NotNull JSONObject actionJson) {
        try {
	        // getInt throws when the type key is missing or not a number, and that is rethrown
	        // unchecked. A type code that lookup does not recognise returns null instead, so
	        // callers must handle both outcomes.
	        final int type = actionJson.getInt(ACTION_TYPE_JSON_KEY);
	        final CEConstants.CEOverActionType actionType = CEConstants.CEOverActionType.lookup(type);
        	return actionType != null ? actionType.createOverAction(actionJson) : null;
        } catch (JSONException e) {
        	throw UncheckedThrow.throwUnchecked(e);
		}
    }
    
    /**
     * Creates a default engine ball action of the type given in the JSON representation.
     * @param actionJson The serialised action.
     */
    @Nullable
    public static CEOverAction createDefaultOverAction(@NotNull JSONObject actionJson) {        
        try {
	        // This uses the same type resolution as createOverAction, but only the type key is
	        // read. The rest of the JSON is ignored and the action is built with default values.
	        final int type = actionJson.getInt(ACTION_TYPE_JSON_KEY);
	        final CEConstants.CEOverActionType actionType = CEConstants.CEOverActionType.lookup(type);
        	return actionType != null ? actionType.createDefaultOverAction() : null;
        } catch (JSONException e) {
        	throw UncheckedThrow.throwUnchecked(e);
		}
    }
    
    private static String getFormattedDate(Date date) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(date);
    }
    
    /**
     * The audit event is always pushed before the event it describes, so the engine sees the audit
     * record first.
     */
    private static void pushAuditEvents(@NotNull CEAuditEvent auditEvent, @NotNull CEEvent newEvent) {
    	CricEngine engine = CricEngine.getInstance();
    	engine.pushEvent(auditEvent);
        engine.pushEvent(newEvent);
    }
    
    /**
     * overIndex is zero-based and legalDeliveryDisplay is one-based. For example, overIndex 6 and
     * display 2 give "6.2".
     */
    public String getOverBallsText() {
    	return overIndex + "." +  legalDeliveryDisplay;
    }

    
    private void auditAddBall(@NotNull CEEvent event, CEAuditAddBallEvent.AuditAddBallType addBallType) {

        CEAuditAddBallEvent auditBallEvent = new CEAuditAddBallEvent(this, addBallType);
        pushAuditEvents(auditBallEvent, event);
    }
    
    @Override
    public void auditAddBallAfter(@NotNull CEEvent event) {
        this.auditAddBall(event, CEAuditAddBallEvent.AuditAddBallType.ADD_BALL_AFTER_ACTION);
    }

    @Override
    public void auditAddBallBefore(@NotNull CEEvent event) {
        this.auditAddBall(event, CEAuditAddBallEvent.AuditAddBallType.ADD_BALL_BEFORE_ACTION);
    }

    @Override
    public void auditModify(
            @NotNull CEAuditModifyBallEvent auditModifyEvent, @NotNull CEBallEvent event) {

        pushAuditEvents(auditModifyEvent, event);
    }

    @Override
    public void auditRemove() {
        CEAuditRemoveEvent auditRemoveBallEvent = new CEAuditRemoveEvent(this);
        CricEngine engine = CricEngine.getInstance();
        engine.pushEvent(auditRemoveBallEvent);
    }
    
    
    /**
     * Creates the JSON representation for this action
     * @param order the order of the OverAction within the innings
     * @param legalDeliveryOrder the order of legal deliveries in the innings
     * @param wideValue the value of a wide (may be zero)
     * @param noBallValue of a no-ball (zero if not a wide or no-ball)
     * @return the JSON representation
     * @throws JSONException
     */
    public JSONObject toJson(final int order, final int legalDeliveryOrder, final int wideValue, final int noBallValue) throws JSONException {
    	JSONObject actionJson = new JSONObject();
        // The API keys here differ from the stored-game keys. Changing either set breaks only its
        // own format, so keep them apart.
        actionJson.put(JKEY_EVENT_TYPE, this.getActionType().getValue());
        actionJson.put(JKEY_ORDER, order);
        actionJson.put(JKEY_LEGAL_DELIVERY_ORDER, legalDeliveryOrder);
        // The timestamp is the moment toJson is called, not when the ball was recorded.
        // Serialising the same action twice gives different timestamps.
        actionJson.put(JKEY_TIMESTAMP, getFormattedDate(new Date()));
        actionJson.put(JKEY_IGNORE_STATS, ignoreStats);
		return actionJson;
    
    }
    
    public int getEngineId() {
		return this.engineId;
    }

    /**
     * The permissions associated with this action.
     */
    @Nullable
    public EnumSet<AuditPermissions> getAuditPermissions() {
		// This may be null when no permissions have been assigned.
		return this.permissions;
	}

    @Nullable
    public MatchPlayer getBowler() {
        // Each player getter returns null when the CEPlayer was never loaded. Otherwise it returns
        // whatever the CEPlayer's getMatchPlayer gives.
        return  (bowler == null ? null : bowler.getMatchPlayer());
    }
    
	@Nullable
	public MatchPlayer getKeeper() {
		return  (keeper == null ? null : this.keeper.getMatchPlayer());
	}

    @Nullable
    public MatchPlayer getFacingBatsman() {
        return  (facingBatsman == null ? null : facingBatsman.getMatchPlayer());
    }

    @Nullable
    public MatchPlayer getNonFacingBatsman() {
        return  (nonFacingBatsman == null ? null : nonFacingBatsman.getMatchPlayer());
    }

    public String getEngineCommentary() {
        return commentary;
    }
    
    public int getInningsId() {
        return inningsId;
    }
    
    /**
     * @return a fragment of JSON with the legal delivery order and the ignore-stats flag
     */
    public JSONObject getLiveJson() throws JSONException {
    	JSONObject actionJson = new JSONObject();
    	// This sends the one-based ball-in-over display value under the legal delivery order key.
    	// toJson instead sends the legalDeliveryOrder argument under the same key.
    	actionJson.put(JKEY_LEGAL_DELIVERY_ORDER, legalDeliveryDisplay);
    	actionJson.put(JKEY_IGNORE_STATS, ignoreStats);
    	return actionJson;
    }

    /**
     * Actions report no pitch map or wagon wheel data unless a subclass overrides these methods.
     */
    public boolean hasPitchMapStats() {
        return false;
    }

    public boolean hasWagonWheelStats() {
        return false;
    }
    
    // ----------------------
    //	BALL ACTION TYPES
    // ----------------------
    
    /**
     * @return pitch rows used for pitch map
     */
    public abstract String[] getActionImageLabels();
    
    /**
     * 
     * @return the top level ball action type
     */
    public abstract CEConstants.CEOverActionType getActionType();
    
    /**
     * All classification flags default to false. A subclass must override each one that applies to
     * it.
     */
    public boolean isExtraAction() {
        return false;
    }
    
    public boolean isLegalDelivery() {
    	return false;
    }
    
    public boolean isPenaltyAction() {
    	return false;
    }
    
    public boolean isWicket() {
    	return false;
    }
    
    public boolean isLastActionInOver() {
		// lastActionInOver is never read from or written to JSON. It holds only what
		// setLastActionInOver last stored.
		return lastActionInOver;
	}

	public void setLastActionInOver(boolean lastActionInOver) {
		this.lastActionInOver = lastActionInOver;
	}

    /**
     * Populates this action from its stored commentary JSON.
     * @param actionJson the serialised action
     */
    public void fromCommentaryJson(JSONObject actionJson){
        // Every field read with getString, getInt or getJSONObject is required. One missing key
        // aborts the whole load, and the exception is rethrown unchecked. Fields assigned before
        // the failure keep their new values.
        try {
            commentary = actionJson.getString(COMMENTARY_JSON_KEY);

            int actionType = actionJson.getInt(ACTION_TYPE_JSON_KEY);

            // A type code that lookup does not recognise leaves actionType null here.
            this.actionType = CEConstants.CEOverActionType.lookup(actionType);

            engineId = actionJson.getInt(ACTION_ENGINE_ID_JSON_KEY);

            // Only the facing batsman and the bowler are restored from commentary JSON. keeper and
            // nonFacingBatsman keep whatever values they already had.
            if (!actionJson.isNull(FACING_BATSMAN_JSON_KEY)){
                facingBatsman = new CEPlayer(actionJson.getJSONObject(FACING_BATSMAN_JSON_KEY));
            }

            if (!actionJson.isNull(BOWLER_JSON_KEY)){
                bowler = new CEPlayer(actionJson.getJSONObject(BOWLER_JSON_KEY));
            }

            legalDeliveryIndex = actionJson.getInt(LEGAL_DELIVERY_INDEX_JSON_KEY);
            legalDeliveryDisplay = actionJson.getInt(LEGAL_DELIVERY_DISPLAY_JSON_KEY);
            overIndex = actionJson.getInt(OVER_INDEX_JSON_KEY);

            historicalStats = new CEHistoricalStats(actionJson.getJSONObject(HISTORICAL_STATS_JSON_KEY));
            
            // ignoreStats is optional in commentary JSON and defaults to false when absent.
            ignoreStats = actionJson.optBoolean(IGNORE_STATS_JSON_KEY);
            
        } catch (JSONException e) {
			throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
    	
    }
    
    @Override
    public int getType() {
        return COMMENTARY_ITEM_TYPE;
    }

    public String getScore() {
        // historicalStats is set only by fromCommentaryJson. Calling this on an action that was
        // not loaded that way throws a NullPointerException.
        return historicalStats.getScore();
    }


    //-------------------------------------------
	// Getters and Setters
    //-------------------------------------------

	public int getInningsIndex() {
		return inningsIndex;
	}

	public int getOverIndex() {
		return overIndex;
	}

	public int getLegalDeliveryIndex() {
		return legalDeliveryIndex;
	}

    // Returns true if this action's stats are ignored, false otherwise.
	public boolean shouldIgnoreStats() {
        return ignoreStats;
    }
    
    public int getLegalDeliveryDisplay() {
    	return legalDeliveryDisplay;
	}
}
