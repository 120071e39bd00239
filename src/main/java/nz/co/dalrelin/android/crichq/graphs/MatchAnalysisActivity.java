/*
 * Shows a side-by-side analysis of the two teams in the engine's current match: a title carrying
 * each innings score, plus six statistic lines per team. onCreate binds the views, reads the match
 * from the CricEngine singleton and puts the team that batted first in the left column. It then
 * fills each column with populateTextViews. The left and right team and engine-id fields are set
 * together by selectHomeTeam or selectAwayTeam, and this must happen before either column is
 * populated.
 */
package nz.co.dalrelin.android.crichq.graphs;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEInningsStats;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CETeamAnalysisStats;
import nz.co.dalrelin.android.crichq.match.model.Match;
import nz.co.dalrelin.android.crichq.match.model.MatchTeam;
import nz.co.dalrelin.android.crichq.util.LogManager;

public class MatchAnalysisActivity extends StatisticsNavigationActivity {

    @Bind(R.id.textView_team1)
    TextView homeTeamTitleTextView;
    @Bind(R.id.textView_team2)
    TextView awayTeamTitleTextView;
    @Bind(R.id.tv_team1_dot_ball)
    TextView homeTeamDotBallsFacedTextView;
    @Bind(R.id.tv_team2_dot_ball)
    TextView awayTeamDotBallsFacedTextView;
    @Bind(R.id.tv_team1_maidens)
    TextView homeTeamMaidensFacedTextView;
    @Bind(R.id.tv_team2_maidens)
    TextView awayTeamMaidensFacedTextView;
    @Bind(R.id.tv_team1_wides_no_ball)
    TextView homeTeamWidesNoBallsFacedTextView;
    @Bind(R.id.tv_team2_wides_no_ball)
    TextView awayTeamWidesNoBallsFacedTextView;
    @Bind(R.id.tv_team1_boundaries_runs)
    TextView homeTeamRunsFromBoundariesTextView;
    @Bind(R.id.tv_team2_boundaries_runs)
    TextView awayTeamRunsFromBoundariesTextView;
    @Bind(R.id.tv_team1_partnerships_runs)
    TextView homeTeamTwoHighestPartnershipsTextView;
    @Bind(R.id.tv_team2_partnerships_runs)
    TextView awayTeamTwoHighestPartnershipsTextView;
    @Bind(R.id.tv_team1_highest_scores)
    TextView homeTeamTwoHighestScoresTextView;
    @Bind(R.id.tv_team2_highest_scores)
    TextView awayTeamTwoHighestScoresTextView;

    /**
     * Engine-side team ids. They are passed to getEngineMatchAnalysis and compared in
     * getTeamTitleText, so they must agree with the ids the engine uses.
     */
    private static final int HOME_TEAM_ID = 1;
    private static final int AWAY_TEAM_ID = 2;
    /**
     * Matches a single comma at the very end of the text. It removes the separator that SCORE
     * leaves after the last innings.
     */
    private static final Pattern DOLLAR_PATTEN = Pattern.compile(",$");
    /**
     * Appended once per innings. For example, runs 145 and wickets 6 give " 145-6,", with a
     * leading space and a trailing comma.
     */
    private static final String SCORE = " %d-%d,";
    private Match match = null;
    private MatchTeam leftViewTeam = null;
    private MatchTeam rightViewTeam = null;
    /**
     * Engine id of the team shown in each column. Both ids stay zero until a select method runs.
     */
    private int leftViewTeamEngineId;
    private int rightViewTeamEngineId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_analysis);
        ButterKnife.bind(this);

        match = CricEngine.getInstance().getMatch();
        btnLastButton = (ImageButton) findViewById(R.id.nav_btn_match_analysis);

        SecondaryNav.setNavButtonImages(btnLastButton, true);
        this.extraNavControl = (SecondaryNav) findViewById(R.id.extraNavControl);

        this.extraNavControl.initAnimation();

        // The team batting first always takes the left column. As a result, the views named home*
        // show the away team whenever the away side batted first.
        if (CricEngine.getInstance().isHomeTeamBattingFirst()) {
            selectHomeTeam();
        } else {
            selectAwayTeam();
        }

        // Relies on match being non-null and on the select call above having set both the team and
        // its id.
        populateTextViews(leftViewTeamEngineId, leftViewTeam, homeTeamTitleTextView, homeTeamDotBallsFacedTextView,
                homeTeamMaidensFacedTextView, homeTeamWidesNoBallsFacedTextView,
                homeTeamRunsFromBoundariesTextView, homeTeamTwoHighestPartnershipsTextView,
                homeTeamTwoHighestScoresTextView);

        populateTextViews(rightViewTeamEngineId, rightViewTeam, awayTeamTitleTextView, awayTeamDotBallsFacedTextView,
                awayTeamMaidensFacedTextView, awayTeamWidesNoBallsFacedTextView,
                awayTeamRunsFromBoundariesTextView, awayTeamTwoHighestPartnershipsTextView,
                awayTeamTwoHighestScoresTextView);
    }

    private void selectHomeTeam() {
        leftViewTeamEngineId = HOME_TEAM_ID;
        rightViewTeamEngineId = AWAY_TEAM_ID;
        this.leftViewTeam = match.getHomeTeam();
        this.rightViewTeam = match.getAwayTeam();
    }

    private void selectAwayTeam() {
        leftViewTeamEngineId = AWAY_TEAM_ID;
        rightViewTeamEngineId = HOME_TEAM_ID;
        this.leftViewTeam = match.getAwayTeam();
        this.rightViewTeam = match.getHomeTeam();
    }

    /**
     * Fetches the team's analysis stats once, then writes the computed title and six preformatted
     * strings into the given views. The caller decides which column the team lands in by choosing
     * which views to pass.
     */
    private void populateTextViews(int teamEngineId, MatchTeam matchTeam, TextView titleTextView,
                                   TextView dotBallsFacedTextView, TextView maidensFacedTextView,
                                   TextView widesNoBallsFacedTextView, TextView runsFromBoundariesTextView,
                                   TextView twoHighestPartnershipsTextView, TextView twoHighestScoresTextView) {

        CETeamAnalysisStats teamAnalysisStats = CricEngine.getInstance().getEngineMatchAnalysis(teamEngineId);

        titleTextView.setText(getTeamTitleText(teamEngineId, matchTeam));
        dotBallsFacedTextView.setText(teamAnalysisStats.getDotBallsText());
        maidensFacedTextView.setText(teamAnalysisStats.getMaidensFacedText());
        widesNoBallsFacedTextView.setText(teamAnalysisStats.getWidesNoBallsFacedText());
        runsFromBoundariesTextView.setText(teamAnalysisStats.getRunsFromBoundariesText());
        twoHighestPartnershipsTextView.setText(teamAnalysisStats.getTwoHighestPartnershipsText());
        twoHighestScoresTextView.setText(teamAnalysisStats.getTwoHighestScoresText());
    }

    /**
     * Builds the long team name followed by the score of every innings, up to the last active one,
     * in which this team batted. Example: if the home team batted in innings 0 and 2, scoring
     * 145/6 and 210/10, the result is "Name 145-6, 210-10" once the trailing comma is removed.
     */
    private String getTeamTitleText(int teamEngineId, MatchTeam matchTeam) {
        String titleText = matchTeam.getLongDisplayName();

        LogManager.d(this, "########## Team Id --> " + teamEngineId);

        CricEngine cricEngine = CricEngine.getInstance();

        // The started check sits in the loop condition. When the first innings has not begun, the
        // body never runs and only the bare name is returned.
        for (int inningsIndex = 0; inningsIndex <= cricEngine.getLastActiveInningsIndex()
                && cricEngine.hasFirstInningsStarted(); inningsIndex++) {
            // Stats are fetched for every innings, including those the team did not bat in; the
            // branches below decide which ones are used.
            CEInningsStats inningsStats = cricEngine.getEngineInningsStats(inningsIndex);
            // An id other than HOME_TEAM_ID or AWAY_TEAM_ID matches neither branch, so it gets no
            // scores.
            if (teamEngineId == HOME_TEAM_ID && cricEngine.isHomeTeamBatting(inningsIndex)) {

                titleText += String.format(Locale.US, SCORE, inningsStats.getRuns(), inningsStats.getWickets());

            } else if (teamEngineId == AWAY_TEAM_ID && !cricEngine.isHomeTeamBatting(inningsIndex)) {

                titleText += String.format(Locale.US, SCORE, inningsStats.getRuns(), inningsStats.getWickets());
            }
        }

        // strip the trailing comma left by the last score
        Matcher m = DOLLAR_PATTEN.matcher(titleText);
        // Because the pattern is anchored, at most one final comma is removed. A team name that
        // itself ends in a comma would also lose it when no scores were appended.
        return m.replaceAll("");
    }
}
