/*
 * Handles the yes and no answers to ending a match from the scoring screen. Construction marks the
 * engine's end-match dialog as showing, and both answers clear that flag once they finish. Yes
 * passes both teams' result categories to the scoring activity. No clears the end-match warning,
 * resumes the match and re-runs the engine's warning check.
 */
package nz.co.dalrelin.android.crichq.match.actions;

import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.match.score.ModalResultInterface;
import nz.co.dalrelin.android.crichq.match.score.ScoringActivity;

public class EndMatchDialog implements ModalResultInterface
{
    final private ScoringActivity scoringActivity;
    final private int awayTeamCategory;
    final private int homeTeamCategory;

    public EndMatchDialog(ScoringActivity scoringActivity, int homeTeamCategory,
            int awayTeamCategory)
    {
        this.scoringActivity = scoringActivity;
        this.homeTeamCategory = homeTeamCategory;
        this.awayTeamCategory = awayTeamCategory;
        CricEngine.getInstance().setEndMatchDialogShowing(true);
    }

    public void processYes()
    {
        scoringActivity.matchEnded(homeTeamCategory, awayTeamCategory);
        CricEngine.getInstance().setEndMatchDialogShowing(false);
    }

    public void processNo()
    {
        CricEngine cricEngine = CricEngine.getInstance();
        cricEngine.setWarningDisplay(cricEngine.getEndMatchWarning(), false, true);
        // Resume match and run Engine
        cricEngine.resumeMatchAfterMatchEnded();
        // Runs after the resume, so warnings are checked against the resumed match state.
        cricEngine.warningCheck();
        cricEngine.setEndMatchDialogShowing(false);
    }
}
