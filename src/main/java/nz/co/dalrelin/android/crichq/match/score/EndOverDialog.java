/*
 * Handles the end-of-over prompt. Creating the dialog marks the engine's end-over warning as
 * displaying. Yes ends the over, and No keeps the completed over going by adding a blank ball and
 * switching that warning off.
 */
package nz.co.dalrelin.android.crichq.match.score;

import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.WarningDisplay;

public class EndOverDialog extends ModalResultAbstractClass {
    private final CricEngine cricEngine = CricEngine.getInstance();
    /**
     * Field initialisers run before the constructor body, so the warning is already fetched when
     * the constructor marks it as displaying.
     */
    private final WarningDisplay endOverWarning = cricEngine.getEndOverWarning();

    public EndOverDialog(ScoringActivity scoringActivity) {
        super(scoringActivity);
        endOverWarning.setDialogDisplaying(true);
    }

    @Override
    public void processYes() {
        cricEngine.endOver();
    }

    @Override
    public void processNo() {
        // User declined ending the over, so keep the completed over going.
        getScoringActivity().continueCompletedOver = true;
        getScoringActivity().addBlankBall(true);
        CricEngine.getInstance().setWarningDisplay(endOverWarning, false, false);
    }
}
