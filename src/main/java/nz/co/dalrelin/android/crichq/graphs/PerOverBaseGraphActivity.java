package nz.co.dalrelin.android.crichq.graphs;

import android.content.DialogInterface;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.androidplot.xy.XYSeries;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYGraphWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.graphs.manhattan.ManhattanGraphActivity;
import nz.co.dalrelin.android.crichq.graphs.runworm.RunWormGraphActivity;
import nz.co.dalrelin.android.crichq.util.LogManager;

import org.jetbrains.annotations.Nullable;

/**
 * Base for per-over graphs. Innings series sit at GraphDataId ordinals 0-3 and their wicket series
 * at 4-7, so wicket id = innings index + 4 throughout.
 */
public abstract class PerOverBaseGraphActivity extends BaseGraphActivity {

    private final static int FILTER_DELAY = 50;
    public static final int TITLE_LENGTH = 32;
    private static final float[] DASH_EFFECT_DIMENSIONS = new float[] {17, 15};
    public static final String TITLE_DOTTED_LINE = "";

    /**
     * Index of the innings toggled last in the filter dialog; -1 means no toggle is pending. The
     * update task indexes GraphDataId.values() with it, so it must be 0-3 when that task runs.
     */
    private int inningToFilter = -1;
    private boolean barGraph;
    private AlertDialog dialog;
    /**
     * One flag per innings, in the same order as allInningOptions. The dialog reads and writes
     * this array directly.
     */
    private final boolean[] selectedInningsFilter = new boolean[4];
    @Nullable
    private AlertDialog.Builder filterBuilder = null;
    @Nullable
    private String[] allInningOptions = null;
    /**
     * Running maximum of the selected y values, used as the top of the vertical dotted line. It is
     * reset to 0 each time the dotted lines are redrawn.
     */
    private Number highestYValue = 0;

    /**************************************************************
     * a handler to update the filter data
     **************************************************************/
    @Nullable
    private final Runnable updateGraphFilter = new Runnable(){
        @Override
        public void run(){
            // Runs after FILTER_DELAY on mHandler, so inningToFilter holds the last accepted
            // toggle.
            final GraphDataId inningsValue = GraphDataId.values()[inningToFilter];
            final SeriesWrapper series = seriesData.get(inningsValue);
            if (series != null) {
                // Hides the innings only while at least one innings is visible; otherwise it is
                // shown. Wickets are hidden whenever any innings is hidden.
                if (!series.isHidden() && getInningSeriesVisibleSize() >= 1) {
                    removeSeries(inningsValue); //If it is on, turn the series off
                    removeSeries(GraphDataId.TEAM1_WICKETS1_ID);
                    removeSeries(GraphDataId.TEAM2_WICKETS1_ID);
                    removeSeries(GraphDataId.TEAM1_WICKETS2_ID);
                    removeSeries(GraphDataId.TEAM2_WICKETS2_ID);
                } else { //turn the series back on
                    addSeries(inningsValue);
                    // Wicket markers come back only once every innings is visible again, so they
                    // never show against a partial set of lines.
                    if ( isAllInningSeriesVisible() ) {
                        //if all of the innings are showing, then show the wickets
                        addSeries(GraphDataId.TEAM1_WICKETS1_ID);
                        addSeries(GraphDataId.TEAM2_WICKETS1_ID);
                        addSeries(GraphDataId.TEAM1_WICKETS2_ID);
                        addSeries(GraphDataId.TEAM2_WICKETS2_ID);
                    }
                }
                //update the graph to show the new line formatters
                multiTouchPlot.refreshBarWidths();
                multiTouchPlot.redraw();
            }
        }
    };

    PerOverBaseGraphActivity() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each innings label appears twice, to match ordinals 0-3. Later the batting team name is
        // appended to each label.
        allInningOptions = new String[] {getString(R.string.innings_one), getString(R.string.innings_one),
                getString(R.string.innings_two), getString(R.string.innings_two)};
        for (int i=0; i<selectedInningsFilter.length; i++) {
            selectedInningsFilter[i] = true; //all innings start ticked
        }
        filterBuilder = new AlertDialog.Builder(this);
        filterBuilder.setTitle(getString(R.string.filter_innings));
        final CricEngine engine = CricEngine.getInstance();
        // Only innings that have started get a team name. If the first innings has not started,
        // the labels keep no team suffix.
        for (int inningsIndex=0; inningsIndex<=engine.getLastActiveInningsIndex() && engine.hasFirstInningsStarted(); inningsIndex++) {
            final boolean isTeam1Batting = engine.getBattingTeamByInningsIndex(inningsIndex).equals(engine.getHomeTeam());
            final String teamName = isTeam1Batting ? engine.getHomeTeam().getMatchTeam().getLongDisplayName()
                    : engine.getAwayTeam().getMatchTeam().getLongDisplayName();
            //append the batting team to the innings label
            allInningOptions[inningsIndex] = allInningOptions[inningsIndex] + teamName;
        }
        if (multiTouchPlot != null) {
            setOnGraphTouch();
        }
    }

    private void setOnGraphTouch() {
        multiTouchPlot.setOnGraphTouch(new OnTouchGraphListener() {
            @Override
            public void onPointChanged(int x, int y) {
                // Negative coordinates are touches outside the plot area and are ignored.
                if (x >= 0 && y >= 0) {
                    Number yValueSelected = 0;
                    XYGraphWidget graphWidget = multiTouchPlot.getGraphWidget();
                    Double xValueDouble;
                    try {
                        xValueDouble = graphWidget.getXVal((float) x);
                        if (xValueDouble == null) {
                            return;
                        }
                        // Snaps the touch to the nearest whole over, e.g. 3.6 becomes over 4.
                        int xValueSelected = (int) Math.round(xValueDouble);
                        ArrayList<Number> dottedXList = new ArrayList<>();
                        ArrayList<Number> dottedYList = new ArrayList<>();
                        SimpleXYSeries series;
                        WicketSimpleXYSeries wicketSeries;
                        ArrayList<SimpleXYSeries> seriesList = new ArrayList<>();
                        int i;
                        for (i=0; i<=3; i++) {
                            series = getXYSeries(GraphDataId.lookup(i));
                            if (series != null) {
                                seriesList.add(series);
                            }
                        }
                        ArrayList<WicketSimpleXYSeries> wicketSeriesList = new ArrayList<>();
                        for (i=GraphDataId.TEAM1_WICKETS1_ID.ordinal(); i<=GraphDataId.TEAM2_WICKETS2_ID.ordinal(); i++) {
                            wicketSeries = (WicketSimpleXYSeries) getXYSeries(GraphDataId.lookup(i));
                            if (wicketSeries != null) {
                                wicketSeriesList.add(wicketSeries);
                            }
                        }
                        for (i=0; i<seriesList.size(); i++) {
                            series = seriesList.get(i);
                            //get the corresponding Wicket series
                            wicketSeries = (WicketSimpleXYSeries) getXYSeries(GraphDataId.lookup(i + GraphDataId.TEAM1_WICKETS1_ID.ordinal()));
                            String score = getYFromSeries(xValueSelected, series);
                            setSeriesTitle(i, series, wicketSeries, xValueSelected, score);
                            if (!isBarGraph()) {
                                //only needed whilst graph is a line based one i.e. not a bar graph
                                if (score != null) {
                                    // The score string is parsed as a double. highestYValue keeps
                                    // the tallest score across innings, so the vertical line
                                    // reaches it.
                                    yValueSelected = Double.parseDouble(score);
                                    if ( yValueSelected.doubleValue() > highestYValue.doubleValue() ) {
                                        highestYValue = yValueSelected;
                                    }
                                }
                                //generate the dotted lines
                                dottedXList.add(0);
                                dottedXList.add(xValueSelected);
                                dottedYList.add(yValueSelected);
                                dottedYList.add(yValueSelected);
                            }
                        }
                        updateToolTip(wicketSeriesList, xValueSelected, x, y);
                        if (!isBarGraph()) {
                            //only needed whilst graph is a line based one i.e. not a bar graph
                            dottedXList.add(xValueSelected);
                            dottedXList.add(xValueSelected);
                            dottedYList.add(0);
                            dottedYList.add(highestYValue);
                            updateDottedLines(dottedXList, dottedYList);
                        }
                        multiTouchPlot.redraw();
                    }catch (Exception e) {
                        LogManager.d("GRAPH", "Catch graph library error and ignored it: " + e.getMessage());
                    }
                }
            }
        });
    }

    /******************************************************************************************
     * Checks to see if the graph filter has all innings ticked as on
     * @return true if all innings are on
     ******************************************************************************************/
    protected boolean isAllInningSeriesVisible(){
        return isInningSeriesVisible(GraphDataId.TEAM1_INNING1_ID, true)
                && isInningSeriesVisible(GraphDataId.TEAM1_INNING2_ID, true)
                && isInningSeriesVisible(GraphDataId.TEAM2_INNING1_ID, true)
                && isInningSeriesVisible(GraphDataId.TEAM2_INNING2_ID, true);
    }

    protected int getInningSeriesSize(){
        int innings = 0;
        for (GraphDataId graphDataId : GraphDataId.values()) {
            if (seriesData.get(graphDataId) != null) {
                // Counts loaded series whose ordinal is in the innings range 0-3, and ignores
                // wicket and other series.
                if (graphDataId.ordinal() <= GraphDataId.TEAM2_INNING2_ID.ordinal()){
                    innings++;
                }
            }
        }
        return innings;
    }

    /******************************************************************************************
     * Returns the number of innings series that are currently showing on the graph.
     * @return the amount of series showing
     ******************************************************************************************/
    protected int getInningSeriesVisibleSize(){
        int shownLines = 0;
        if (isInningSeriesVisible(GraphDataId.TEAM1_INNING1_ID, false))
            shownLines++;
        if (isInningSeriesVisible(GraphDataId.TEAM1_INNING2_ID, false))
            shownLines++;
        if (isInningSeriesVisible(GraphDataId.TEAM2_INNING1_ID, false))
            shownLines++;
        if (isInningSeriesVisible(GraphDataId.TEAM2_INNING2_ID, false))
            shownLines++;
        return shownLines;
    }

    /****************************************************************************************
     * Generate a suitable Title for the series
     * @param inningsIndex - index within the series
     * @param series - the series being iterated
     * @param wicketSeries - the corresponding wicket series
     * @param xValueSelected - the x value, e.g. the over number
     ******************************************************************************************/
    private void setSeriesTitle(int inningsIndex, SimpleXYSeries series, WicketSimpleXYSeries wicketSeries, int xValueSelected, String score) {
        int wicketCount = wicketSeries==null ? 0 : getWicketCount(wicketSeries, xValueSelected);
        String titleEndString;
        if (this instanceof ManhattanGraphActivity) {
            titleEndString = getString(R.string.space_runs);
        } else if (this instanceof RunWormGraphActivity) {
            titleEndString = "/" + wicketCount;
        } else {
            titleEndString = getString(R.string.space_rpo);
        }
        String seriesTitle;
        if (score == null) {
            // The leading space before " - " must stay; other code relies on this form of the
            // title.
            seriesTitle = " - ";//no score, important thing is the space before ' - '. This must be preserved for later actions
        } else {
            seriesTitle = " - " + score + titleEndString;
        }
        String overText;
        if (xValueSelected == 1) {
            overText = getString(R.string.over);
        } else {
            overText = getString(R.string.overs);
        }
        String oversTitle = xValueSelected + " " + overText;
        String baseTitle;
        // Indexes 0 and 2 take team1Name, and 1 and 3 take team2Name.
        if (inningsIndex == 0 || inningsIndex == 2) {
            baseTitle = team1Name;
        } else {
            baseTitle = team2Name;
        }
        // At over 0 only the innings name is shown, with no score or over count.
        if (xValueSelected==0) { //display teamName, for X = 0
            series.setTitle(baseTitle);
        } else { //display full title with score and overs
            series.setTitle(baseTitle + seriesTitle + " " + oversTitle);
        }
    }

    @Override
    protected void onPause(){
        if(dialog != null) {
            // Cancels the filter dialog so it does not outlive the paused activity.
            dialog.cancel();
        }

        super.onPause();
    }

    /****************************************************************************************
     * Load the wickets into the graph
     *
     * @param x - an array of the x axis data
     * @param y - an array of the y axis data
     * @param inningsIndex - the Innings being loaded
     * @param wicketCountMap - a map of the wickets per over
     ******************************************************************************************/
    protected void setWicketData(Number[] x, Number[] y, HashMap<Integer, String> howOutTextMap, int inningsIndex, HashMap<Integer, Integer> wicketCountMap){
        final SeriesPosition inningTag = SeriesPosition.values()[inningsIndex];
        final int lineColor = ContextCompat.getColor(this, inningTag.getColorId());
        final WicketGraphRenderer.WicketGraphFormatter lineFormat = new WicketGraphRenderer.WicketGraphFormatter(0, lineColor, null);
        // The wicket series gets the title " " rather than "", so the dotted-line cleanup, which
        // matches on TITLE_DOTTED_LINE, does not remove it.
        final WicketSimpleXYSeries simpleXYSeries = new WicketSimpleXYSeries(Arrays.asList(x), Arrays.asList(y), " ");
        simpleXYSeries.setHowOutTextMap(howOutTextMap);
        simpleXYSeries.setWicketCountMap(wicketCountMap);
        // Wicket series for innings i is stored under id i + 4.
        seriesData.put(GraphDataId.lookup(inningsIndex+4), new SeriesWrapper(simpleXYSeries, lineFormat));
        multiTouchPlot.addSeries(simpleXYSeries, lineFormat);
    }

    public void graphFilterClick(View button){
        final int length = getInningSeriesSize();
        final String[] items = new String[length>1 ? length : 1];
        // Copies at least one label, so a graph with no loaded innings still shows one entry. When
        // length is 0, items is still sized to hold that one label.
        System.arraycopy(allInningOptions, 0, items, 0, length>1 ? length : 1);
        filterBuilder.setMultiChoiceItems(items, selectedInningsFilter, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                //limit it so at least 1 graph can be viewed
                if (!isChecked && getInningSeriesVisibleSize() == 1) {
                    inningToFilter = -1; //don't allow changes
                    if (dialog instanceof AlertDialog) {
                        final AlertDialog alert = (AlertDialog) dialog;
                        final ListView list = alert.getListView();
                        list.setItemChecked(which, true); //re-tick the graph in the list
                        selectedInningsFilter[which] = true; //re-set the graph variable to true
                    }
                } else {
                    inningToFilter = which; //allow changes
                    filterByInning();
                }
            }
        });
        dialog = filterBuilder.create();
        dialog.show();
    }

    /**
     * Returns the wicket total at the given over. If that over has no entry, it walks back one
     * over at a time until it finds one. Over 1 with no entry gives 0.
     */
    private int getWicketCount(WicketSimpleXYSeries wicketSeries, int xValueSelected) {
        final int wicketCount;
        HashMap<Integer, Integer> wicketCountMap = wicketSeries.getWicketCountMap();
        if (wicketCountMap.containsKey(xValueSelected)) {
            wicketCount = wicketCountMap.get(xValueSelected);
        } else {
            final int previousOver = xValueSelected - 1;
            if (previousOver > 0) {
                //could be a wicket later in an over, so get previous score
                wicketCount = getWicketCount(wicketSeries, previousOver);
            } else {
                wicketCount = 0;
            }
        }
        return wicketCount;
    }

    /**
     * Toggles the innings selected in the filter dialog on or off in the graph.
     */
    private void filterByInning(){
        //wait a few milliseconds before updating the graph
        mHandler.postDelayed(updateGraphFilter, FILTER_DELAY);
    }

    /****************************************************************************************
     * Load the data into the graph
     * Overridden by subclasses
     *
     * @param x - an array of the x axis data
     * @param y - an array of the y axis data
     * @param inningsIndex - the Innings being loaded
     ******************************************************************************************/
    protected void loadDataIntoGraph(Number[] x, Number[] y, int inningsIndex){}

    protected void updateToolTip(List<WicketSimpleXYSeries> wicketSeriesList, int xValueSelected, int x, int y) {
        String toolTipText = "";
        WicketSimpleXYSeries wicketSeries;
        for (int i=0; i<wicketSeriesList.size(); i++) {
            wicketSeries = wicketSeriesList.get(i);
            if (wicketSeries != null && wicketSeries.size() > 0) {
                HashMap<Integer, String> howOutTextMap = wicketSeries.getHowOutTextMap();
                if (howOutTextMap.containsKey(xValueSelected)) {
                    toolTipText += howOutTextMap.get(xValueSelected);
                    // Adds a blank line only when the next wicket series also has a dismissal at
                    // this over.
                    if (i != wicketSeriesList.size()-1 && wicketSeriesList.get(i+1).getHowOutTextMap().containsKey(xValueSelected)) {
                        //there is a 2nd innings wicket fall, so add 2 newline chars
                        toolTipText += "\n\n";
                    }
                }
            }
        }
        // Clamps the tooltip to 80% of the plot width, so it stays on screen near the right edge.
        // For example, on a 1000 px plot a touch at 950 is drawn at 800.
        if (x > (multiTouchPlot.getWidth() * 0.8)) {
            x = (int)(multiTouchPlot.getWidth() * 0.8);
        }
        super.updateToolTip(toolTipText, x, y);
    }

    /**
     * Draw a dotted line on the graph display from {xValueSelected, 0} to
     * {xValueSelected, team1score}, and {xValueSelected, team1score} to {xValueSelected,
     * team2score}
     * @param xValues - array of the x values
     * @param yValues - array of the y values
     */
    public void updateDottedLines(List<Number> xValues, List<Number> yValues) {
        assert(multiTouchPlot != null);

        //first remove the last lines from the graph
        for(XYSeries series : multiTouchPlot.getSeriesSet()){
            // Removes every earlier dotted segment, found by its empty title, before new ones are
            // added.
            if(series.getTitle().equals(TITLE_DOTTED_LINE)) {
                multiTouchPlot.removeSeries(series);
            }
        }
        highestYValue = 0;

        Paint dotLinePaint = new Paint();
        dotLinePaint.setColor(ContextCompat.getColor(this, R.color.crichq_med_grey));
        dotLinePaint.setStyle(Paint.Style.STROKE);
        dotLinePaint.setStrokeWidth(2);
        dotLinePaint.setPathEffect(new DashPathEffect(DASH_EFFECT_DIMENSIONS, 0));

        int dottedLineColor = ContextCompat.getColor(this, R.color.crichq_grey);
        DottedLineRenderer.DottedLineFormatter lineFormat =
                new DottedLineRenderer.DottedLineFormatter(dottedLineColor, dottedLineColor, 0);
        lineFormat.setLinePaint(dotLinePaint);

        ArrayList<Number> xList;
        ArrayList<Number> yList;
        // Reads the lists as consecutive (start, end) pairs, one two-point series each. An odd
        // trailing element is ignored.
        for (int i=0; i<xValues.size()-1; i=i+2) {
            xList = new ArrayList<Number>();
            yList = new ArrayList<Number>();
            xList.add(xValues.get(i));
            xList.add(xValues.get(i+1));
            yList.add(yValues.get(i));
            yList.add(yValues.get(i+1));
            SimpleXYSeries dottedLine = new SimpleXYSeries(xList, yList, TITLE_DOTTED_LINE);
            multiTouchPlot.addSeries(dottedLine, lineFormat);
        }
    }

    public boolean isBarGraph() {
        return barGraph;
    }

    public void setBarGraph(boolean isBarGraph) {
        this.barGraph = isBarGraph;
    }
}
