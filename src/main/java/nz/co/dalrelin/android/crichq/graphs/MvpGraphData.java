/*
 * Collects MVP points for each home and away player from the CricEngine singleton into two maps
 * ordered by player engine id. It then builds parallel x, label, short-name and y arrays for one
 * team at a time and hands them to MvpGraphActivity's graph. calculateStats fills both maps and
 * shows the home team. Each later showTeamData call switches team through nextTurn.
 */
package nz.co.dalrelin.android.crichq.graphs;

import android.view.View;
import android.widget.TextView;

import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;
import nz.co.dalrelin.android.crichq.match.model.MatchTeam;
import nz.co.dalrelin.android.crichq.util.LogManager;

import org.jetbrains.annotations.NotNull;

public class MvpGraphData extends GraphData {

    private Number[] xData;
    private String[] xLabels;
    private String[] xShortNames;
    private Number[] yData;
    private String labelName;
    /**
     * Selects the team for the next showTeamData call: 1 picks home and any other value picks
     * away. Each call flips it between 1 and 2.
     */
    private int nextTurn = 1;

    private MatchTeam homeTeam;
    private MatchTeam awayTeam;

    @NotNull
    private final KeyComparator keyComparator = new KeyComparator();

    @NotNull
    private final Map<Long, MvpDataPoint> homeTeamPlayersMvpData = new TreeMap<>(keyComparator);

    @NotNull
    private final Map<Long, MvpDataPoint> awayTeamPlayersMvpData = new TreeMap<>(keyComparator);

    public MvpGraphData(BaseGraphActivity graphActivity) {
        super(graphActivity);
    }

    @Override
    protected void calculateStats() {
        final CricEngine cricEngine = CricEngine.getInstance();

        homeTeam = cricEngine.getHomeTeam().getMatchTeam();
        awayTeam = cricEngine.getAwayTeam().getMatchTeam();

        calculatePlayerMvp(1, homeTeam.getMatchPlayers());
        calculatePlayerMvp(2, awayTeam.getMatchPlayers());

        printMvpPoints(homeTeamPlayersMvpData);
        printMvpPoints(awayTeamPlayersMvpData);

        // Show and refresh by default
        showTeamData(true);
    }

    /**
     * Builds arrays for the team picked by nextTurn and flips the turn; doRefresh chooses refresh
     * over redraw. Straight after calculateStats nextTurn is 2, so the next call shows the away
     * team and resets it to 1.
     */
    protected void showTeamData(final boolean doRefresh) {
        if (nextTurn == 1) {
            populateDataArrays(homeTeam, homeTeamPlayersMvpData);
            this.nextTurn = 2;
        } else {
            populateDataArrays(awayTeam, awayTeamPlayersMvpData);
            this.nextTurn = 1;
        }

        final TextView textView = (TextView) baseGraphActivity.findViewById(R.id.invalidmvpgraphtype);
        final boolean canCalculateMvp = CricEngine.getInstance().canCalculateMvp();
        if (canCalculateMvp) {
            // The runnable reads xData, xLabels, yData, xShortNames and labelName from the fields
            // when it runs on the UI thread, not when it is posted.
            baseGraphActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textView.setVisibility(View.GONE);
                    ((MvpGraphActivity) baseGraphActivity).loadDataIntoGraph(xData, xLabels, yData, xShortNames, labelName);
                    if (doRefresh) {
                        baseGraphActivity.multiTouchPlot.refresh();
                    } else {
                        baseGraphActivity.multiTouchPlot.redraw();
                    }
                    baseGraphActivity.multiTouchPlot.setDomainStepValue(MvpGraphActivity.DOMAIN_STEP_VALUE);
                }
            });
        } else {
            // Without MVP data the message view is shown and the plot and swap button are hidden;
            // the arrays built above go unused.
            textView.setVisibility(View.VISIBLE);
            baseGraphActivity.multiTouchPlot.setVisibility(View.INVISIBLE);
            baseGraphActivity.swapButton.setVisibility(View.INVISIBLE);
        }
    }

    private void populateDataArrays(MatchTeam team, Map<Long, MvpDataPoint> mvpData) {
        // One extra slot precedes the players: with 11 players the arrays have length 12, index 0
        // is an empty placeholder at x 0 with y 0, and players fill indices 1 to 11.
        final int maxIndex = mvpData.size() + 1;

        labelName = team.getLongDisplayName();

        xData = new Integer[maxIndex];
        xLabels = new String[maxIndex];
        xShortNames = new String[maxIndex];
        yData = new Float[maxIndex];

        int arrayIndex = 0;
        xData[arrayIndex] = arrayIndex;
        xLabels[arrayIndex] = "";
        xShortNames[arrayIndex] = "";
        yData[arrayIndex] = 0f;

        arrayIndex++;


        // Each player's x value equals its array index, so bars sit at 1, 2, 3 in map order.
        for (Map.Entry<Long, MvpDataPoint> pointEntry : mvpData.entrySet()) {

            xData[arrayIndex] = arrayIndex;
            xLabels[arrayIndex] = pointEntry.getValue().getMatchPlayer().getNameInitials();
            xShortNames[arrayIndex] = pointEntry.getValue().getMatchPlayer().getShortName();
            yData[arrayIndex] = pointEntry.getValue().getMvpPoints();

            arrayIndex++;
        }
    }

    /**
     * engineId selects the team rather than naming a player: 1 stores into the home map and any
     * other value into the away map.
     */
    private void calculatePlayerMvp(int engineId, Collection<MatchPlayer> players) {
        for (MatchPlayer player : players) {
            float mvpPoints = CricEngine.getInstance().getMvpPoints(player.getEngineId());

            if (engineId == 1) {
                storePlayerMvpPoints(homeTeamPlayersMvpData, player, mvpPoints);
            } else {
                storePlayerMvpPoints(awayTeamPlayersMvpData, player, mvpPoints);
            }
        }
    }

    /**
     * An id already present gets the new points added to its stored total, so a player seen twice
     * stays one bar.
     */
    private static void storePlayerMvpPoints(Map<Long, MvpDataPoint> mvpDataMap, MatchPlayer player, float mvpPoints) {
        final long playerId = player.getEngineId();
        if (mvpDataMap.containsKey(playerId)) {
            MvpDataPoint mvpDataPoint = mvpDataMap.get(playerId);
            mvpDataPoint.addMvpPoints(mvpPoints);
        } else {
            MvpDataPoint mvpDataPoint = new MvpDataPoint(player, mvpPoints);
            mvpDataMap.put(playerId, mvpDataPoint);
        }
    }

    private void printMvpPoints(Map<Long, MvpDataPoint> pointMap) {
        for (Map.Entry<Long, MvpDataPoint> pointEntry : pointMap.entrySet()) {
            final MvpDataPoint dataPoint = pointEntry.getValue();

            LogManager.d(this, "######### -->--> {"
                    + "playerId: " + pointEntry.getKey()
                    + ", playerInitials: " + dataPoint.getMatchPlayer().getNameInitials()
                    + ", mvpPoints: " + dataPoint.getMvpPoints()
                    + "}"
            );
        }
    }

    public int getNextTurn() {
        return nextTurn;
    }

    public void setNextTurn(int nextTurn) {
        this.nextTurn = nextTurn;
    }

    private static class KeyComparator implements Comparator<Long> {

        @Override
        public int compare(Long lhs, Long rhs) {
            // Reduces the difference to -1, 0 or 1, giving ascending numeric order.
            final long result = lhs - rhs;
            return result < 0 ? -1 : (result > 0 ? 1 : 0);
        }
    }
}
