/*
 * Abstract base for team and umpire reviews that holds the review outcome; each subclass's JSON
 * constructor fills it after this constructor hands the JSON to CEOverAction.
 */
package nz.co.dalrelin.android.crichq.engine.actions;

import nz.co.dalrelin.android.crichq.engine.CEConstants;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public abstract class CEOverActionReview extends CEOverAction {

    /**
     * Left unassigned by both constructors here; subclasses set it.
     */
    protected CEConstants.CEReviewOutcome outcome;

    protected CEOverActionReview() {
    }

    public CEOverActionReview(@NotNull JSONObject reviewJson) {
        super(reviewJson);
    }

    /**
     * getOutcome
     *
     * @return CEReviewOutcome
     */
    public CEConstants.CEReviewOutcome getOutcome() {
        return outcome;
    }

}
