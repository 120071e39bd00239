package nz.co.dalrelin.android.crichq.engine.events;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverAction;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for representing a modification of a ball that is NOT part of the match-sheet.
 * <p/>
 * So: Modifying changed for the innings or baller-for-the-over, are represented here.
 */
public class CEAuditModifyBallEvent extends CEAuditEvent {

  /**
   * Each constant holds an explicit index sent in the JSON, so reordering the constants does not
   * change the wire value. The database column uses the ordinal, which here matches the index.
   */
  public enum AuditChangeBowlerType {
    NO_CHANGE(0),
    CHANGE_BOWLER_FOR_BALL(1),
    CHANGE_BOWLER_FOR_OVER(2);

    private final int engineEnumIndex;

    private AuditChangeBowlerType(int index) {
      this.engineEnumIndex = index;
    }

    public int getEngineEnumIndex() {
      return engineEnumIndex;
    }
  }

  public enum AuditChangeBatsmanType {
    NO_CHANGE(0),
    CHANGE_BATSMAN_FOR_BALL(1),
    CHANGE_BATSMAN_FOR_INNINGS(2);

    private final int engineEnumIndex;

    private AuditChangeBatsmanType(int index) {
      this.engineEnumIndex = index;
    }

    public int getEngineEnumIndex() {
      return engineEnumIndex;
    }
  }

  /**
   * The key prefix is "CEAuditModifyEvent", not the class name. Renaming it changes every key
   * sent.
   */
  private static final String CLASS_JSON_KEY = "CEAuditModifyEvent";

  private static final String CHANGE_FACING_BATSMEN_TYPE_JSON_KEY = CLASS_JSON_KEY + ".changeFacingBatsmanType";

  private static final String NEW_FACING_BATSMAN_ID_JSON_KEY = CLASS_JSON_KEY + ".newFacingBatsmanId";

  private static final String CHANGE_NON_FACING_BATSMEN_TYPE_JSON_KEY = CLASS_JSON_KEY + ".changeNonFacingBatsmanType";

  private static final String NEW_NON_FACING_BATSMAN_ID_JSON_KEY = CLASS_JSON_KEY + ".newNonFacingBatsmanId";

  private static final String CHANGE_BOWLER_TYPE_JSON_KEY = CLASS_JSON_KEY + ".changeBowlerType";
  private static final String NEW_BOWLER_ID_JSON_KEY = CLASS_JSON_KEY + ".newBowlerId";

  private static final String SWITCHED_BATSMEN_JSON_KEY = CLASS_JSON_KEY + ".switchedBatsman";

  /* If modified the batsman on facing etc.
   */
  @DatabaseField(dataType = DataType.ENUM_INTEGER)
  private AuditChangeBatsmanType facingBatsmanChange;

  @DatabaseField(foreign = true, foreignAutoRefresh = true)
  @Nullable
  private MatchPlayer newFacingBatsman;

  // If modified the non-facing batsman.
  @DatabaseField(dataType = DataType.ENUM_INTEGER)
  private AuditChangeBatsmanType nonFacingBatsmanChange;

  @DatabaseField(foreign = true, foreignAutoRefresh = true)
  @Nullable
  private MatchPlayer newNonFacingBatsman;

  // If modified the baller in the innings.
  @DatabaseField(dataType = DataType.ENUM_INTEGER)
  private AuditChangeBowlerType bowlerChange;

  @DatabaseField(foreign = true, foreignAutoRefresh = true)
  private MatchPlayer newBowler;

  // If true, it means this modify resulted in batsman being switched.
  @DatabaseField
  private boolean batsmanSwitched;

  /*
   * Bowler and batsman that were valid before this event for convenience
   * purposes.
   */
  private long originalFacingId = -1;

  private long originalNonFacingId = -1;

  private long originalBowler = -1;


  private CEAuditModifyBallEvent() {
  }

  public CEAuditModifyBallEvent(CEOverAction action) {
    super(action);
    this.facingBatsmanChange = AuditChangeBatsmanType.NO_CHANGE;
    this.nonFacingBatsmanChange = AuditChangeBatsmanType.NO_CHANGE;
    this.bowlerChange = AuditChangeBowlerType.NO_CHANGE;

    /* Cache original facing and non-facing and bowler for convenience
     * and perf reasons.
     */
    this.originalFacingId = action.getFacingBatsman().getDbId();
    this.originalNonFacingId = action.getNonFacingBatsman().getDbId();
    this.originalBowler = action.getBowler().getDbId();
  }

  /**
   * Changes the facing batsmen, if the new batsman is different to the original.
   *
   * @param newBatsmanType
   * @param newPlayer
   * @return this event
   */
  public CEAuditModifyBallEvent changeFacingBatsman(AuditChangeBatsmanType newBatsmanType, MatchPlayer newPlayer) {
    // Resets first, so a repeat call that names the original batsman undoes an earlier change. The
    // old newFacingBatsman stays set but is not serialised.
    this.facingBatsmanChange = AuditChangeBatsmanType.NO_CHANGE;

    // Only allow a change to be made if the new batsman is different to the existing.
    if (newPlayer.getDbId() != originalFacingId) {
      this.facingBatsmanChange = newBatsmanType;
      this.newFacingBatsman = newPlayer;
    }
    return this;
  }

  /**
   * Changes the non-facing batsmen, if the new batsman is different to the original.
   *
   * @param newBatsmanType
   * @param newPlayer
   * @return this event
   */
  public CEAuditModifyBallEvent changeNonFacingBatsman(AuditChangeBatsmanType newBatsmanType, MatchPlayer newPlayer) {
    this.nonFacingBatsmanChange = AuditChangeBatsmanType.NO_CHANGE;

    // Only allow a change to be made if the new batsman is different to the existing.
    if (newPlayer.getDbId() != originalNonFacingId) {
      this.nonFacingBatsmanChange = newBatsmanType;
      this.newNonFacingBatsman = newPlayer;
    }
    return this;
  }

  /**
   * Changes the bowler, if the new baller is different to the original.
   *
   * @param newBowlerType
   * @param newPlayer
   * @return this event
   */
  public CEAuditModifyBallEvent changeBowler(AuditChangeBowlerType newBowlerType, MatchPlayer newPlayer) {
    // Same reset-then-compare rule as the batsman methods. Passing the original bowler leaves
    // bowlerChange at NO_CHANGE.
    this.bowlerChange = AuditChangeBowlerType.NO_CHANGE;

    // Only allow a change to be made if the new baller is different to the existing.
    if (newPlayer.getDbId() != originalBowler) {
      this.bowlerChange = newBowlerType;
      this.newBowler = newPlayer;
    }
    return this;
  }

  @Override
  public JSONObject toJSON() throws JSONException {
    JSONObject jObj = super.toJSON();

    // Facing batsman.
    appendBatsmanJsonInfo(jObj, facingBatsmanChange, CHANGE_FACING_BATSMEN_TYPE_JSON_KEY,
        newFacingBatsman, NEW_FACING_BATSMAN_ID_JSON_KEY);

    // Non-facing batsman.
    appendBatsmanJsonInfo(jObj, nonFacingBatsmanChange, CHANGE_NON_FACING_BATSMEN_TYPE_JSON_KEY,
        newNonFacingBatsman, NEW_NON_FACING_BATSMAN_ID_JSON_KEY);

    // Bowler
    jObj.put(CHANGE_BOWLER_TYPE_JSON_KEY, bowlerChange.getEngineEnumIndex());
    // The new bowler id is sent only when there is a change. The id sent is the engine id, while
    // the comparison earlier used the DB id.
    if (bowlerChange != AuditChangeBowlerType.NO_CHANGE) {
      jObj.put(NEW_BOWLER_ID_JSON_KEY, newBowler.getEngineId());
    }

    // Always sent, even when nothing else changed.
    jObj.put(SWITCHED_BATSMEN_JSON_KEY, batsmanSwitched);

    return jObj;
  }

  @Override
  public CEConstants.CEEventType getEventType() {
    return CEConstants.CEEventType.CE_EVENT_TYPE_AUDIT_MODIFY;
  }

  private void appendBatsmanJsonInfo(JSONObject jObj, AuditChangeBatsmanType batsmanType,
      String jsonTypeKey, MatchPlayer newPlayer, String jsonIdKey) throws JSONException {

    jObj.put(jsonTypeKey, batsmanType.getEngineEnumIndex());
    // Omits the id key for NO_CHANGE, so newPlayer may be null in that case.
    if (batsmanType != AuditChangeBatsmanType.NO_CHANGE) {
      jObj.put(jsonIdKey, newPlayer.getEngineId());
    }
  }

  public void setBatsmanSwitched(boolean isBatsmanSwitched) {
    this.batsmanSwitched = isBatsmanSwitched;
  }

}
