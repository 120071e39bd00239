/*
 * Compound LinearLayout that inflates the scoreboard layout into itself, binds its child views,
 * and fills them either from a plain Match through updateWithNonEngineMatch or from the shared
 * CricEngine singleton through update. Both paths fill the two team score views, give both team
 * names the smaller of their two text sizes, and then either show the batting and bowling panels
 * or replace them with a status line. update requires the engine to hold a match.
 */
package nz.co.dalrelin.android.crichq.match.score;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ws.fileChooser.AutoResizeTextView;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.match.model.Match;
import nz.co.dalrelin.android.crichq.match.model.MatchTeam;

/** View that has the Scores for both Home and Away teams */
public class MatchScoreboard extends LinearLayout {

    @Bind(R.id.team_score_view_batting_first) TeamScoreView battingFirstTeamScoreView;
    @Bind(R.id.team_score_view_bowling_first) TeamScoreView bowlingFirstTeamScoreView;

    @Bind(R.id.ticker_tape) TickerTapeView tickerTapeView;

    @Bind(R.id.batting_view) BattingView battingView;
    @Bind(R.id.bowling_view) BowlingView bowlingView;

    @Bind(R.id.tv_status) TextView statusTextView;

    public MatchScoreboard(Context context) {
        super(context);
        initView();
    }
    
    public MatchScoreboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root adds the layout's views as children, which must happen
        // before ButterKnife.bind so the annotated fields can be found.
        inflater.inflate(R.layout.layout_match_scoreboard, this);
        ButterKnife.bind(this);
    }

    public void updateWithNonEngineMatch(Match match) {
        // The home team always goes in the first view here, whatever the batting order, unlike
        // update, which orders teams by who batted first.
        battingFirstTeamScoreView.updateViews(match.getHomeTeam(), match.getHomeInningsScore1(), match.getHomeInningsScore2());
        bowlingFirstTeamScoreView.updateViews(match.getAwayTeam(), match.getAwayInningsScore1(), match.getAwayInningsScore2());

        setAutoResizeTeamScoreboardView(battingFirstTeamScoreView.getAutoResizeTextView(), bowlingFirstTeamScoreView.getAutoResizeTextView());
        updateStatusView(match.getStatus(), match);
    }

    public void update() {
        CricEngine cricEngine = CricEngine.getInstance();
        Match match = cricEngine.getMatch();

        boolean isHomeTeamBattingFirst = cricEngine.isHomeTeamBattingFirst();

        MatchTeam homeTeam = match.getHomeTeam();
        MatchTeam awayTeam = match.getAwayTeam();

        // Both views are cleared first because the one-argument updateViews overload takes no
        // innings scores.
        battingFirstTeamScoreView.clearScoreViews();
        bowlingFirstTeamScoreView.clearScoreViews();

        battingFirstTeamScoreView.updateViews(isHomeTeamBattingFirst ? homeTeam : awayTeam);
        bowlingFirstTeamScoreView.updateViews(isHomeTeamBattingFirst ? awayTeam : homeTeam);

        setAutoResizeTeamScoreboardView(battingFirstTeamScoreView.getAutoResizeTextView(), bowlingFirstTeamScoreView.getAutoResizeTextView());

        tickerTapeView.update();

        // While the engine reports play in progress the batting and bowling panels replace the
        // status line; otherwise the status line is shown with the engine's match status.
        if (match.engineInProgress()) {
            battingView.setVisibility(VISIBLE);
            bowlingView.setVisibility(VISIBLE);
            statusTextView.setVisibility(GONE);

            battingView.update();
            bowlingView.update();
        }
        else
            updateStatusView(CricEngine.getInstance().getMatchStatus(), match);
    }

    private void updateStatusView(int matchStatus, Match match) {
        // INVISIBLE rather than GONE keeps the panels' space in the layout while the status text
        // shows.
        battingView.setVisibility(INVISIBLE);
        bowlingView.setVisibility(INVISIBLE);
        statusTextView.setVisibility(VISIBLE);

        switch (matchStatus) {
            case CEConstants.CE_MATCH_STATE_FINISHED: // finished
                // With no home-team result recorded, a generic finished message is shown instead
                // of the result text.
                if (match.getHomeTeamMatchResult() == null) { //No Result available
                    statusTextView.setText(R.string.match_status_finished);
                }
                else {
                    statusTextView.setText(match.getMatchResultText());
                }
                break;

            case CEConstants.CE_MATCH_STATE_PAUSED: // paused
                statusTextView.setText(R.string.match_status_paused);
                break;

            case CEConstants.CE_MATCH_STATE_WAITING_FOR_INNINGS: // waiting for innings
                statusTextView.setText(R.string.match_status_waiting_for_innings);
                break;

            // Other statuses leave the status text as it was, while the panels are still hidden.
            default:
                break;
        }
    }


    /** Sets both teams to be the same size. Uses the smaller of the two text sizes */
    private void setAutoResizeTeamScoreboardView(AutoResizeTextView homeTeamAutoResizeTextView, AutoResizeTextView awayTeamAutoResizeTextView) {
        // getTextSize returns pixels, so the smaller size is written back in pixel units: sizes of
        // 24px and 18px both become 18px.
        float minAutoResizeTextViewSize = Math.min(homeTeamAutoResizeTextView.getTextSize(), awayTeamAutoResizeTextView.getTextSize());
        homeTeamAutoResizeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, minAutoResizeTextViewSize);
        awayTeamAutoResizeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, minAutoResizeTextViewSize);
    }
    
    public BattingView getBattingView() {
        return battingView;
    }

    public BowlingView getBowlingView() {
        return bowlingView;
    }

    public void hideSwapButtons() {
        battingView.hideSwapButton();
        bowlingView.hideSwapButton();
    }
}
