/*
 * Fills one batting scoreboard row of six TextViews for a single batsman, reading that batsman's
 * stats from the CricEngine singleton on each update. The facing batsman gets a leading '*' and
 * the orange colour, and the other batsman is shown in black. A missing player, or a first innings
 * not yet started, blanks the row instead.
 */
package nz.co.dalrelin.android.crichq.match.score;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import java.util.Locale;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.stats.playerstats.CEBatsmanStats;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;

public class BattingRow {
    public static final char FACING_CHAR = '*';
    private final TextView nameView;
    private final TextView runsView;
    private final TextView ballsView;
    private final TextView foursView;
    private final TextView sixesView;
    private final TextView strikeRateView;

    /**
     * Resolved once from the name view's context so that each update need not look up the
     * resource.
     */
    private final int facingColor;

    public BattingRow(TextView nameView,
                      TextView runsView,
                      TextView ballsView,
                      TextView foursView,
                      TextView sixesView,
                      TextView strikeRateView) {

        this.nameView = nameView;
        this.runsView = runsView;
        this.ballsView = ballsView;
        this.foursView = foursView;
        this.sixesView = sixesView;
        this.strikeRateView = strikeRateView;

        Context context = nameView.getContext();
        facingColor = ContextCompat.getColor(context, R.color.crichq_orange);
    }

    /**
     * Needs both a non-null player and a started first innings; otherwise all six cells are
     * emptied and their colours are left as they were.
     */
    public void update(MatchPlayer matchPlayer, boolean facing) {
        CricEngine cricEngine = CricEngine.getInstance();
        if (matchPlayer != null && cricEngine.hasFirstInningsStarted()) {
            CEBatsmanStats batsmanStats = cricEngine.getBatsmanStats(matchPlayer.getEngineId());
            String name = matchPlayer.getShortName();
            int color = Color.BLACK;
            if (facing) {
                name = FACING_CHAR + name;
                color = facingColor;
            }

            setBatsmanStats(batsmanStats, name);
            setRowColor(color);
        } else {
            clearRowText();
        }
    }

    private void clearRowText() {
        nameView.setText("");
        runsView.setText("");
        ballsView.setText("");
        foursView.setText("");
        sixesView.setText("");
        strikeRateView.setText("");
    }

    private void setRowColor(int color) {
        nameView.setTextColor(color);
        runsView.setTextColor(color);
        ballsView.setTextColor(color);
        foursView.setTextColor(color);
        sixesView.setTextColor(color);
        strikeRateView.setTextColor(color);
    }

    /**
     * Counts are shown as their decimal integer strings, and the strike rate uses the stats
     * object's own display string.
     */
    private void setBatsmanStats(CEBatsmanStats stats, String name) {
        nameView.setText(name);
        runsView.setText((String.format(Locale.US, Integer.toString(stats.getRuns()))));
        ballsView.setText(String.format(Locale.US, Integer.toString(stats.getBallsFaced())));
        foursView.setText(String.format(Locale.US, Integer.toString(stats.getFours())));
        sixesView.setText(String.format(Locale.US, Integer.toString(stats.getSixes())));
        strikeRateView.setText(stats.getStrikeRateDisplay());
    }
}
