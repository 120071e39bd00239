/*
 * Base for the graph data builders, each tied to the BaseGraphActivity that will show its results.
 * run only calls the subclass's calculateStats, so a builder can be handed to anything that takes
 * a Runnable. The nested holders carry per-innings and per-over values between calculation and
 * plotting.
 */
package nz.co.dalrelin.android.crichq.graphs;

import android.content.Context;

import java.util.List;

import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEOver;
import nz.co.dalrelin.android.crichq.engine.stats.playerstats.CEBatsmanStats;
import nz.co.dalrelin.android.crichq.util.LogManager;

import org.jetbrains.annotations.Nullable;

/**
 * Base class from which all the DataGraph classes derive from.
 */
public abstract class GraphData implements Runnable {

    protected final BaseGraphActivity baseGraphActivity;
    /**
     * The same object as baseGraphActivity, kept under its Context type.
     */
    protected final Context context;

    @Override
    public void run() {
        calculateStats();
    }

    protected GraphData(final BaseGraphActivity baseGraphActivity) {
        context = baseGraphActivity;
        this.baseGraphActivity = baseGraphActivity;
    }

    /**
     * Called from run; subclasses compute and publish their graph data here.
     */
    protected abstract void calculateStats();

    // wicket count and dismissal text for a single over
    protected static class WicketGraphStats {
        int wicketCount = 0;
        String howOutText = "";
    }

    protected static class DataGraphStats {
        @Nullable
        Number[] dataArray = null;
        @Nullable
        Number[] xArray = null;
        List<CEOver> overs = null;
        String longName = "";
        public int runsTotal = 0;
        WicketGraphStats[] wicketInfoPerOver = null;
        List<CEBatsmanStats> playerStats = null;
        /**
         * Kept separately from overs, so it need not equal overs.size().
         */
        int oversSize = 0;
    }

    /**
     * An immutable pair of one y value and its x value; the constructor logs each of the two
     * values at debug level.
     */
    protected static class GraphDataPoints {

        public final float dataArrayValue;
        public final float dataXArrayValue;

        public GraphDataPoints(final float dataArrayValue, final float dataXArrayValue) {
            this.dataArrayValue = dataArrayValue;
            this.dataXArrayValue = dataXArrayValue;
            LogManager.d("GraphDataPoints", "dataArrayValue " + dataArrayValue);
            LogManager.d("GraphDataPoints", "dataXArrayValue " + dataXArrayValue);
        }
    }
}
