/*
 * Adapts one innings held by the CricEngine singleton to the Innings scorecard interface. The
 * constructor reads the innings stats, player stat lists, commentary, power plays and
 * fall-of-wicket text for its index once and keeps them. Totals such as runs and overs come from
 * that stored stats object. The batting team, bowling team and did-not-bat list instead query the
 * engine on every call, so they reflect its state at that moment.
 */
package nz.co.dalrelin.android.crichq.match.server;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEInningsStats;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEPowerPlay;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEScorecardCommentary;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEWicketStats;
import nz.co.dalrelin.android.crichq.engine.stats.playerstats.CEBatsmanStats;
import nz.co.dalrelin.android.crichq.engine.stats.playerstats.CEBowlerStats;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;
import nz.co.dalrelin.android.crichq.match.model.MatchTeam;

public class EngineScorecardInnings implements Innings, Serializable {

    private final List<CEBatsmanStats> battingStats;
    private final List<CEBowlerStats> bowlingStats;
    private final List<CEWicketStats> wicketStats;
    private final List<CEScorecardCommentary> scorecardCommentaryList;
    private final List<CEPowerPlay> matchPowerPlays;
    /**
     * The innings index used for every engine query this class makes.
     */
    private final int inningsIndex;
    private final String fallOfWicket;
    private final CEInningsStats inningsStats;

    /**
     * Every stored value is fetched from the engine here, during construction.
     */
    public EngineScorecardInnings(int inningsIndex) {
        this.inningsIndex = inningsIndex;
        CricEngine cricEngine = CricEngine.getInstance();
        {
            inningsStats = cricEngine.getEngineInningsStats(inningsIndex);
            battingStats = cricEngine.getAllBatsmanStats(inningsIndex);
            bowlingStats = cricEngine.getAllBowlerStats(inningsIndex);
            wicketStats = cricEngine.getAllWicketStats(inningsIndex);
            scorecardCommentaryList = cricEngine.getCommentaryForScorecard(inningsIndex);
            matchPowerPlays = cricEngine.getPowerPlays(inningsIndex);
            fallOfWicket = cricEngine.getFallOfWicket(inningsIndex);
        }

    }

    @Override
    public MatchTeam getBattingTeam() {
        // Requires the engine to have a batting team for this index, because the result is
        // dereferenced without a null check.
        return CricEngine.getInstance().getBattingTeamByInningsIndex(inningsIndex).getMatchTeam();
    }

    @Override
    public MatchTeam getBowlingTeam() {
        return CricEngine.getInstance().getBowlingTeamByInningsIndex(inningsIndex).getMatchTeam();
    }


    @Override
    public List<? extends BatsmanStats> getBatsmanStats() {
        return battingStats;
    }

    @Override
    public List<? extends BowlerStats> getBowlingStats() {
        return bowlingStats;
    }

    @Override
    public List<? extends Note> getNotes() {
        // The engine's scorecard commentary entries serve as this innings' notes.
        return scorecardCommentaryList;
    }

    @Override
    public List<? extends PowerPlay> getPowerPlays() {
        return matchPowerPlays;
    }

    @Override
    public int getIndex() {
        return inningsIndex;
    }

    @Override
    public String getDidNotBatPlayersDisplay() {
        // Joins the short names with ", ", for example "A, B". The result is an empty string if
        // every player batted.
        List<String> didNotBatPlayerNames = new ArrayList<>();
        for (MatchPlayer matchPlayer : getDidNotBatPlayers()) {
            didNotBatPlayerNames.add(matchPlayer.getShortNameWithSymbols());
        }
        return TextUtils.join(", ", didNotBatPlayerNames);
    }

    private List<MatchPlayer> getDidNotBatPlayers() {
        MatchTeam battingTeam = getBattingTeam();
        // create a mutable list
        List<MatchPlayer> matchPlayers = new ArrayList<>(battingTeam.getMatchPlayers());
        List<MatchPlayer> battedPlayers = CricEngine.getInstance().getAllBatsmen(inningsIndex);
        // removeAll compares players with equals and drops every matching entry, leaving only
        // players with no batting record in this innings.
        matchPlayers.removeAll(battedPlayers);
        return matchPlayers;
    }

    @Override
    public int getExtraPoints() {
        return inningsStats.getExtraPoints();
    }

    @Override
    public String getExtrasSummary() {
        return inningsStats.getExtrasSummary();
    }

    @Override
    public int getRuns() {
        return inningsStats.getRuns();
    }

    @Override
    public int getWickets() {
        return inningsStats.getWickets();
    }

    @Override
    public double getRpo() {
        return inningsStats.getRpo();
    }

    @Override
    public int getOvers() {
        return inningsStats.getOvers();
    }

    @Override
    public int getLegalBallsBowledInCurrentOver() {
        // The legal balls of the current over come from the stats' balls-faced count.
        return inningsStats.getOverBallsFaced();
    }

    @Override
    public String getFallOfWicket() {
        return fallOfWicket;
    }
}
