/*
 * Turns one innings of per-over data into a coloured line series, titled with the innings prefix
 * and the batting team's name, stores it in seriesData and adds it to the plot, where the base
 * class's filter and touch handling use it.
 */
package nz.co.dalrelin.android.crichq.graphs;

import android.support.v4.content.ContextCompat;

import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.PointLabelFormatter;
import com.androidplot.xy.SimpleXYSeries;

import java.util.ArrayList;
import java.util.Arrays;

import nz.co.dalrelin.android.crichq.engine.CricEngine;

/**
 * Class for showing per over line on chart
 */
public abstract class PerOverBaseLineGraphActivity extends PerOverBaseGraphActivity{

    public static final float LINE_STROKE_WIDTH = 10f;
    public static final float SMALL_DIFFERENCE = 0.001f;

    /****************************************************************************************
     * Load the data into the graph
     ******************************************************************************************/
    protected void loadDataIntoGraph(Number[] x, Number[] y, int inningsIndex){
        final SeriesPosition inningTag = SeriesPosition.values()[inningsIndex];
        final int lineColor = ContextCompat.getColor(this, inningTag.getColorId());
        final String inningPrefix = getString(inningTag.getInningsPrefixId());

        // line formatter for this innings
        final LineAndPointFormatter lineFormat = new LineAndPointFormatter(lineColor, null, 0, (PointLabelFormatter) null);
        // The stroke scales with the pixel factor, so a factor of 2 gives a 20-pixel line.
        lineFormat.getLinePaint().setStrokeWidth(getPixelFactor() * LINE_STROKE_WIDTH);

        final CricEngine engine = CricEngine.getInstance();
        String teamName = engine.getBattingTeamByInningsIndex(inningsIndex).getName();
        final String inningsName = inningPrefix + " " + teamName;//add prefix, like "1st Innings"
        // Only innings 0 and 1 set these names, and the base class reuses them in titles for
        // innings 2 and 3.
        if (inningsIndex == 0) {
            team1Name = inningsName;
        } else if (inningsIndex == 1) {
            team2Name = inningsName;
        }

        // The copies into ArrayList stop the series from holding fixed-size views over the
        // caller's arrays.
        final SimpleXYSeries simpleXYSeries = new SimpleXYSeries(new ArrayList<>(Arrays.asList(x)), new ArrayList<>(Arrays.asList(y)), inningsName);

        // The key matches the ordinals 0–3 that the touch and filter code look up.
        seriesData.put(GraphDataId.lookup(inningsIndex), new SeriesWrapper(simpleXYSeries, lineFormat));
        multiTouchPlot.addSeries(simpleXYSeries, lineFormat);
    }

}
