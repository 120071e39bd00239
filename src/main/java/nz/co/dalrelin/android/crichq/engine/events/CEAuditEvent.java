package nz.co.dalrelin.android.crichq.engine.events;

import com.j256.ormlite.field.DatabaseField;

import nz.co.dalrelin.android.crichq.engine.actions.CEOverAction;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for an audit event.
 */
public abstract class CEAuditEvent extends CEEvent {

  private static final String CLASS_JSON_KEY = "CEAuditEvent";

  private static final String ACTION_ID_JSON_KEY = CLASS_JSON_KEY + ".actionId";

  public static final String INNINGS_ID_JSON_KEY = CLASS_JSON_KEY + ".inningsId";

  /* Innings that action occurred
   * For speed, storing the id of the innings the action occurred (avoids a surplus
   * lookup of this value when a delete occurs).
   */
  @DatabaseField
  private int inningsId;

  // Engine id of the corresponding action we are auditing.
  @DatabaseField
  private int actionId;


  /**
   * For ORMLite rows. inningsId and actionId stay 0 until the row is loaded.
   */
  protected CEAuditEvent() {
  }

  /**
   * Copies the ids at construction, so later changes to the action do not reach this event.
   */
  protected CEAuditEvent(@NotNull CEOverAction action) {
    super();
    this.inningsId = action.getInningsId();
    this.actionId = action.getEngineId();
  }

  @Override
  public JSONObject toJSON() throws JSONException {
    // Subclasses call super.toJSON() first, so each JSON object also carries these base keys.
    JSONObject jsonObj = super.toJSON();
    jsonObj.put(INNINGS_ID_JSON_KEY, inningsId);
    jsonObj.put(ACTION_ID_JSON_KEY, actionId);
    return jsonObj;
  }
}
