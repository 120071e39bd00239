/*
 * Keeps only the bowler's engine id. Yes goes back to the scoring screen's bowler picker, and No
 * asks the engine to hide one warning for that id.
 */
package nz.co.dalrelin.android.crichq.match.score;

import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEMatchWarningContainer;

/**
 * Answer to the prompt shown when the bowler reaches the overs cap. "Yes" asks for a new bowler;
 * "No" lets the bowler carry on and stops the engine from raising the warning for them again.
 */
public class RequestNewBowlerDueToCapModal extends ModalResultAbstractClass {

    private final int bowlerEngineId;

    public RequestNewBowlerDueToCapModal(ScoringActivity scoringActivity, int bowlerEngineId) {
        super(scoringActivity);
        this.bowlerEngineId = bowlerEngineId;
    }

    @Override
    public void processYes() {
        // The activity marks a player request as pending until the picker's result comes back.
        getScoringActivity().requestBowler();
    }

    @Override
    public void processNo() {
        // The hidden warning is always the max-overs one, passed by ordinal, whatever raised the
        // prompt.
        CricEngine.getInstance().hideWarningForPlayer(
                CEMatchWarningContainer.CEWarningType.CE_WARNING_BOWLER_MAX_OVERS.ordinal(), bowlerEngineId);
    }
}
