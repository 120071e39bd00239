/*
 * Represents an umpire review, holding an outcome and a flag that tells whether the review is a
 * post action. Both are set in the JSON constructor from class-prefixed keys. getLiveJson marks
 * the review with the type string "umpire_review", and the over display labels it "U".
 */
package nz.co.dalrelin.android.crichq.engine.actions;

import java.util.EnumSet;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.Auditable;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class CEOverActionUmpireReview extends CEOverActionReview {
    public static final String TYPE_STRING_UMPIRE_REVIEW = "umpire_review";
    private static final String CLASS_JSON_KEY = "CEOverActionUmpireReview";
    private static final String OUTCOME_JSON_KEY = CLASS_JSON_KEY + ".outcome";
    private static final String IS_POST_ACTION_JSON_KEY = CLASS_JSON_KEY + ".isPostAction";
    private boolean isPostAction;

    public CEOverActionUmpireReview() {
    }

    /**
     * CEOverActionUmpireReview constructor
     *
     * @param reviewJson The given json source
     */
    public CEOverActionUmpireReview(@NotNull JSONObject reviewJson) {
        super(reviewJson);
        // Same audit permissions as a team review: actions may be added before or after it.
        permissions = EnumSet.of(Auditable.AuditPermissions.CAN_ADD_BEFORE,
                                 Auditable.AuditPermissions.CAN_ADD_AFTER);
        // optInt reads a missing outcome as 0 before the lookup.
        int revInt = reviewJson.optInt(OUTCOME_JSON_KEY);
        outcome = CEConstants.CEReviewOutcome.lookup(revInt);
        // optBoolean yields false when the key is missing.
        isPostAction = reviewJson.optBoolean(IS_POST_ACTION_JSON_KEY);
    }

    /**
     * getActionType
     *
     * @return CEOverActionType
     */
    @Override
    public CEConstants.CEOverActionType getActionType() {
        return CEConstants.CEOverActionType.CE_ACTION_UMPIRE_REVIEW;
    }

    @Override
    public String[] getActionImageLabels() {
        return new String[] {"U"};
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
        actionJson.put("typeString", TYPE_STRING_UMPIRE_REVIEW);
        return actionJson;
    }

    /**
     * isPostAction
     *
     * @return boolean
     */
    public boolean isPostAction() {
        return isPostAction;
    }
}
