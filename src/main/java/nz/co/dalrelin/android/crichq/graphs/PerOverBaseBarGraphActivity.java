/*
 * Adds one per-over series to the multi-touch plot as bars on each call. Colour and innings prefix
 * are chosen by the series index. The series is also recorded in seriesData, and the graph is
 * switched to bar mode.
 */
package nz.co.dalrelin.android.crichq.graphs;

import android.support.v4.content.ContextCompat;

import com.androidplot.xy.BarFormatter;
import com.androidplot.xy.SimpleXYSeries;

import java.util.ArrayList;
import java.util.Arrays;

import nz.co.dalrelin.android.crichq.engine.CricEngine;

/**
 * Base class for per-over graphs drawn as bars.
 */
public abstract class PerOverBaseBarGraphActivity extends PerOverBaseGraphActivity {

    @Override
    protected void loadDataIntoGraph(Number[] xData, Number[] yData, int seriesIndex) {
        // Create a formatter for our series.
        final SeriesPosition position = SeriesPosition.values()[seriesIndex];
        final int color = ContextCompat.getColor(this, position.getColorId());
        final String prefix = getString(position.getInningsPrefixId());

        // Fill and border share one colour, both drawn without anti-aliasing.
        BarFormatter formatter = new BarFormatter(color, color);
        formatter.getFillPaint().setAntiAlias(false);
        formatter.getBorderPaint().setAntiAlias(false);


        // Update our series data and labels and add to plot
        String seriesName = prefix + " " + CricEngine.getInstance().getBattingTeamByInningsIndex(seriesIndex).getName();

        // Only the first two series set a team name; later indices leave team1Name and team2Name
        // unchanged.
        if (seriesIndex == 0) {
            team1Name = seriesName;
        } else if (seriesIndex == 1) {
            team2Name = seriesName;
        }

        // The arrays are copied into new lists, so later changes to xData or yData do not reach
        // the series.
        SimpleXYSeries newSeries = new SimpleXYSeries(
                new ArrayList<>(Arrays.asList(xData)),
                new ArrayList<>(Arrays.asList(yData)), seriesName);

        seriesData.put(GraphDataId.lookup(seriesIndex), new SeriesWrapper(newSeries, formatter));
        multiTouchPlot.addSeries(newSeries, formatter);

        setBarGraph(true);
    }
}
