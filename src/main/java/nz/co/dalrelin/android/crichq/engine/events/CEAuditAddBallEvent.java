package nz.co.dalrelin.android.crichq.engine.events;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverAction;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Add Ball audit event.
 * <p/>
 * The user chooses to add a ball either before or after the current ball.
 */
public class CEAuditAddBallEvent extends CEAuditEvent {

  private static final String CLASS_JSON_KEY = "CEAuditAddBallEvent";

  private static final String INSERT_TYPE_JSON_KEY = CLASS_JSON_KEY + ".insertType";

  /**
   * Types. Must remain the same as the backend enumerator!
   */
  public enum AuditAddBallType {
    ADD_BALL_BEFORE_ACTION,
    ADD_BALL_AFTER_ACTION;
  }

  @DatabaseField(dataType = DataType.ENUM_INTEGER)
  private AuditAddBallType addBallType;

  /**
   * Used only by ORMLite when it loads a row.
   */
  private CEAuditAddBallEvent() {
  }

  public CEAuditAddBallEvent(@NotNull CEOverAction action, AuditAddBallType type) {
    super(action);
    this.addBallType = type;
  }

  @Override
  public JSONObject toJSON() throws JSONException {
    JSONObject jObj = super.toJSON();
    // Sends the ordinal, for example ADD_BALL_AFTER_ACTION is 1. A null type would throw here.
    jObj.put(INSERT_TYPE_JSON_KEY, addBallType.ordinal());
    return jObj;
  }

  @Override
  public CEConstants.CEEventType getEventType() {
    return CEConstants.CEEventType.CE_EVENT_TYPE_AUDIT_ADD;
  }
}
