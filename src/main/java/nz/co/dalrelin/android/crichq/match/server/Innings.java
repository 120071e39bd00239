/*
 * Read-only view of one innings' scorecard: the two teams, batting and bowling entries, notes,
 * power plays, did-not-bat text and innings totals. EngineScorecardInnings implements it from the
 * live engine.
 */
package nz.co.dalrelin.android.crichq.match.server;

import java.io.Serializable;
import java.util.List;

import nz.co.dalrelin.android.crichq.match.model.MatchTeam;

public interface Innings extends Serializable {
    MatchTeam getBattingTeam();

    MatchTeam getBowlingTeam();

    List<? extends BatsmanStats> getBatsmanStats();

    List<? extends BowlerStats> getBowlingStats();

    List<? extends Note> getNotes();

    List<? extends PowerPlay> getPowerPlays();

    String getDidNotBatPlayersDisplay();

    int getIndex();

    int getExtraPoints();

    String getExtrasSummary();

    int getRuns();

    int getWickets();

    double getRpo();

    int getOvers();

    /**
     * Together with getOvers, this gives the overs as completed overs plus legal balls in the over
     * in progress.
     */
    int getLegalBallsBowledInCurrentOver();

    String getFallOfWicket();
}
