/*
 * Turns the engine's JSON warning result into a set of flags and two end-state warnings, then
 * drives the scoring screen from them. The constructor parses everything once. warningCheck is the
 * single entry point and shows at most one prompt from a ranked chain: match end, innings end,
 * over end, bowler cap, then batting caps. Batter and bowler swaps and the review-ball notice are
 * then applied independently of that chain. The CricEngine singleton supplies the current players
 * and whether each kind of end dialog should still be shown.
 */
package nz.co.dalrelin.android.crichq.engine.stats.gamestats;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;
import nz.co.dalrelin.android.crichq.match.score.EndOverDialog;
import nz.co.dalrelin.android.crichq.match.score.ModalMonoResultInterface;
import nz.co.dalrelin.android.crichq.match.score.RequestNewBatsmanModal;
import nz.co.dalrelin.android.crichq.match.score.RequestNewBowlerDueToCapModal;
import nz.co.dalrelin.android.crichq.match.score.ScoringActivity;
import nz.co.dalrelin.android.crichq.util.LogManager;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class CEMatchWarningContainer {

    /**
     * Every key is prefixed with this class name, so the keys read here must match the ones the
     * engine writes into its result string; a renamed key makes that flag read as false or zero.
     */
    private static final String CLASS_JSON_KEY = "CEMatchWarningContainer";
    private static final String BATSMAN_SWITCHED_JSON_KEY = CLASS_JSON_KEY + ".batsmanSwitched";
    private static final String BOWLER_SWITCHED_END_JSON_KEY = CLASS_JSON_KEY + ".bowlerSwitched";
    private static final String OVER_SHOULD_END_JSON_KEY = CLASS_JSON_KEY + ".overShouldEnd";
    private static final String SHOULD_CHOOSING_FACING_BATSMAN_JSON_KEY = CLASS_JSON_KEY + ".shouldChoosingFacingBatsman";
    private static final String FACING_BATSMAN_MAX_RUNS_JSON_KEY = CLASS_JSON_KEY + ".facingBatsmanMaxRuns";
    private static final String FACING_BATSMAN_MAX_OVERS_JSON_KEY = CLASS_JSON_KEY + ".facingBatsmanMaxOvers";
    private static final String NON_FACING_BATSMAN_MAX_RUNS_JSON_KEY = CLASS_JSON_KEY + ".nonFacingBatsmanMaxRuns";
    private static final String NON_FACING_BATSMAN_MAX_OVERS_JSON_KEY = CLASS_JSON_KEY + ".nonFacingBatsmanMaxOvers";
    private static final String BOWLER_MAX_OVER_JSON_KEY = CLASS_JSON_KEY + ".bowlerMaxOver";
    private static final String NON_ACTIVE_BOWLER_MAX_OVER_JSON_KEY = CLASS_JSON_KEY + ".nonActiveBowlerMaxOver";
    private static final String INNINGS_END_WARNING_JSON_KEY = CLASS_JSON_KEY + ".inningsEndWarning";
    private static final String MATCH_END_WARNING_JSON_KEY = CLASS_JSON_KEY + ".matchEndWarning";
    private static final String REVIEW_SUCCESSFUL_ASK_NEW_BALL_JSON_KEY = CLASS_JSON_KEY + ".reviewSuccessfulAskNewBall";

    /**
     * Order matters: the constructor maps the engine's integer to a constant by ordinal, so the
     * first constant must stay the "no warning" value that a missing key (optInt gives 0) decodes
     * to, and reordering changes the meaning of incoming values.
     */
    public enum CEMatchWarning {
        CE_MATCH_WARNING_NO_WARNING, // none
        CE_MATCH_WARNING_NEW_INNINGS_ALL_OUT,
        CE_MATCH_WARNING_NEW_INNINGS_MAX_OVER,
        CE_MATCH_WARNING_MATCH_END_HOME_WON,
        CE_MATCH_WARNING_MATCH_END_AWAY_WON,
        CE_MATCH_WARNING_MATCH_END_TIE,
        CE_MATCH_WARNING_MATCH_END_DRAW
    }

    /**
     * The type of warning that is required to notify the GUI to
     * take some action.
     */
    public enum CEWarningType {
        CE_NO_WARNING,
        /**
         * Passed to RequestNewBatsmanModal so the replacement modal knows whether the batsman
         * leaves because of the run cap or the over cap.
         */
        CE_WARNING_BATSMAN_MAX_RUNS,
        CE_WARNING_BATSMAN_MAX_OVERS,
        CE_WARNING_BOWLER_MAX_OVERS
    }

    /**
     * Both start as no warning and are replaced by the constructor's decoded values.
     */
    private CEMatchWarning inningsEndWarning = CEMatchWarning.CE_MATCH_WARNING_NO_WARNING;
    private CEMatchWarning matchEndWarning = CEMatchWarning.CE_MATCH_WARNING_NO_WARNING;

    private final boolean batsmanSwitched;
    private final boolean bowlerSwitched;
    private final boolean overShouldEnd;
    private final boolean shouldChooseFacingBatsman;
    private final boolean facingBatsmanMaxRuns;
    private final boolean facingBatsmanMaxOvers;
    private final boolean nonFacingBatsmanMaxRuns;
    private final boolean nonFacingBatsmanMaxOvers;
    private final boolean bowlerMaxOver;
    private final boolean nonActiveBowlerMaxOver;
    private final boolean reviewSuccessfulAskNewBall;

    /**
     * Every value is read with opt* calls, so a key absent from the result leaves its flag false
     * and its end warning at index 0, which is no warning.
     */
    public CEMatchWarningContainer(String result) {
        final JSONObject warningsJson = CricEngine.stringToJsonObject(result);

        this.batsmanSwitched = warningsJson.optBoolean(BATSMAN_SWITCHED_JSON_KEY);
        this.bowlerSwitched = warningsJson.optBoolean(BOWLER_SWITCHED_END_JSON_KEY);
        this.overShouldEnd = warningsJson.optBoolean(OVER_SHOULD_END_JSON_KEY);
        this.shouldChooseFacingBatsman = warningsJson.optBoolean(SHOULD_CHOOSING_FACING_BATSMAN_JSON_KEY);
        this.facingBatsmanMaxRuns = warningsJson.optBoolean(FACING_BATSMAN_MAX_RUNS_JSON_KEY);
        this.facingBatsmanMaxOvers = warningsJson.optBoolean(FACING_BATSMAN_MAX_OVERS_JSON_KEY);
        this.nonFacingBatsmanMaxRuns = warningsJson.optBoolean(NON_FACING_BATSMAN_MAX_RUNS_JSON_KEY);
        this.nonFacingBatsmanMaxOvers = warningsJson.optBoolean(NON_FACING_BATSMAN_MAX_OVERS_JSON_KEY);
        this.bowlerMaxOver = warningsJson.optBoolean(BOWLER_MAX_OVER_JSON_KEY);
        this.nonActiveBowlerMaxOver = warningsJson.optBoolean(NON_ACTIVE_BOWLER_MAX_OVER_JSON_KEY);
        // Example: an innings-end value of 1 decodes to CE_MATCH_WARNING_NEW_INNINGS_ALL_OUT and 2
        // to CE_MATCH_WARNING_NEW_INNINGS_MAX_OVER.
        this.inningsEndWarning = CEMatchWarning.values()[warningsJson.optInt(INNINGS_END_WARNING_JSON_KEY)];
        this.matchEndWarning = CEMatchWarning.values()[warningsJson.optInt(MATCH_END_WARNING_JSON_KEY)];
        this.reviewSuccessfulAskNewBall = warningsJson.optBoolean(REVIEW_SUCCESSFUL_ASK_NEW_BALL_JSON_KEY);
    }

    public boolean isShouldChoosingFacingBatsman() {
        return shouldChooseFacingBatsman;
    }

    /**
     * Call after an engine update with the activity that hosts the prompts; only the first
     * matching branch of the if/else chain prompts, so a pending match end hides an over end or
     * cap on this pass.
     */
    public void warningCheck(@NotNull final ScoringActivity scoringActivity) {
        // Check for warnings (i.e. is end of over, first innings over, or match over.)
        final CricEngine cricEngine = CricEngine.getInstance();

        printEngineWarning();

        // Match end wins only if the engine still wants its dialog shown; otherwise control falls
        // to the next checks.
        if (matchEndWarning != CEMatchWarning.CE_MATCH_WARNING_NO_WARNING && cricEngine.getEndMatchWarning().shouldDisplayDialog()) {
            cricEngine.promptMatchEnded(matchEndWarning);

        } else if (inningsEndWarning != CEMatchWarning.CE_MATCH_WARNING_NO_WARNING
                && matchEndWarning == CEMatchWarning.CE_MATCH_WARNING_NO_WARNING && cricEngine.getEndInningsWarning().shouldDisplayDialog()) {
            // The extra match-end test in this condition keeps an innings prompt from showing
            // while a match end is pending but its dialog is suppressed; in that case the chain
            // goes on to the over-end check.
            cricEngine.promptInningsEnded(inningsEndWarning);

        } else if (overShouldEnd && cricEngine.getEndOverWarning().shouldDisplayDialog() && !cricEngine.isWaitingForReviewOutcome()) {

            // Reached only when no review outcome is pending, so a review in progress holds back
            // the end-of-over prompt; the vibration draws the scorer's attention to it.
            final EndOverDialog dialog = new EndOverDialog(scoringActivity);
            scoringActivity.modalPrompt(scoringActivity.loadString(R.string.message_end_over), dialog);

            scoringActivity.notifyByVibrate();

        } else if (bowlerMaxOver) {

            // With no current bowler the cap flag is ignored, and because this branch was taken,
            // batting caps are not checked on this pass.
            final MatchPlayer bowler = cricEngine.getBowler();

            if (bowler != null) {
                final RequestNewBowlerDueToCapModal newBowlerModal = new RequestNewBowlerDueToCapModal(scoringActivity, bowler.getEngineId());
                final String msg = String.format(scoringActivity.loadString(R.string.innings_bowler_overs_cap_reached_dialog), bowler.getShortName());
                scoringActivity.modalPrompt(msg, newBowlerModal);
            }
        } else {
            // The facing batsman goes first and the non-facing one is checked only when the facing
            // one raised no prompt. Example: facing has no caps and non-facing has the over cap,
            // so the first call returns false and the second shows the over-cap modal.
            if (!checkBattingCaps(cricEngine.getFacingBatsman(), true, scoringActivity)) {
                checkBattingCaps(cricEngine.getNonFacingBatsman(), false, scoringActivity);
            }
        }
        // Swaps run on every check, whichever prompt, if any, was shown above.
        if (batsmanSwitched) {
            scoringActivity.swapBatter();
        }
        if (bowlerSwitched) {
            scoringActivity.swapBowlers();
        }
        // The wording depends on whether the last review was a team review; the OK handler does
        // nothing, so the dialog only informs the scorer.
        if (reviewSuccessfulAskNewBall) {
            final boolean isTeamReview = CricEngine.getInstance().isLastReviewTeam();
            final String message = scoringActivity.getString(
                    isTeamReview ? R.string.warning_successful_review_insert_ball : R.string.warning_overturned_review_insert_ball);

            scoringActivity.modalPrompt(message, new ModalMonoResultInterface() {

                @SuppressWarnings("EmptyMethod")
                @Override
                public void processOk() { }
            });
        }
    }

    /**
     * Returns true only when a prompt was shown; the run cap takes precedence over the over cap
     * for the same batsman, and a null player always yields false.
     */
    private boolean checkBattingCaps(final MatchPlayer matchPlayer, final boolean isFacingBatsman, @NotNull final ScoringActivity scoringActivity) {
        final boolean runCap = isFacingBatsman ? this.facingBatsmanMaxRuns : this.nonFacingBatsmanMaxRuns;
        final boolean overCap = isFacingBatsman ? this.facingBatsmanMaxOvers : this.nonFacingBatsmanMaxOvers;
        boolean batsmanReachedCap = false;

        if (matchPlayer != null) {
            if (runCap) {
                promptBattingRunsCap(matchPlayer, scoringActivity);
                batsmanReachedCap = true;
            } else if (overCap) {
                promptBatsmanOverCap(matchPlayer, scoringActivity);
                batsmanReachedCap = true;
            }
        }
        return batsmanReachedCap;
    }

    /**
     * Debug logging only; it reads the flags warningCheck acts on but changes nothing.
     */
    private void printEngineWarning() {
        LogManager.d(this, "#### Checking Engine Warnings");

        if (facingBatsmanMaxOvers) {
            LogManager.d(this, "#### Engine Warning Containers ##### Should choose new facing batsman, max overs reached for facing batsman");
        }
        if (nonFacingBatsmanMaxOvers) {
            LogManager.d(this, "#### Engine Warning Containers ##### Should choose new non-facing batsman, " +
                    "max overs reached for non facing batsman");
        }
        if (batsmanSwitched) {
            LogManager.d(this, "#### Engine Warning Containers ##### Batsman should switch ");
        }
        if (shouldChooseFacingBatsman) {
            LogManager.d(this, "#### Engine Warning Containers ##### Should choose new facing batsman ");
        }
        if (overShouldEnd) {
            LogManager.d(this, "#### Engine Warning Containers ##### Over should end now ");
        }
        if (inningsEndWarning != CEMatchWarning.CE_MATCH_WARNING_NO_WARNING) {
            LogManager.d(this, "#### Engine Warning Containers ##### Innings should end because of: " + inningsEndWarning);
        }
        if (matchEndWarning != CEMatchWarning.CE_MATCH_WARNING_NO_WARNING) {
            LogManager.d(this, "#### Engine Warning Containers ##### Match should end because of: " + matchEndWarning);
        }
        if (reviewSuccessfulAskNewBall) {
            LogManager.d(this, "#### Engine Warning Containers ##### Successful review. Insert new ball");
        }
    }

    /**
     * Hands the player and the over-cap type to RequestNewBatsmanModal so the modal knows which
     * batsman is replaced and why.
     */
    private void promptBatsmanOverCap(@NotNull final MatchPlayer matchPlayer, @NotNull final ScoringActivity scoringActivity) {
        // Batsman has reached the max number of overs to bat this innings.
        final String overReason = String.format(scoringActivity.loadString(R.string.innings_batsman_overs_cap_reached_dialog),
                matchPlayer.getShortName());
        scoringActivity.modalPrompt(overReason, new RequestNewBatsmanModal(scoringActivity, matchPlayer, CEWarningType.CE_WARNING_BATSMAN_MAX_OVERS));
        LogManager.d(this, "getBatsmanMaxOverWarning " + matchPlayer.getFullName());
    }

    /**
     * Same flow as promptBatsmanOverCap but for the run cap, with the run-cap message and type.
     */
    private void promptBattingRunsCap(@NotNull final MatchPlayer matchPlayer, @NotNull final ScoringActivity scoringActivity) {
        // Batsman has reached the max number of runs to score this innings.
        final String reason = String.format(scoringActivity.loadString(R.string.innings_batsman_runs_cap_reached_dialog),
                matchPlayer.getShortName());
        scoringActivity.modalPrompt(reason, new RequestNewBatsmanModal(scoringActivity, matchPlayer, CEWarningType.CE_WARNING_BATSMAN_MAX_RUNS));
    }
}
