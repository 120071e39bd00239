/*
 * Represents one delivery that scores runs off the bat. The JSON constructor rebuilds it from a
 * stats object, and the action then produces three outputs: a live-feed JSON with engine
 * commentary, an upload JSON with player references and a nested ball object, and a CEBallEvent
 * for the engine. The nested wagon-wheel and pitch-map objects are built only when their
 * sub-objects are present in the stats JSON. The hasWagonWheel and hasPitchMap flags are read
 * separately, so they do not depend on those objects existing. CEOverActionExtraBall builds on
 * this class and adds its extra section after toJson here has run.
 */
package nz.co.dalrelin.android.crichq.engine.actions;

import java.util.EnumSet;
import java.util.Locale;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.events.CEBallEvent;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.Auditable;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;
import nz.co.dalrelin.android.crichq.match.score.ActionImageButton;
import nz.co.dalrelin.android.crichq.pitchmapandwagonwheel.PitchMap;
import nz.co.dalrelin.android.crichq.pitchmapandwagonwheel.WagonWheel;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class CEOverActionBall extends CEOverAction {

    /**
     * These placeholders are replaced in getEngineCommentary by the facing batsman's and the
     * bowler's short names. A placeholder stays in the text when that player or their short name
     * is null.
     */
    public static final String COMMENTARY_BATSMAN = "[batsman]";
    public static final String COMMENTARY_BOWLER = "[bowler]";
    private static final String CLASS_JSON_KEY = "CEOverActionBall";
    private static final String BOUNDARY_JSON_KEY = "CEOverActionBall.boundary";
    private static final String HAS_PITCHMAPS_JSON_KEY = "CEOverActionBall.hasPitchMaps";
    private static final String HAS_WAGON_WHEELS_JSON_KEY = "CEOverActionBall.hasWagonWheels";
    private static final String RUNS_JSON_KEY = "CEOverActionBall.runs";
    private static final String WAGON_WHEEL_JSON_KEY = "CEOverActionBall.wagonWheel";
    public static final String HIT_ANGLE_RADS_JSON_KEY = "CEOverActionBall.hitAngleRads";
    public static final String HEIGHT_SLIDER_PROPORTION_JSON_KEY = "CEOverActionBall.heightSliderProportion";
    public static final String CUT_SLIDER_PROPORTION_JSON_KEY = "CEOverActionBall.cutSliderProportion";
    public static final String ELLIPSE_PROPORTION_JSON_KEY = "CEOverActionBall.ellipseProportion";
    private static final String PITCHMAP_JSON_KEY = "CEOverActionBall.pitchMap";
    public static final String BACK_SQUARE_JSON_KEY = "CEOverActionBall.backSquare";
    public static final String PITCH_SQUARE_JSON_KEY = "CEOverActionBall.pitchSquare";
    public static final String BAD_BOWL_JSON_KEY = "CEOverActionBall.badBowl";

    private static final String BOWLER_APPROACH_JSON_KEY = "CEOverActionBall.bowlerApproach";
    private static final String WICKET_KEEPER_POSITION_JSON_KEY = "CEOverActionBall.wicketKeeperPosition";

    //----------------------------------------- java upload keys -------------------------------------

    private static final String JKEY_EVENT_TYPE = "event_type";
    private static final String JKEY_BOWLER = "bowler";
    private static final String JKEY_BATTER = "batter";
    private static final String JKEY_OPPOSITE_BATTER = "opposite_batter";
    private static final String JKEY_PLAYER_REF = "player_ref";
    private static final String JKEY_BALL = "ball";
    private static final String JKEY_FREE_HIT = "freehit";
    protected static final String JKEY_RUNS = "runs";
    protected static final String JKEY_WAGON_WHEEL = "wagon_wheel";
    protected static final String JKEY_PITCH_MAP = "pitch_map";
    protected static final String JKEY_HAS_WAGON_WHEEL = "hasWagonWheel";
    protected static final String JKEY_HAS_PITCH_MAP = "hasPitchMap";
    static protected final String JKEY_BOUNDARY = "boundary";
    private static final String JKEY_BOUNDARY_TYPE = "boundary_type";
    protected static final String JKEY_UPLOAD_PITCH_MAP = "pitch_map";
    protected static final String JKEY_UPLOAD_WAGON_WHEEL = "wagon_wheel";
    private static final String JKEY_UPLOAD_RUNS = "runs";
    protected static final String JKEY_RUNS_BALL = "Runs %s";
    //---------------------------------Engine Json Commentary Keys -------------------------------------------
    private static final String JKEY_ENGINE_PITCH_MAP = "pitchmap";
    private static final String JKEY_ENGINE_WAGON_WHEEL = "wagonwheel";

    public static final String KEY_BALL_STRING = "ballString";
    public static final String KEY_TYPE_STRING = "typeString";
    public static final String KEY_COMMENTARY = "commentary";

    /**
     * The stats JSON stores this as an ordinal into values(), while the upload JSON writes
     * getValue().
     */
    protected CEConstants.CEBallBoundaryType boundaryType;
    protected int runs;

    /**
     * These flags come straight from the stats JSON and are reported by hasWagonWheelStats and
     * hasPitchMapStats. Nothing here checks them against whether wagonWheel or pitchMap was built.
     */
    private boolean hasWagonWheel;
    private boolean hasPitchMap;

    /**
     * This stays null unless the stats JSON held a nested wagon-wheel object, and the same applies
     * to pitchMap below. The output methods must handle null.
     */
    @Nullable
    protected WagonWheel wagonWheel;
    @Nullable
    protected PitchMap pitchMap;

    /**
     * These are read from the nested wagon-wheel object and used only to build wagonWheel in
     * makeWW. org.json's optDouble gives NaN for a missing key, so a missing value becomes a NaN
     * float.
     */
    private float hitAngleRads;
    private float heightSliderProportion;
    private float cutSliderProportion;
    private float ellipseProportion;

    /**
     * These are read from the nested pitch-map object. A missing key gives 0 or false.
     */
    private int pitchSquare;
    private int backSquare;
    private boolean badBowl;

    /**
     * These defaults apply only to the no-argument constructor, because the JSON constructor
     * always overwrites both fields through lookup.
     */
    protected CEConstants.CEBowlerApproach bowlerApproach = CEConstants.CEBowlerApproach.CE_BOWLER_APPROACH_NOT_SET;
    protected CEConstants.CEWicketKeeperPosition wicketKeeperPosition = CEConstants.CEWicketKeeperPosition.CE_WICKET_KEEPER_POSITION_NOT_SET;

    /**
     * Apart from bowlerApproach and wicketKeeperPosition, every field keeps its Java default here,
     * so boundaryType is null and runs is 0.
     */
    public CEOverActionBall() { }

    public CEOverActionBall(JSONObject statsJson) {
        super(statsJson);
        // A plain ball grants every audit permission.
        permissions = EnumSet.allOf(Auditable.AuditPermissions.class);
        // A missing key gives 0, which selects the first boundary constant. An ordinal outside the
        // enum's range throws ArrayIndexOutOfBoundsException.
        boundaryType = CEConstants.CEBallBoundaryType.values()[statsJson.optInt(BOUNDARY_JSON_KEY)];
        hasWagonWheel = statsJson.optBoolean(HAS_WAGON_WHEELS_JSON_KEY);
        hasPitchMap = statsJson.optBoolean(HAS_PITCHMAPS_JSON_KEY);
        runs = statsJson.optInt(RUNS_JSON_KEY);

        // optJSONObject returns null when the key is absent or its value is not an object, and
        // that null skips the whole block.
        JSONObject jWagonWheel = statsJson.optJSONObject(WAGON_WHEEL_JSON_KEY);

        if(jWagonWheel != null) {
            hitAngleRads = (float)jWagonWheel.optDouble(HIT_ANGLE_RADS_JSON_KEY);
            heightSliderProportion = (float)jWagonWheel.optDouble(HEIGHT_SLIDER_PROPORTION_JSON_KEY);
            cutSliderProportion = (float)jWagonWheel.optDouble(CUT_SLIDER_PROPORTION_JSON_KEY);
            ellipseProportion = (float)jWagonWheel.optDouble(ELLIPSE_PROPORTION_JSON_KEY);
            // This must run after the four fields above are assigned, because makeWW reads them.
            wagonWheel = makeWW();
        }

        JSONObject jPitchMap = statsJson.optJSONObject(PITCHMAP_JSON_KEY);

        if(jPitchMap != null) {
            pitchSquare = jPitchMap.optInt(PITCH_SQUARE_JSON_KEY);
            backSquare = jPitchMap.optInt(BACK_SQUARE_JSON_KEY);
            badBowl = jPitchMap.optBoolean(BAD_BOWL_JSON_KEY);
            // As with the wagon wheel, makePM reads the three fields just set, so it must run
            // last.
            pitchMap = makePM();
        }

        // A missing key passes 0 to lookup.
        bowlerApproach = CEConstants.CEBowlerApproach.lookup(statsJson.optInt(BOWLER_APPROACH_JSON_KEY));
        wicketKeeperPosition = CEConstants.CEWicketKeeperPosition.lookup(statsJson.optInt(WICKET_KEEPER_POSITION_JSON_KEY));

    }

    private WagonWheel makeWW() {
        // The wagon wheel built from stored JSON is always of type NORMAL.
        return new WagonWheel(hitAngleRads, heightSliderProportion, cutSliderProportion,
                ellipseProportion, WagonWheel.WagonWheelType.NORMAL);

    }

    private PitchMap makePM() {
        return new PitchMap(pitchSquare, backSquare, badBowl);
    }

    public int getRuns() {
        return runs;
    }

    /**
     * Only the field changes. Every later JSON output and engine event reads the new value, but
     * nothing that was already built is recomputed.
     */
    public void setRuns(int runs) {
        this.runs = runs;
    }

    public CEConstants.CEBallBoundaryType getBoundaryType() {
        return boundaryType;
    }

    @Override
    public CEConstants.CEOverActionType getActionType() {
        return CEConstants.CEOverActionType.CE_ACTION_BALL;
    }

    @Override
    public JSONObject getLiveJson() throws JSONException {
        JSONObject ballJson = super.getLiveJson();
        // Commentary comes from the CricEngine singleton, which receives this action.
        String commentary = CricEngine.getInstance().getActionCommentary(this);

        ballJson.put(KEY_BALL_STRING, String.format(Locale.US, JKEY_RUNS_BALL, runs));
        // typeString holds the numeric runs here. CEOverActionExtraBall overwrites it with its
        // extra type string.
        ballJson.put(KEY_TYPE_STRING, runs);
        ballJson.put(KEY_COMMENTARY, commentary);
        ballJson.put(JKEY_UPLOAD_RUNS, runs);

        // JSONObject.NULL keeps the key present with an explicit null, unlike toJson, where
        // putting a plain null removes the key.
        ballJson.put(JKEY_WAGON_WHEEL, wagonWheel != null ? wagonWheel.toJson() : JSONObject.NULL);
        ballJson.put(JKEY_PITCH_MAP, pitchMap != null ? pitchMap.toJson(): JSONObject.NULL);

        return ballJson;
    }

    public WagonWheel getWagonWheel() {
        return wagonWheel;
    }

    @Override
    public boolean hasWagonWheelStats() {
        return hasWagonWheel;
    }

    @Override
    public boolean hasPitchMapStats() {
        return hasPitchMap;
    }

    public PitchMap getPitchMap() {
        return pitchMap;
    }

    @Override
    public JSONObject toJson(int order, int legalDeliveryOrder, final int wideValue, int noBallValue) throws JSONException {
        JSONObject actionJson = super.toJson(order, legalDeliveryOrder, wideValue, noBallValue);

        //---------------------------------Wagon Wheel--------------------------------------
        actionJson.put(JKEY_UPLOAD_WAGON_WHEEL, wagonWheel != null ? wagonWheel.toJson() : null);

        //----------------------------------Pitch Map-------------------------------------
        actionJson.put(JKEY_UPLOAD_PITCH_MAP, pitchMap != null ? pitchMap.toJson() : null);

        //----------------------------------Bowler-----------------------------------------------
        // The bowler is written without a null check, unlike the batters, so putPlayerInfoToJson
        // requires getBowler to be non-null here.
        putPlayerInfoToJson(actionJson, getBowler(), JKEY_BOWLER);

        //--------------------------------Batter-------------------------------------------
        final MatchPlayer facingBatsman = getFacingBatsman();

        // A missing facing or non-facing batsman simply leaves its key out of the JSON.
        if(facingBatsman != null)
            putPlayerInfoToJson(actionJson, facingBatsman, JKEY_BATTER);

        //--------------------------------Opposite Batter---------------------------------------------
        final MatchPlayer nonFacingBatsman = getNonFacingBatsman();

        if(nonFacingBatsman != null)
            putPlayerInfoToJson(actionJson, nonFacingBatsman, JKEY_OPPOSITE_BATTER);

        //----------------------------------Ball ------------------------------------------------
        JSONObject ballJson = new JSONObject();

        // The free-hit flag is always written as false here.
        ballJson.put(JKEY_FREE_HIT, false);
        ballJson.put(JKEY_UPLOAD_RUNS, runs);
        ballJson.put(JKEY_BOUNDARY_TYPE, boundaryType.getValue());
        actionJson.put(JKEY_BALL, ballJson);

        //----------------------------------Extra ---------------------------------------------
        // added by CEOverActionExtraBall.toJson()

        return actionJson;
    }

    /**
     * Each player is written as an object holding only the player's database id as a string, for
     * example {"player_ref":"12"} for id 12.
     */
    private void putPlayerInfoToJson(JSONObject contentJson, MatchPlayer player, String playerJsonKey) throws JSONException {
        JSONObject jNewPlayer =  new JSONObject();
        jNewPlayer.put(JKEY_PLAYER_REF, String.valueOf(player.getDbId()));
        contentJson.put(playerJsonKey, jNewPlayer);
    }

    @Override
    public boolean isLegalDelivery() {
        return true;
    }

    @Override
    public String toString() {
        return String.valueOf(runs);
    }

    @Override
    public String[] getActionImageLabels() {
        // A ball with 0 runs shows the dot icon string, and any other total shows its digits, for
        // example "3".
        return new String[] {runs == 0 ? ActionImageButton.DOT_ICON_STRING : String.valueOf(runs)};
    }

    /**
     * A plain ball reports no extra and, in getExtraPoints, zero extra points. The extra-ball
     * subclass overrides both.
     */
    public CEConstants.CEExtraBallType getExtraType() {
        return CEConstants.CEExtraBallType.CE_EXTRA_NO_EXTRA;
    }

    public CEBallEvent createEngineBallEvent() {
        // The engine event carries the boundary type, runs, bowler approach and keeper position.
        return new CEBallEvent(boundaryType, runs, bowlerApproach, wicketKeeperPosition);
    }

    @Override
    public void fromCommentaryJson(JSONObject actionJson) {
        super.fromCommentaryJson(actionJson);
        runs = actionJson.optInt(RUNS_JSON_KEY);
    }

    public int getExtraPoints() {
        return 0;
    }

    @Override
    public String getEngineCommentary() {
        String engineCommentary = super.getEngineCommentary();
        MatchPlayer facingBatsman = getFacingBatsman();
        MatchPlayer bowler = getBowler();

        if (facingBatsman != null){
            String batsmanShortName = facingBatsman.getShortName();
            if (batsmanShortName != null){
                engineCommentary =engineCommentary.replace(COMMENTARY_BATSMAN,batsmanShortName);
            }
        }

        if (bowler != null){
            String bowlerShortName = bowler.getShortName();
            if (bowlerShortName != null){
                engineCommentary =engineCommentary.replace(COMMENTARY_BOWLER,bowlerShortName);
            }
        }

        return engineCommentary;
    }


}
