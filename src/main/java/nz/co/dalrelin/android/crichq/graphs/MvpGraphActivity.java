/*
 * Shows MVP points per player as an orange bar series on the shared touch plot, and writes the
 * touched bar's player and score into the series title. Data loads on a background thread started
 * from the first onResume. Bar index, domain x value, label index and short-name index all line
 * up, so the same rounded x selects a bar's label and its details.
 */
package nz.co.dalrelin.android.crichq.graphs;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.androidplot.xy.BarFormatter;
import com.androidplot.xy.XYGraphWidget;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Arrays;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.util.LogManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 *Used to show Graph Data
 */
public class MvpGraphActivity extends BaseGraphActivity {
    public static final int DOMAIN_STEP_VALUE = 1;

    /**
     * Bundle key under which onSaveInstanceState stores the turn number that
     * onRestoreInstanceState hands back to graphData.
     */
    public static final String GRAPH_DATA_NEXT_TURN = "GRAPH_DATA_NEXT_TURN";
    private MvpGraphData graphData;
    private boolean setData = false;

    //Used to format the orange bar graphs
    private BarFormatter formatOrange;

    //Used to get the data stored on the bar graph
    private WicketSimpleXYSeries seriesOrange;

    //The short names that are plotted
    private String[] plottedXShortNames;
    //The Y Values
    private Number[] plottedYPoints;

    /**
     * Initialise variables and display the view to the user
     *
     * @param savedInstanceState saved state
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.btnLastButton = (ImageButton) findViewById(R.id.nav_btn_mvp);
        SecondaryNav.setNavButtonImages(this.btnLastButton, true);
        swapButton.setVisibility(View.VISIBLE);
        final int colour = ContextCompat.getColor(this, R.color.crichq_orange);
        this.formatOrange = new BarFormatter(colour, colour);

        multiTouchPlot.setRangeLabel(getString(R.string.graph_label_mvp_score));
        multiTouchPlot.setDomainLabel(getString(R.string.graph_label_players));

        // Replaces the plot's own listener, so the plot's onTouch is called first to keep panning
        // and zooming working, then the touched x is matched to a bar.
        multiTouchPlot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, @NotNull final MotionEvent motionEvent) {

                final boolean status = multiTouchPlot.onTouch(view, motionEvent);
                final XYGraphWidget graphWidget = multiTouchPlot.getGraphWidget();
                try {
                    final Double value = graphWidget.getXVal(
                            motionEvent.getX());
                    // getXVal turns the screen x into a domain value, rounded to the nearest bar
                    // index; e.g. 2.4 gives index 2, the third entry in plottedXShortNames and
                    // plottedYPoints.
                    final int xValueSelected = (int) Math.round(value);

                    final String playerTitle = plottedXShortNames[xValueSelected];
                    final String pointsTitle = String.format(getString(R.string.info_title_mvp),
                            plottedYPoints[xValueSelected].floatValue());
                    seriesOrange.setTitlePart2(" " + playerTitle + " " + pointsTitle);
                    // Resets the domain step to one per bar, since a pinch in the plot's own
                    // onTouch may have set a larger step.
                    multiTouchPlot.setDomainStepValue(DOMAIN_STEP_VALUE);
                    multiTouchPlot.redraw();
                } catch (final NullPointerException ignored) {
                    LogManager.d(getClass().getName(), "Catch null pointer error and ignored it: " + ignored.getMessage());
                } catch (final IllegalArgumentException ignored) {
                    LogManager.d(getClass().getName(), "Catch graph library error and ignored it: " + ignored.getMessage());
                } catch (final IndexOutOfBoundsException ignored) {
                    LogManager.d(getClass().getName(), "Catch index out of bounds error and ignored it: " + ignored.getMessage());
                }

                return status;
            }
        });

        this.graphData = new MvpGraphData(this);
        final CricEngine cricEngine = CricEngine.getInstance();
        // Hides the swap button while the engine reports that the first innings has not started.
        if (!cricEngine.hasFirstInningsStarted()) {
            final Button btnSwapMvp = (Button) findViewById(R.id.btn_swap_mvp);
            btnSwapMvp.setVisibility(Button.GONE);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (!this.setData) {
            final Thread thread = new Thread(this.graphData);
            thread.start();
            this.setData = true;
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Stores the opposite of the data's current next turn: 1 becomes 2, and any other value
        // becomes 1.
        final int nextTurn;
        if (this.graphData.getNextTurn() == 1) {
            nextTurn = 2;
        } else {
            nextTurn = 1;
        }
        outState.putInt(GRAPH_DATA_NEXT_TURN, nextTurn);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.graphData.setNextTurn(savedInstanceState.getInt(GRAPH_DATA_NEXT_TURN));
    }


    /**
     * When clicked the MVP chart will be change from one team data to the other team
     *
     * @param view view
     */
    public void changeMvpData(final View view) {
        // Removes the current series before graphData switches teams, so the old and new bars are
        // not drawn together.
        this.multiTouchPlot.clear();
        this.graphData.showTeamData(false);
    }

    protected void loadDataIntoGraph(final Number[] xAxis, @NotNull final String[] xLabels, final Number[] yAxis, final String[] xShortNames, final String labelName) {
        // The x, y and short-name arrays must share length and order, since the touch handler
        // indexes plottedXShortNames and plottedYPoints with the same bar index.
        this.seriesOrange = new WicketSimpleXYSeries(Arrays.asList(xAxis), Arrays.asList(yAxis), labelName);

        this.plottedYPoints = yAxis;
        this.plottedXShortNames = xShortNames;
        multiTouchPlot.setDomainValueFormat(new Format() {

            @NotNull
            @Override
            public StringBuffer format(@NotNull final Object object, @NotNull final StringBuffer buffer, final FieldPosition field) {

                // Each domain tick value is rounded to an int and used as an index into xLabels;
                // e.g. a value of 3 with only three labels is past the end and prints an empty
                // label.
                final int parsedInt = Math.round(Float.parseFloat(object.toString()));
                String labelString;
                if (parsedInt >= xLabels.length) {
                    labelString = "";
                } else {
                    labelString = xLabels[parsedInt];
                }
                buffer.append(labelString);
                return buffer;
            }

            @Nullable
            @Override
            public Object parseObject(final String string, final ParsePosition position) {
                return null;
            }
        });

        // MultiTouchPlot.addSeries records the series' x and y bounds before adding it, and those
        // bounds later limit how far the plot scrolls and zooms.
        multiTouchPlot.addSeries(this.seriesOrange, this.formatOrange);
    }
}
