/*
 * Represents an injury recorded in an over. The injured player and the details text are read from
 * JSON in both the JSON constructor and fromCommentaryJson. Engine commentary substitutes the
 * player's short name and the details into their placeholders. The live JSON marks the action with
 * the ball string "in" and puts the engine commentary into both typeString and commentary.
 */
package nz.co.dalrelin.android.crichq.engine.actions;

import java.util.EnumSet;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.Auditable;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEPlayer;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class CEOverActionInjured extends CEOverAction{

  private static final String OVER_ACTION_INJURED_CLASS_JSON_KEY = "CEOverActionInjured";
  private static final String OVER_ACTION_INJURED_PLAYER = "CEOverActionInjured.player";
  private static final String OVER_ACTION_INJURED_DETAILS = "CEOverActionInjured.details";

  private static final String COMMENTARY_INJURED_PLAYER = "[injuredPlayer]";
  private static final String COMMENTARY_INJURED_DETAILS = "[injuredDetails]";


  //---------------------------Commentary Keys----------------------------------------------------------
  private static final String JVALUE_INJURY_TYPE = "in";

  private CEPlayer player;

  private String injuredDetails;

  public CEOverActionInjured(){

  }

  public CEOverActionInjured(@NotNull JSONObject actionJson) {
    super(actionJson);
    // An injury can have actions added before or after it, but the code grants no other
    // permission.
    permissions = EnumSet.of(Auditable.AuditPermissions.CAN_ADD_BEFORE, Auditable.AuditPermissions.CAN_ADD_AFTER);
     // The player is rebuilt from the nested player object, which is null when the key is absent.
     player = new CEPlayer((actionJson.optJSONObject(OVER_ACTION_INJURED_PLAYER)));
    // optString gives an empty string for a missing key, so the details placeholder is then
    // replaced by nothing.
    injuredDetails = actionJson.optString(OVER_ACTION_INJURED_DETAILS);
  }


  @Override
  public CEConstants.CEOverActionType getActionType() {
    return CEConstants.CEOverActionType.CE_ACTION_INJURED;
  }

  @Override
  public String[] getActionImageLabels() {
    return new String[] {"In"};
  }

  @Override
  public void fromCommentaryJson(JSONObject actionJson) {
    super.fromCommentaryJson(actionJson);
    player = new CEPlayer((actionJson.optJSONObject(OVER_ACTION_INJURED_PLAYER)));
    injuredDetails = actionJson.optString(OVER_ACTION_INJURED_DETAILS);

  }

  @Override
  public String getEngineCommentary() {
    String engineCommentary = super.getEngineCommentary();

    // If there is no match player or short name, [injuredPlayer] stays in the text. The details
    // placeholder is always replaced.
    MatchPlayer injuredPlayer = player.getMatchPlayer();
    if (injuredPlayer != null){
      String injuredPlayerShortName = injuredPlayer.getShortName();
      if (injuredPlayerShortName != null){
        engineCommentary = engineCommentary.replace(COMMENTARY_INJURED_PLAYER, injuredPlayerShortName);
      }
    }

    return engineCommentary.replace(COMMENTARY_INJURED_DETAILS, injuredDetails);
  }

  @Override
  public JSONObject getLiveJson() throws JSONException {
    // The engine's commentary for this action fills both typeString and commentary, while the ball
    // string is fixed to "in".
    String commentary = CricEngine.getInstance().getActionCommentary(this);
    JSONObject liveJson = super.getLiveJson();
    liveJson.put(CEOverActionBall.KEY_BALL_STRING, JVALUE_INJURY_TYPE);
    liveJson.put(CEOverActionBall.KEY_TYPE_STRING, commentary);
    liveJson.put(CEOverActionBall.KEY_COMMENTARY, commentary);
    return liveJson;
  }


}
