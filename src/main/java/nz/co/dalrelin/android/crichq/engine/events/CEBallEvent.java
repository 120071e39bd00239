package nz.co.dalrelin.android.crichq.engine.events;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.audit.AuditEditFragment;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.pitchmapandwagonwheel.PitchMap;
import nz.co.dalrelin.android.crichq.pitchmapandwagonwheel.WagonWheel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a single ball bowled during an over.
 */
public class CEBallEvent extends CEEvent {

  private static final String CLASS_JSON_KEY = "CEBallEvent";

  private static final String BACK_SQUARE_JSON_KEY = CLASS_JSON_KEY + ".backSquare";

  private static final String PITCH_SQUARE_JSON_KEY = CLASS_JSON_KEY + ".pitchSquare";

  private static final String ELLIPSE_PROPORTION_JSON_KEY = CLASS_JSON_KEY + ".ellipseProportion";

  private static final String CUT_SLIDER_PROPORTION_JSON_KEY = CLASS_JSON_KEY + ".cutSliderProportion";

  private static final String HEIGHT_SLIDER_PROPORTION_JSON_KEY = CLASS_JSON_KEY + ".heightSliderProportion";

  private static final String WAGON_WHEEL_TYPE_JSON_KEY = CLASS_JSON_KEY + ".wagonWheelType";

  private static final String HIT_ANGLE_RADS_JSON_KEY = CLASS_JSON_KEY + ".hitAngleRads";

  private static final String WICKET_KEEPER_POSITION_JSON_KEY = CLASS_JSON_KEY + ".wicketKeeperPosition";

  private static final String BOWLER_APPROACH_JSON_KEY = CLASS_JSON_KEY + ".bowlerApproach";

  private static final String HAS_WAGON_WHEELS_JSON_KEY = CLASS_JSON_KEY + ".hasWagonWheels";

  private static final String HAS_PITCH_MAPS_JSON_KEY = CLASS_JSON_KEY + ".hasPitchMaps";

  public static final String BOUNDARY_JSON_KEY = CLASS_JSON_KEY + ".boundary";

  private static final String RUNS_JSON_KEY = CLASS_JSON_KEY + ".runs";

  private static final String BAD_BOWL_JSON_KEY = CLASS_JSON_KEY + ".badBowl";

  private static final String FREE_HIT_JSON_KEY = CLASS_JSON_KEY + ".freeHit";

  private static final String MATCH_TIME_CREATED_JSON_KEY = CLASS_JSON_KEY + ".matchTimeCreated";

  // The number of runs for the ball.
  @DatabaseField
  protected int runs = 0;

  /* Bowler approach for this ball.
   * 
   * @see CEBowlerApproach
   * 
   * Default to CE_BOWLER_APPROACH_NOT_SET - meaning its not been set.
   */
  @DatabaseField(dataType= DataType.ENUM_INTEGER)
  protected CEConstants.CEBowlerApproach bowlerApproach = CEConstants.CEBowlerApproach.CE_BOWLER_APPROACH_NOT_SET;

  /*
   * Store the wicket keeper position.
   * @see CEWicketKeeperPosition
   * 
   * Default to CE_WICKET_KEEPER_POSITION_NOT_SET - meaning its not been set.
   */
  @DatabaseField(dataType= DataType.ENUM_INTEGER)
  protected CEConstants.CEWicketKeeperPosition wicketKeeperPosition = CEConstants.CEWicketKeeperPosition.CE_WICKET_KEEPER_POSITION_NOT_SET;

  /* Set wagon wheel data if this has it.
   * If false, then the arcSector will be 0 and wagonWheelType NOT_SET.
   * 
   * This would be false for cases where only a subset of the balls
   * in a game are drawn with wagon wheels.
   */
  @DatabaseField
  private boolean hasWagonWheel;

  /*
   * Hit angle in radians.
   * 
   * A hit angle of 0 may also mean no wagon wheel was recorded.
   */
  @DatabaseField
  private float hitAngleRads;

  /*
   * Proportion value of the height slider.
   */
  @DatabaseField
  private float heightSliderProportion;

  /*
   * Proportion value of the cut slider.
   */
  @DatabaseField
  private float cutSliderProportion;

  /*
   * Ellipse proportion.
   */
  @DatabaseField
  private float ellipseProportion;

  /* Arc sector.
   * Only valid if wagon wheel is set (but will be 0 if no wagon wheel on this ball)
   */
  @DatabaseField
  private int arcSector;

  /*
   * Wagon wheel types.
   */
  @DatabaseField
  @NotNull
  private WagonWheel.WagonWheelType wagonWheelType = WagonWheel.WagonWheelType.NOT_SET;

  // Boolean to indicate if the ball has any pitchmap data recorded or not..
  @DatabaseField
  private boolean hasPitchMap;

  /*
   * The pitch square or 0 if none recorded or 
   * if the current match / ball hasn't recorded a pitch
   * map.
   */
  @DatabaseField
  private int pitchSquare;

  /*
   * The back square or 0 if none recorded or 
   * if the current match / ball hasn't recorded a pitch
   * map.
   */
  @DatabaseField
  private int backSquare;

  /*
   * Recorded bad bowl or not.  By default assume false.
   */
  @DatabaseField
  private boolean badBowl;


  /* Boundary type associated with the event.
   * 
   * Stored as an integer which is converted from and to the
   * CEBallBoundaryType enumerator.
   * 
   * @see CEBallBoundaryType for values
   */
  @DatabaseField
  private int boundary; 

  /**
   * No arg constructor for ORMLite.
   */
  public CEBallEvent() {
  }

  /**
   * @param boundaryType
   * @param runs
   */
  public CEBallEvent(CEConstants.CEBallBoundaryType boundaryType, int runs) {
    // Stores the enum's value as an int. getBoundary later indexes values() with it, so each value
    // must equal its ordinal.
    this.boundary = boundaryType.getValue();
    this.runs = runs;
    // Clears pitch map and wagon wheel data so a new ball starts with the has-flags false and
    // numeric fields at 0.
    resetPitchMapData();
    resetWagonWheelData();
  }

  public CEBallEvent(CEConstants.CEBallBoundaryType boundaryType, int runs, 
      CEConstants.CEBowlerApproach bowlerApproach, CEConstants.CEWicketKeeperPosition wicketKeeperPosition) {
    // Runs the reset constructor first, then overrides the two approach defaults.
    this(boundaryType, runs);
    this.bowlerApproach = bowlerApproach;
    this.wicketKeeperPosition = wicketKeeperPosition;
  }

  @Override
  public String toString() {
    return ">BallEvent: \n\t\truns: " + runs;
  }

  @Override
  public JSONObject toJSON() throws JSONException {
    JSONObject jsonObj = super.toJSON();
    addBasicBallInfo(jsonObj);
    return jsonObj;
  }

  /**
   * Protected so subclasses can add the shared ball fields to their own JSON.
   */
  protected void addBasicBallInfo(JSONObject jsonObj) throws JSONException {
    jsonObj.put(BOUNDARY_JSON_KEY, boundary);
    jsonObj.put(RUNS_JSON_KEY, runs);
    jsonObj.put(BOWLER_APPROACH_JSON_KEY, bowlerApproach.getValue());
    jsonObj.put(WICKET_KEEPER_POSITION_JSON_KEY, wicketKeeperPosition.getValue());
    appendWWPMtoJson(jsonObj);
  }

  /**
   * Append Wagon wheel, Pitch map info to json
   * @param jsonObj
   * @throws JSONException
   */
  protected void appendWWPMtoJson(JSONObject jsonObj) throws JSONException {
    // All wagon wheel and pitch map fields are always sent. When the has-flags are false the
    // values are the reset zeros and NOT_SET. arcSector is stored but never serialised.
    jsonObj.put(HAS_WAGON_WHEELS_JSON_KEY, hasWagonWheel);
    jsonObj.put(HIT_ANGLE_RADS_JSON_KEY, hitAngleRads);
    jsonObj.put(HEIGHT_SLIDER_PROPORTION_JSON_KEY, heightSliderProportion);
    jsonObj.put(CUT_SLIDER_PROPORTION_JSON_KEY, cutSliderProportion);
    jsonObj.put(ELLIPSE_PROPORTION_JSON_KEY, ellipseProportion);
    jsonObj.put(WAGON_WHEEL_TYPE_JSON_KEY, wagonWheelType.getValue());

    jsonObj.put(HAS_PITCH_MAPS_JSON_KEY, hasPitchMap);
    jsonObj.put(PITCH_SQUARE_JSON_KEY, pitchSquare);
    jsonObj.put(BACK_SQUARE_JSON_KEY, backSquare);
    jsonObj.put(BAD_BOWL_JSON_KEY, badBowl);
  }

  @Override
  public CEConstants.CEEventType getEventType() {
    return CEConstants.CEEventType.CE_EVENT_TYPE_BALL;
  }

  public int getRuns() {
    return runs;
  }

  public void setRuns(int runs) {
    this.runs = runs;
  }

  /**
   * Shows only the runs preference in the audit edit screen.
   */
  public void setAuditEditActivityPreferences(AuditEditFragment auditEditFragment) {
    auditEditFragment.removeOptionalPreferences();
    auditEditFragment.addPreference(auditEditFragment.getRunsPref());
  }

  public boolean canHaveBoundary() {
    // Only 4 or 6 runs may carry a boundary type.
    return this.runs == 6 || this.runs == 4;
  }

  public void setBoundary(CEConstants.CEBallBoundaryType boundaryType) {
    boundary = boundaryType.getValue();
  }

  public CEConstants.CEBallBoundaryType getBoundary() {
    // Throws ArrayIndexOutOfBoundsException if the stored int is not a valid ordinal.
    return CEConstants.CEBallBoundaryType.values()[boundary];
  }

  /**
   * A plain ball is never an extra. Subclasses may override this.
   */
  public CEConstants.CEExtraBallType getExtraType() {
    return CEConstants.CEExtraBallType.CE_EXTRA_NO_EXTRA;
  }

  public boolean canHavePitchMap() {
    return AppManager.getInstance().isPitchMapOn();
  }

  public void setPitchMap(@Nullable PitchMap pitchMap) {
    // A null argument clears the pitch map data rather than leaving it unchanged.
    if (pitchMap != null) {
      this.hasPitchMap = true;
      this.pitchSquare = pitchMap.getPitchSquare();
      this.backSquare = pitchMap.getBackSquare();
      this.badBowl = pitchMap.isBadBowl();
    }
    else {
      // This will ensure pitch map data is reset.
      resetPitchMapData();
    }
  }

  /**
   * Resets the pitch map data.
   */
  private void resetPitchMapData() {
    this.hasPitchMap = false;
    this.pitchSquare = 0;
    this.backSquare = 0;
    this.badBowl = false;
  }

  /**
   * Resets the wagon wheel data.
   */
  private void resetWagonWheelData() {
    this.hasWagonWheel = false;
    this.hitAngleRads = 0;
    this.heightSliderProportion = 0;
    this.cutSliderProportion = 0;
    this.ellipseProportion = 0;
    this.arcSector = 0;
    this.wagonWheelType = WagonWheel.WagonWheelType.NOT_SET;
  }


  public void setWagonWheel(@Nullable WagonWheel wagonWheel) {
    // A null argument clears every wagon wheel field and sets the type to NOT_SET.
    if (wagonWheel != null) {
      this.hasWagonWheel = true;
      this.hitAngleRads = wagonWheel.getHitAngleRads();
      this.heightSliderProportion = wagonWheel.getHeightSliderProportion();
      this.cutSliderProportion = wagonWheel.getCutSliderProportion();
      this.ellipseProportion = wagonWheel.getEllipseProportion();
      this.arcSector = wagonWheel.getArcSector();
      this.wagonWheelType = wagonWheel.getWagonWheelType();
    }
    else {
      // This will ensure wagon wheel data is reset.
      resetWagonWheelData();
    }
  }

  public boolean canHaveWagonWheel() {
    // Needs the global wagon wheel setting on. A 0-run ball also needs the dot-ball setting, for
    // example runs 0 with dot balls off gives false.
    return AppManager.getInstance().isWagonWheelOn()
        && (this.runs != 0 || AppManager.getInstance().isWagonWheelDotBallOn());
  }

  public boolean isDotBall() {
    // The event type check makes subclasses with other types never count as dot balls, even on 0
    // runs.
    return this.getEventType() == CEConstants.CEEventType.CE_EVENT_TYPE_BALL && runs == 0;
  }

  // A dot ball allows the wicket keep to potentially catch the ball.
  public boolean canKeeperCatchBall() {
    return isDotBall();
  }

  public CEConstants.CEOverActionType getBallEventType() {
    return CEConstants.CEOverActionType.CE_ACTION_BALL;
  }

  /**
   * @param bowlerApproach the bowlerApproach to set for this ball.
   */
  public void setBowlerApproach(CEConstants.CEBowlerApproach bowlerApproach) {
    this.bowlerApproach = bowlerApproach;
  }

  public void setWicketKeeperPosition(CEConstants.CEWicketKeeperPosition wicketKeeperPosition) {
    this.wicketKeeperPosition = wicketKeeperPosition;
  }
}
