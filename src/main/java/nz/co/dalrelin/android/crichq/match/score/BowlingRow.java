/*
 * Fills one bowler's six scoreboard cells (name, overs, maidens, runs, wickets, economy) from the
 * engine's stats for a given player, and highlights the row when that bowler is marked as facing.
 * update is the only entry point: it either blanks the text, or writes the stats and then
 * recolours every cell so all six share one colour.
 */
package nz.co.dalrelin.android.crichq.match.score;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.stats.playerstats.CEBowlerStats;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;

/**
 * Helper class for displaying a single bowling row.
 */
public class BowlingRow {
    private final TextView nameView;
    private final TextView oversView;
    private final TextView maidensView;
    private final TextView runsView;
    private final TextView wicketsView;
    private final TextView economyView;
    /**
     * Resolved once in the constructor from the name cell's context, so each update reuses the
     * same colour value.
     */
    private final int facingColor;

    public BowlingRow(TextView nameView, TextView oversView, TextView maidensView, TextView runsView, TextView wicketsView, TextView economyView) {
        this.nameView = nameView;
        this.oversView = oversView;
        this.maidensView = maidensView;
        this.runsView = runsView;
        this.wicketsView = wicketsView;
        this.economyView = economyView;

        this.facingColor = ContextCompat.getColor(nameView.getContext(), R.color.crichq_orange);
    }

    public void update(MatchPlayer matchPlayer, boolean facing) {
        CricEngine cricEngine = CricEngine.getInstance();

        // A null player or an innings that has not begun blanks all six cells; the colours stay as
        // the last update left them.
        if ((matchPlayer == null) || (!cricEngine.hasFirstInningsStarted())) {
            clearRowText();
        } else {
            CEBowlerStats bowlerStats = cricEngine.getBowlerStats(matchPlayer.getEngineId());

            String name = matchPlayer.getShortName();
            int color = Color.BLACK;

            // The facing bowler gets a leading asterisk and the orange colour, e.g. short name
            // "AB" shows as "*AB"; otherwise the name is plain and black.
            if (facing) {
                name = "*"+name;
                color = facingColor;
            }

            setBowlingStats(bowlerStats, name);
            setRowColor(color);
        }
    }

    private void clearRowText() {
        nameView.setText("");
        oversView.setText("");
        maidensView.setText("");
        runsView.setText("");
        wicketsView.setText("");
        economyView.setText("");
    }

    private void setRowColor(int color) {
        nameView.setTextColor(color);
        oversView.setTextColor(color);
        maidensView.setTextColor(color);
        runsView.setTextColor(color);
        wicketsView.setTextColor(color);
        economyView.setTextColor(color);
    }

    private void setBowlingStats(CEBowlerStats bowlerStats, String name) {
        nameView.setText(name);
        oversView.setText(bowlerStats.getOversStr());
        // Counts are turned into strings first because setText with an int argument is read as a
        // string resource id.
        maidensView.setText(Integer.toString(bowlerStats.getMaidens()));
        runsView.setText(Integer.toString(bowlerStats.getRuns()));
        wicketsView.setText(Integer.toString(bowlerStats.getWickets()));
        economyView.setText(bowlerStats.getEconomyDisplay());
    }

}
