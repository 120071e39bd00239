/*
 * Keeps the capped batter and the warning type from construction, so whichever button the scorer
 * presses acts on that same player through the CricEngine singleton.
 */
package nz.co.dalrelin.android.crichq.match.score;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEMatchWarningContainer;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;

/**
 * Answer to the prompt shown when a batter reaches the runs or overs cap. "Yes" retires the batter
 * not out, after which the scoring screen asks for the next batter; "No" keeps the batter in and
 * stops the engine from raising the same warning for them again.
 */
public class RequestNewBatsmanModal extends ModalResultAbstractClass {

    private final MatchPlayer cappedBatsman;
    private final CEMatchWarningContainer.CEWarningType warningType;

    public RequestNewBatsmanModal(ScoringActivity scoringActivity, MatchPlayer cappedBatsman,
                                  CEMatchWarningContainer.CEWarningType warningType) {
        super(scoringActivity);
        this.cappedBatsman = cappedBatsman;
        this.warningType = warningType;
    }

    @Override
    public void processYes() {
        CricEngine cricEngine = CricEngine.getInstance();
        // isPlayerFacingBatsman gives true when the capped batter is on strike, so the engine
        // retires the striker; otherwise it retires the non-striker.
        cricEngine.retireBatsman(cricEngine.isPlayerFacingBatsman(cappedBatsman),
                CEConstants.CERetireType.CE_RETIRE_BATSMAN_NOT_OUT);
    }

    @Override
    public void processNo() {
        // The warning is identified by the enum's ordinal together with the batter's engine id, so
        // reordering CEWarningType changes which warning this hides.
        CricEngine.getInstance().hideWarningForPlayer(warningType.ordinal(), cappedBatsman.getEngineId());
    }
}
