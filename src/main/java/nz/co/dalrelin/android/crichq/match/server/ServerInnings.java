/*
 * Holds one innings of a match as Gson reads it from a server JSON record, with each field bound
 * to its snake_case key, and exposes it through the Innings interface for the scorecard. Most
 * getters return a stored server value unchanged. The team getters instead resolve the stored team
 * ids against the home and away teams of the match that AppManager currently holds, so they depend
 * on that shared current match being the one this innings belongs to. Serializable lets the whole
 * object, including its nested score, note and power play lists, be passed on as one value.
 */
package nz.co.dalrelin.android.crichq.match.server;

import android.text.Html;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.match.model.Match;
import nz.co.dalrelin.android.crichq.match.model.MatchTeam;
import nz.co.dalrelin.android.crichq.util.LogManager;

public class ServerInnings implements Innings, Serializable {

    @Expose
    @SerializedName("wicket_total")
    private Integer wicketTotal;

    @Expose
    private Integer id;

    @Expose
    @SerializedName("runs_per_over")
    private double runsPerOver;

    @Expose
    @SerializedName("link_to_batting_team")
    private String linkToBattingTeam;

    /**
     * Starts empty and is returned as is by getNotes, so callers get this same list instance.
     */
    @Expose
    private final List<ServerNote> notes = new ArrayList<ServerNote>();

    @Expose
    @SerializedName("no_balls_count")
    private Integer noBallsCount;

    @Expose
    @SerializedName("batting_team_id")
    private Integer battingTeamId;

    @Expose
    @SerializedName("over_balls_played")
    private Integer overBallsPlayed;

    @Expose
    @SerializedName("rpo_text")
    private String rpoText;

    @Expose
    @SerializedName("run_total")
    private Integer runTotal;

    @Expose
    @SerializedName("link_to_bowling_team")
    private String linkToBowlingTeam;

    @Expose
    @SerializedName("no_balls_points")
    private Integer noBallsPoints;

    @Expose
    @SerializedName("bowling_team_id")
    private Integer bowlingTeamId;

    @Expose
    @SerializedName("overs_target")
    private Integer oversTarget;

    @Expose
    private String fow;

    @Expose
    @SerializedName("batting_match_team_id")
    private Integer battingMatchTeamId;

    @Expose
    @SerializedName("leg_byes_points")
    private Integer legByesPoints;

    @Expose
    @SerializedName("wides_count")
    private Integer widesCount;



    @Expose
    @SerializedName("leg_byes_count")
    private Integer legByesCount;

    @Expose
    @SerializedName("byes_count")
    private Integer byesCount;

    @Expose
    @SerializedName("power_plays")
    private final List<ServerPowerPlay> powerPlays = new ArrayList<ServerPowerPlay>();

    @Expose
    @SerializedName("inning_order")
    private Integer inningOrder;

    @Expose
    @SerializedName("wides_points")
    private Integer widesPoints;

    @Expose
    @SerializedName("penalties_points")
    private Integer penaltiesPoints;

    @Expose
    @SerializedName("total_extras_value")
    private Integer totalExtrasValue;

    @Expose
    @SerializedName("end_type")
    private Object endType;

    @Expose
    @SerializedName("penalties_count")
    private Integer penaltiesCount;

    @Expose
    @SerializedName("inning_totals")
    private String inningTotals;

    @Expose
    @SerializedName("over_overs_played")
    private Integer overOversPlayed;

    @Expose
    @SerializedName("inning_extras")
    private String inningExtras;

    @Expose
    @SerializedName("bowling_match_team_id")
    private Integer bowlingMatchTeamId;

    @Expose
    @SerializedName("batting_order_inning")
    private Integer battingOrderInning;

    @Expose
    @SerializedName("power_plays_recorded")
    private Boolean powerPlaysRecorded;

    @Expose
    @SerializedName("notes_recorded")
    private Boolean notesRecorded;

    /**
     * The three score lists start empty. The batting and bowling lists are returned directly by
     * the stats getters, and the not-batting list is only read to build the did-not-bat text.
     */
    @Expose
    @SerializedName("batting_innings_scores")
    private final List<BattingInningsScore> battingInningsScores = new ArrayList<BattingInningsScore>();

    @Expose
    @SerializedName("bowling_innings_scores")
    private final List<BowlingInningsScore> bowlingInningsScores = new ArrayList<BowlingInningsScore>();

    @Expose
    @SerializedName("not_batting_innings_scores")
    private final List<NotBattingInningsScore> notBattingInningsScores = new ArrayList<NotBattingInningsScore>();

    /**
     * Returns the home team when battingTeamId equals the home team's backend id, and the away
     * team for any other value, including an id that matches neither team.
     */
    @Override
    public MatchTeam getBattingTeam() {
        Match m = AppManager.getInstance().getCurrentMatch();
        MatchTeam homeTeam = m.getHomeTeam();
        MatchTeam awayTeam = m.getAwayTeam();


        if (homeTeam == null || homeTeam.getTeam() == null) {
            LogManager.e(getClass().getName(), "Null value for MatchTeam for the match : " + m.getBackendId() + "homeTeam : " + homeTeam);
        }

        return battingTeamId == homeTeam.getTeam().getBackendId() ? homeTeam : awayTeam;
    }

    /**
     * Resolved the same way as the batting team, from bowlingTeamId against the current match's
     * home team, with the away team as the fallback.
     */
    @Override
    public MatchTeam getBowlingTeam() {
        Match m = AppManager.getInstance().getCurrentMatch();
        MatchTeam homeTeam = m.getHomeTeam();
        MatchTeam awayTeam = m.getAwayTeam();

        return bowlingTeamId == homeTeam.getTeam().getBackendId() ? homeTeam : awayTeam;
    }

    @Override
    public List<? extends BatsmanStats> getBatsmanStats() {
        return battingInningsScores;
    }

    @Override
    public List<? extends BowlerStats> getBowlingStats() {
        return bowlingInningsScores;
    }

    @Override
    public List<? extends Note> getNotes() {
        return notes;
    }

    @Override
    public List<? extends PowerPlay> getPowerPlays() {
        return powerPlays;
    }

    /**
     * Every int getter below unboxes an Integer field, so a field the JSON left null throws
     * NullPointerException on access.
     */
    @Override
    public int getIndex() {
        return inningOrder;
    }

    /**
     * Joins each entry's toString with a comma and a space, so two players give "A, B", one player
     * gives just that name, and an empty list gives an empty string.
     */
    @Override
    public String getDidNotBatPlayersDisplay() {
        return TextUtils.join(", ", notBattingInningsScores);
    }

    /**
     * Adds the byes count to the leg bye, wide, no ball and penalty points, so byesCount 2,
     * legByesPoints 1, widesPoints 3, noBallsPoints 1 and penaltiesPoints 5 give 12.
     */
    @Override
    public int getExtraPoints() {
        return byesCount + legByesPoints + widesPoints + noBallsPoints + penaltiesPoints;
    }

    @Override
    public String getExtrasSummary() {
        return inningExtras;
    }

    @Override
    public int getRuns() {
        return runTotal;
    }

    @Override
    public int getWickets() {
        return wicketTotal;
    }

    @Override
    public double getRpo() {
        return runsPerOver;
    }

    @Override
    public int getOvers() {
        return overOversPlayed;
    }

    @Override
    public int getLegalBallsBowledInCurrentOver() {
        return overBallsPlayed;
    }

    /**
     * Parses fow as HTML and keeps only its text, so tags are dropped and entities become plain
     * characters.
     */
    @Override
    public String getFallOfWicket() {
        return Html.fromHtml(fow).toString();
    }

}
