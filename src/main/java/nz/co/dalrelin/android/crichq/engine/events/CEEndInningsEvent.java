/*
 * Marks the end of an innings by storing the end-innings type as an integer, which ORMLite
 * persists and toJSON adds to the base event's JSON under a class-prefixed key.
 */
package nz.co.dalrelin.android.crichq.engine.events;

import com.j256.ormlite.field.DatabaseField;

import nz.co.dalrelin.android.crichq.engine.CEConstants;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * End innings event - for ending an innings.
 */
public class CEEndInningsEvent extends CEEvent {

  private static final String END_INNINGS_CLASS_JSON_KEY = "CEEndInningsEvent";
 
  private static final String END_INNINGS_TYPE_JSON_KEY = END_INNINGS_CLASS_JSON_KEY + ".endInningsType";

  @DatabaseField
  private int inningsEndType;

  /**
   * No arg constructor for ORMLite.
   */
  public CEEndInningsEvent() {
  }

  public CEEndInningsEvent(@NotNull CEConstants.CEEndInningsType endInnings) {
    // Keeps getValue() rather than the enum itself, so the database column and the JSON field
    // carry the same integer.
    this.inningsEndType = endInnings.getValue();
  }

  @Override
  public JSONObject toJSON() throws JSONException {
    JSONObject jsonObj = super.toJSON();
    jsonObj.put(END_INNINGS_TYPE_JSON_KEY, inningsEndType);
    return jsonObj;
  }

  @Override
  public CEConstants.CEEventType getEventType() {
    return CEConstants.CEEventType.CE_EVENT_TYPE_END_INNINGS;
  }


}
