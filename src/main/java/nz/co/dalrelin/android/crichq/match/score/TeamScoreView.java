/*
 * A compound view that shows one team's club name, team name and a score line built from the
 * innings that team batted. The score text in the AutoResizeTextView is built by a sequence of set
 * and append calls. The first score replaces the text, a later innings adds a splitter and its
 * score, and each score is followed by a half-size overs or end-type note. The text comes either
 * from the CricEngine singleton, which also decides the batting-team highlight, or from two
 * InningsScore values the caller passes in. Each constructor inflates and binds the views before
 * any update method can be used.
 */
package nz.co.dalrelin.android.crichq.match.score;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ws.fileChooser.AutoResizeTextView;

import java.util.Locale;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEInnings;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEInningsStats;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CETeam;
import nz.co.dalrelin.android.crichq.match.model.InningsScore;
import nz.co.dalrelin.android.crichq.match.model.Match;
import nz.co.dalrelin.android.crichq.match.model.MatchTeam;

public class TeamScoreView extends LinearLayout {

    @Bind(R.id.layout_root)
    LinearLayout rootLinearLayout;
    @Bind(R.id.tv_club)
    TextView clubNameTextView;
    @Bind(R.id.tv_team)
    TextView teamNameTextView;
    @Bind(R.id.tv_score)
    AutoResizeTextView autoResizeTextView;
    private Match noEngineMatch;

    public TeamScoreView(Context context) {
        super(context);
        initView();
    }

    public TeamScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Inflates team_score_view into this layout and binds the annotated fields. The bound fields
     * stay null until this has run, which is why both constructors call it.
     */
    private void initView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.team_score_view, this);
        ButterKnife.bind(this, v);
    }

    public void updateNameViews(MatchTeam matchTeam) {
        clubNameTextView.setText(matchTeam.getClubName());
        teamNameTextView.setText(matchTeam.getName());
    }


    public void updateViews(MatchTeam matchTeam) {
        // The white-grey colour marks the team batting in the active innings, and plain white
        // marks the other team.
        int activeTeamColour = ContextCompat.getColor(getContext(), R.color.crichq_white_grey);
        int nonActiveTeamColour = ContextCompat.getColor(getContext(), R.color.crichq_white);
        updateNameViews(matchTeam);

        CricEngine cricEngine = CricEngine.getInstance();

        // The background is changed only once the active innings has started. Before that, it
        // keeps whatever colour it already had.
        if (cricEngine.hasInningsStarted(cricEngine.getActiveInningsIndex())) {

            if (cricEngine.getCurrentBattingTeam().getMatchTeam().equals(matchTeam)) {
                rootLinearLayout.setBackgroundColor(activeTeamColour);
            } else {
                rootLinearLayout.setBackgroundColor(nonActiveTeamColour);
            }
        }
        setFullScoreDisplay(matchTeam);
    }


    /**
     * This form does not consult the engine and leaves the background colour untouched.
     */
    public void updateViews(MatchTeam matchTeam, InningsScore inningsScore1, InningsScore inningsScore2) {
        updateNameViews(matchTeam);
        setFullScoreDisplay(inningsScore1, inningsScore2);
    }

    /**
     * If the first score is null, the existing text is not replaced, so the splitter and the
     * second score are appended to whatever was shown before.
     */
    private void setFullScoreDisplay(InningsScore firstInningsScore, InningsScore secondInningsScore) {
        // First innings section
        if (firstInningsScore != null) {
            scoreSetText(firstInningsScore.getScore());
            spannedScoreAppendText(firstInningsScore.getOverText());
        }

        if (secondInningsScore != null) {
            scoreAppendText(getResourceString(R.string.innings_splitter));
            scoreAppendText(secondInningsScore.getScore());

            spannedScoreAppendText(secondInningsScore.getOverText());
        }
    }

    private void setFullScoreDisplay(MatchTeam team) {
        CricEngine cricEngine = CricEngine.getInstance();

        // Walks every innings index up to and including the active one and handles only those in
        // which this team batted. Example: the active index is 3 and the team batted at indices 0
        // and 2. Index 0 sets "120/4" plus its note, then index 2 appends the splitter, "80/2" and
        // its note.
        for (int inningsIndex = 0; inningsIndex <= cricEngine.getActiveInningsIndex(); inningsIndex++) {
            CETeam battingTeam = cricEngine.getBattingTeamByInningsIndex(inningsIndex);
            if (battingTeam != null && team.equals(battingTeam.getMatchTeam())) {
                String inningsScoreDisplay = null;

                // A first innings that has not started resets the text to empty, while a second
                // innings that has not started leaves the earlier score in place.
                if (cricEngine.hasInningsStarted(inningsIndex)) {
                    // if innings has started display the scores
                    CEInningsStats stats = cricEngine.getEngineInningsStats(inningsIndex);
                    // The engine's end type, overs and balls are turned into a full end-type
                    // string, which is then reduced to a short marker and finally into the note
                    // shown after the score.
                    String endTypeString = CEInnings.getEndTypeString(cricEngine.getEndInningsType(
                            inningsIndex), stats.getOvers(), stats.getOverBallsFaced());
                    String endTypeShortString = calculateEndTypeShortText(endTypeString);
                    String endInningsString = calculateOverText(endTypeShortString, inningsIndex);

                    if (inningsIndex >= 0) {
                        inningsScoreDisplay = createScoreText(stats, inningsIndex);
                        // The third and fourth innings are added after the existing text. The
                        // first and second innings replace the text, so their score always starts
                        // the line.
                        if (inningsIndex == CricEngine.THIRD_INNINGS_INDEX
                                || inningsIndex == CricEngine.FOURTH_INNINGS_INDEX) {
                            scoreAppendText(getResourceString(R.string.innings_splitter));
                            scoreAppendText(inningsScoreDisplay);
                        } else {
                            scoreSetText(inningsScoreDisplay);
                        }

                        // The note is appended through a half-size span, so it appears smaller
                        // than the score it follows.
                        spannedScoreAppendText(endInningsString);
                    }
                } else if (inningsIndex != CricEngine.THIRD_INNINGS_INDEX
                        && inningsIndex != CricEngine.FOURTH_INNINGS_INDEX) {
                    // if the first innings hasn't started, just clear the display
                    scoreSetText(inningsScoreDisplay);
                }
            }
        }
    }


    /**
     * Resets the score board displays text
     */
    public void clearScoreViews() {
        scoreSetText(null);
    }

    /**
     * Exposes the score view so callers can work with it directly, for example to adjust its
     * sizing.
     */
    public AutoResizeTextView getAutoResizeTextView() {
        return autoResizeTextView;
    }

    /**
     * Passing null leaves the view with empty text. Both the first-innings reset and
     * clearScoreViews clear the score this way.
     */
    private void scoreSetText(String score) {
        autoResizeTextView.setText(score);
    }

    private void scoreAppendText(String value) {
        autoResizeTextView.append(value);
    }

    /**
     * Every note is appended through this method, so it always receives the half-size styling.
     */
    private void spannedScoreAppendText(String endString) {
        autoResizeTextView.append(scoreBoardSpanString(endString));
    }

    /**
     * Maps the full end type to a short marker. The declared string becomes the scoreboard's
     * declared label, any other non-empty type becomes the generic has-end-type string, and an
     * empty type stays "". endType must be non-null, because equals is called on it.
     */
    private String calculateEndTypeShortText(String endType) {
        String inningsEndType = "";
        if (endType.equals(getResourceString(R.string.innings_end_declared))) {
            inningsEndType = getResourceString(R.string.score_board_declared);
        } else if (!TextUtils.isEmpty(endType)) {
            inningsEndType = getResourceString(R.string.innings_has_end_type);
        }
        return inningsEndType;
    }

    private SpannableString scoreBoardSpanString(String value) {
        SpannableString spanOvers = new SpannableString(value);
        // RelativeSizeSpan(.5f) draws the whole value at half the size of the surrounding text.
        spanOvers.setSpan(new RelativeSizeSpan(.5f), 0, value.length(), 0);
        return spanOvers;
    }

    /**
     * A generic end type produces an empty note, so only the score is shown. A declared marker is
     * kept as the note. An empty marker is replaced by the overs text, as in the next step.
     */
    private String calculateOverText(String endTypeDisplay, int inningsIndex) {
        String result = endTypeDisplay.equals(getResourceString(R.string.innings_has_end_type)) ? "" : endTypeDisplay;

        // if ending type is empty, add the overs to the display
        if (TextUtils.isEmpty(endTypeDisplay)) {
            CEInningsStats teamStats = CricEngine.getInstance().getEngineInningsStats(
                    inningsIndex);

            int overs = teamStats.getOvers();
            int legalDeliveriesInOver = teamStats.getOverBallsFaced();

            // The score_overs format receives the completed overs first and then the legal balls
            // of the current over, for example 12 and 3. Since endTypeDisplay is empty here, the
            // result is just the formatted overs.
            String oversScore = String.format(getContext().getString(R.string.score_overs),
                    overs, legalDeliveriesInOver);
            result = endTypeDisplay + oversScore;
        }
        return result;
    }


    private String createScoreText(CEInningsStats inningsStats, int inningsIndex) {
        String scoreText;

        CricEngine cricEngine = CricEngine.getInstance();
        // While the match waits for the next innings, the active index shows "0/0" whatever its
        // stats hold.
        if(cricEngine.getMatchStatus() == CEConstants.CE_MATCH_STATE_WAITING_FOR_INNINGS
                && inningsIndex == cricEngine.getActiveInningsIndex()) {
            scoreText = "0/0";
        } else {
            boolean invertRuns = AppManager.getInstance().isInvertRunsAndWicketsOn();

            int runs = inningsStats.getRuns();
            int wickets = inningsStats.getWickets();
            // With the invert setting on, the two numbers swap places. For example, 145 runs and 6
            // wickets give "145/6" normally and "6/145" inverted. Locale.US keeps the digits in
            // ASCII.
            int leftHandSide = invertRuns ? wickets : runs;
            int rightHandSide = invertRuns ? runs : wickets;

            scoreText = String.format(Locale.US, "%d/%d", leftHandSide, rightHandSide);
        }

        return scoreText;

    }

    private String getResourceString(int resId) {
        return getContext().getResources().getString(resId);
    }
}
