/*
 * Represents a review requested by a team, storing the reviewing team and the review outcome. Both
 * are read from class-prefixed keys of the action JSON, in the constructor and again in
 * fromCommentaryJson. The team id is resolved to a MatchTeam through the current match of the
 * CricEngine singleton, so a match must be loaded before either of these runs. getEngineCommentary
 * puts the team's long name in place of "[team]". getLiveJson adds the type string "team_review"
 * and the outcome's value.
 */
package nz.co.dalrelin.android.crichq.engine.actions;

import java.util.EnumSet;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.Auditable;
import nz.co.dalrelin.android.crichq.match.model.MatchTeam;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class CEOverActionTeamReview extends CEOverActionReview {
    private static final String TEAM_REVIEW_ACTION_CLASS_JSON_KEY
            = "CEOverActionTeamReview";
    private static final String TEAM_REVIEW_ACTION_TEAM_ENGINE_ID_JSON_KEY =
            TEAM_REVIEW_ACTION_CLASS_JSON_KEY + ".teamEngineId";
    private static final String TEAM_REVIEW_ACTION_OUTCOME_JSON_KEY =
            TEAM_REVIEW_ACTION_CLASS_JSON_KEY + ".outcome";
    private static final String KEY_OUTCOME = "outcome";
    private static final String COMMENTARY_TEAM = "[team]";
    private static final String TYPE_STRING_TEAM_REVIEW = "team_review";
    private MatchTeam matchTeam;

    public CEOverActionTeamReview() {
    }

    /**
     * CEOverActionTeamReview constructor
     *
     * @param reviewJson The given json source
     */
    public CEOverActionTeamReview(@NotNull JSONObject reviewJson) {
        super(reviewJson);
        // Actions may be inserted before or after a review in an audit, and nothing else is
        // permitted.
        permissions = EnumSet.of(Auditable.AuditPermissions.CAN_ADD_BEFORE,
                                 Auditable.AuditPermissions.CAN_ADD_AFTER);
        // A missing key reads as 0 and is still passed to the team lookup.
        int teamId = reviewJson.optInt(TEAM_REVIEW_ACTION_TEAM_ENGINE_ID_JSON_KEY);
        CricEngine engine = CricEngine.getInstance();
        matchTeam = engine.getMatch().getMatchTeamByEngineId(teamId);
        int revInt = reviewJson.optInt(TEAM_REVIEW_ACTION_OUTCOME_JSON_KEY);
        // outcome is the field declared in CEOverActionReview.
        outcome = CEConstants.CEReviewOutcome.lookup(revInt);
    }

    /**
     * getActionType
     *
     * @return CEOverActionType
     */
    @Override
    public CEConstants.CEOverActionType getActionType() {
        return CEConstants.CEOverActionType.CE_ACTION_TEAM_REVIEW;
    }

    @Override
    public String[] getActionImageLabels() {
        return new String[] {"DRS"};
    }

    /**
     * fromCommentaryJson
     *
     * @param actionJson The given json source
     */
    @Override
    public void fromCommentaryJson(JSONObject actionJson) {
        super.fromCommentaryJson(actionJson);
        int teamId = actionJson.optInt(TEAM_REVIEW_ACTION_TEAM_ENGINE_ID_JSON_KEY);
        CricEngine engine = CricEngine.getInstance();
        // Repeats the constructor's lookups, so it needs the same loaded match.
        matchTeam = engine.getMatch().getMatchTeamByEngineId(teamId);
        int revInt = actionJson.optInt(TEAM_REVIEW_ACTION_OUTCOME_JSON_KEY);
        outcome = CEConstants.CEReviewOutcome.lookup(revInt);
    }

    /**
     * getEngineCommentary
     *
     * @return String
     */
    @Override
    public String getEngineCommentary() {
        String engineCommentary = super.getEngineCommentary();
        // Without a resolved team or a long name, the placeholder is left in the commentary.
        if (matchTeam != null) {
            String teamName = matchTeam.getLongDisplayName();
            if (teamName != null) {
                engineCommentary = engineCommentary.replace(COMMENTARY_TEAM, teamName);
            }
        }
        return engineCommentary;
    }

    /**
     * getLiveJson
     *
     * @return JSONObject
     * @throws JSONException Thrown
     */
    @Override
    public JSONObject getLiveJson() throws JSONException {
        JSONObject actionJson = super.getLiveJson();
        actionJson.put("typeString", TYPE_STRING_TEAM_REVIEW);
        // Serialises the outcome through getValue, so outcome must already be set.
        actionJson.put(KEY_OUTCOME, outcome.getValue());
        return actionJson;
    }

}
