/*
 * Abstract base activity that sets up one shared line plot of runs against overs, for the graph
 * screens that extend it. onCreate binds the views, styles the plot and legend, and hides the plot
 * when no innings has begun. Subclasses fill seriesData with SeriesWrapper entries keyed by
 * GraphDataId. Those entries are then shown or hidden through addSeries and removeSeries, and read
 * back as formatted values through getYFromSeries. dispatchTouchEvent sits in front of all touch
 * handling and uses checkTimer to turn quick taps into toggles of the secondary navigation.
 */
package nz.co.dalrelin.android.crichq.graphs;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.androidplot.Plot;
import com.androidplot.xy.XYSeries;
import com.androidplot.ui.AnchorPosition;
import com.androidplot.ui.DynamicTableModel;
import com.androidplot.ui.SizeLayoutType;
import com.androidplot.ui.SizeMetrics;
import com.androidplot.ui.widget.Widget;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.ui.XLayoutStyle;
import com.androidplot.xy.XYStepMode;
import com.androidplot.ui.YLayoutStyle;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.EnumMap;
import java.util.Locale;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.util.CheckTimer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseGraphActivity extends GoogleAnalyticsAppCompatActivity {

    /**
     * Enum to encode all of the possible series combinations within the {@link BaseGraphActivity}.
     */
    public enum GraphDataId {
        /**
         * lookup relies on ordinals, so reordering these constants changes which id an int maps
         * to.
         */
        TEAM1_INNING1_ID, TEAM1_INNING2_ID,
        TEAM2_INNING1_ID, TEAM2_INNING2_ID,
        TEAM1_WICKETS1_ID, TEAM1_WICKETS2_ID,
        TEAM2_WICKETS1_ID, TEAM2_WICKETS2_ID;

        @NotNull
        public static GraphDataId lookup(final int ordinal) {
            // An ordinal outside 0..7 throws ArrayIndexOutOfBoundsException; it never returns
            // null.
            return values()[ordinal];
        }
    }

    /**
     * Enum for specifying the attributes for each position in a series array
     */
    protected enum SeriesPosition {
        /**
         * Only the four innings ids appear here; the wicket ids have no position, colour or label.
         */
        FIRST_SERIES(R.color.crichq_orange, GraphDataId.TEAM1_INNING1_ID, R.string.innings_one),
        SECOND_SERIES(R.color.crichq_med_grey, GraphDataId.TEAM2_INNING1_ID, R.string.innings_one),
        THIRD_SERIES(R.color.crichq_light_orange, GraphDataId.TEAM1_INNING2_ID, R.string.innings_two),
        FORTH_SERIES(R.color.crichq_med_light_grey, GraphDataId.TEAM2_INNING2_ID, R.string.innings_two);

        private final int colorId;
        private final GraphDataId graphDataId;
        private final int inningsPrefixId;

        SeriesPosition(final int colorId, final GraphDataId graphDataId, final int inningsPrefixId) {
            this.colorId = colorId;
            this.graphDataId = graphDataId;
            this.inningsPrefixId = inningsPrefixId;
        }

        public int getColorId() {
            return colorId;
        }

        public GraphDataId getGraphDataId() {
            return graphDataId;
        }

        public int getInningsPrefixId() {
            return inningsPrefixId;
        }

    }

    // the initial length of both axes before any data is plotted
    private static final int STARTING_LENGTH = 5;

    private static final int LEGEND_WIDGET_BOTTOM_PADDING = 1;
    private static final int LEGEND_WIDGET_LEFT_PADDING = 5;
    private static final int LEGEND_WIDGET_RIGHT_PADDING = 1;
    private static final int LEGEND_WIDGET_TOP_PADDING = 1;

    @Bind(R.id.multitouchPlot)
    @Nullable
    MultiTouchPlot multiTouchPlot;
    /**
     * Holds whatever SecondaryNav.menuClick returns, which is then passed back to it on the next
     * click.
     */
    protected @Nullable
    ImageButton btnLastButton;
    @Bind(R.id.btn_swap_mvp)
    Button swapButton;
    /**
     * A missing key means that series was never loaded. An entry that is present but hidden stays
     * in the map while being off the plot, so it can be re-added later.
     */
    protected final EnumMap<GraphDataId, SeriesWrapper> seriesData = new EnumMap<>(GraphDataId.class);
    /**
     * Locale.US fixes '.' as the decimal separator; "#.##" drops trailing zeros, so 10.0 formats
     * as "10" and 7.5 as "7.5". It is shared across calls, which is why getYFromSeries
     * synchronizes on it.
     */
    private final DecimalFormat twoDp = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
    @Bind(R.id.wicketToolTip)
    @Nullable
    TextView tooltip;
    protected String team1Name = "";
    protected String team2Name = "";

    @Bind(R.id.extraNavControl)
    SecondaryNav extraNavControl;

    @Bind(R.id.no_innings_display_text)
    TextView noInningsText;

    @Bind(R.id.rootLayout)
    RelativeLayout rootLayout;

    /**
     * Reset on each ACTION_DOWN and checked on ACTION_UP to tell a quick tap from a longer touch.
     */
    private final CheckTimer checkTimer = new CheckTimer(250);
    /**
     * Reused by dispatchTouchEvent for hit-testing so that no Rect is allocated per touch event.
     */
    protected final Rect tempRect = new Rect();
    protected final Handler mHandler = new Handler();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before ButterKnife.bind, otherwise the @Bind fields cannot
        // be found.
        setContentView(R.layout.layout_graph);
        ButterKnife.bind(this);
        // Dereferences multiTouchPlot despite @Nullable, so this setup depends on layout_graph
        // containing the plot.
        final RelativeLayout mainView = (RelativeLayout) multiTouchPlot.getParent();

        swapButton.setVisibility(View.GONE);

        multiTouchPlot.setDomainStep(XYStepMode.SUBDIVIDE, STARTING_LENGTH + 1);

        // Consistent number formats should appear on each graph
        multiTouchPlot.getGraphWidget().setDomainValueFormat(new DecimalFormat("0"));
        multiTouchPlot.getGraphWidget().setRangeValueFormat(new DecimalFormat("0"));
        multiTouchPlot.setRangeLabel(getString(R.string.graph_label_runs));
        multiTouchPlot.setDomainLabel(getString(R.string.graph_label_overs));

        final Widget domainLabelWidget = multiTouchPlot.getDomainLabelWidget();
        domainLabelWidget.position(0, XLayoutStyle.ABSOLUTE_FROM_CENTER, 0, YLayoutStyle.ABSOLUTE_FROM_BOTTOM, AnchorPosition.LEFT_BOTTOM);
        //set graph label padding
        multiTouchPlot.getRangeLabelWidget().setPadding(0, 0, 0, 0);

        // Both axes start fixed at 0..5 so that an empty plot still shows a sensible grid before
        // any data arrives.
        multiTouchPlot.setRangeBoundaries(0, STARTING_LENGTH, BoundaryMode.FIXED);
        multiTouchPlot.setDomainBoundaries(0, STARTING_LENGTH, BoundaryMode.FIXED);

        multiTouchPlot.getRangeLabelWidget().getLabelPaint().setColor(Color.BLACK);
        multiTouchPlot.getDomainLabelWidget().getLabelPaint().setColor(Color.BLACK);

        setGraphWidgetTopPadding();
        multiTouchPlot.getGraphWidget().setMarginTop(30);
        multiTouchPlot.getGraphWidget().setMarginRight(12);
        multiTouchPlot.getGraphWidget().setClippingEnabled(true);
        multiTouchPlot.getGraphWidget().setBackgroundPaint(null);
        multiTouchPlot.getGraphWidget().setGridBackgroundPaint(null);
        final int lightGrey = ContextCompat.getColor(this, R.color.crichq_light_grey);
        multiTouchPlot.getGraphWidget().getDomainGridLinePaint().setColor(lightGrey);
        multiTouchPlot.getGraphWidget().getRangeGridLinePaint().setColor(lightGrey);
        multiTouchPlot.getGraphWidget().getRangeOriginLinePaint().setColor(Color.BLACK);
        multiTouchPlot.getGraphWidget().getDomainOriginLinePaint().setColor(Color.BLACK);
        multiTouchPlot.getGraphWidget().getRangeOriginLinePaint().setStrokeWidth(3f);
        multiTouchPlot.getGraphWidget().getDomainOriginLinePaint().setStrokeWidth(3f);
        multiTouchPlot.getGraphWidget().getDomainLabelPaint().setColor(Color.BLACK);
        multiTouchPlot.getGraphWidget().getRangeLabelPaint().setColor(Color.BLACK);
        multiTouchPlot.getGraphWidget().getRangeOriginLabelPaint().setColor(Color.BLACK);
        multiTouchPlot.getGraphWidget().getDomainOriginLabelPaint().setColor(Color.BLACK);
        multiTouchPlot.getGraphWidget().getDomainGridLinePaint().setAntiAlias(false);
        multiTouchPlot.getGraphWidget().getDomainOriginLinePaint().setAntiAlias(false);
        multiTouchPlot.getGraphWidget().getRangeOriginLinePaint().setAntiAlias(false);
        multiTouchPlot.getGraphWidget().getRangeGridLinePaint().setAntiAlias(false);
        multiTouchPlot.setDrawingCacheEnabled(true);

        multiTouchPlot.setPlotMargins(0, 0, 0, 0);
        multiTouchPlot.setPlotPadding(0, 0, 0, 0);
        multiTouchPlot.setBorderStyle(Plot.BorderStyle.SQUARE, null, null);
        multiTouchPlot.setBackgroundPaint(null);
        multiTouchPlot.setBorderPaint(null);
        mainView.setBackgroundColor(Color.WHITE);
        multiTouchPlot.setMarkupEnabled(false);

        // adjust the size and padding of the legend widget as appropriate
        multiTouchPlot.getLegendWidget().setTableModel(new DynamicTableModel(1, 5));

        final float scale = getResources().getDisplayMetrics().density;
        // Width is 60 density-scaled pixels (60 × 2.0 = 120px on a density-2 screen), while the
        // height value is given with FILL layout.
        multiTouchPlot.getLegendWidget().setSize(new SizeMetrics(60 * scale, SizeLayoutType.ABSOLUTE, 65, SizeLayoutType.FILL));
        multiTouchPlot.getLegendWidget().setPadding(LEGEND_WIDGET_LEFT_PADDING, LEGEND_WIDGET_TOP_PADDING, LEGEND_WIDGET_RIGHT_PADDING, LEGEND_WIDGET_BOTTOM_PADDING);
        multiTouchPlot.getLegendWidget().getTextPaint().setColor(Color.BLACK);
        multiTouchPlot.getLegendWidget().getTextPaint().setTextSize(10 * scale);
        multiTouchPlot.getLegendWidget().position(60, XLayoutStyle.ABSOLUTE_FROM_LEFT, 0, YLayoutStyle.ABSOLUTE_FROM_TOP, AnchorPosition.LEFT_TOP);

        multiTouchPlot.getGraphWidget().setCursorLabelBackgroundPaint(null);
        multiTouchPlot.getGraphWidget().getCursorLabelPaint().setColor(Color.rgb(150, 50, 50));

        getTooltip().setVisibility(View.GONE);

        extraNavControl.initAnimation();

        final CricEngine cricEngine = CricEngine.getInstance();
        if (!cricEngine.hasFirstInningsStarted()) {
            // INVISIBLE rather than GONE keeps the plot's space in the layout while the
            // placeholder text shows.
            multiTouchPlot.setVisibility(View.INVISIBLE);
            noInningsText.setVisibility(View.VISIBLE);
            rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.material_grey_50_copy));
        }
    }

    private void setGraphWidgetTopPadding() {
        multiTouchPlot.getGraphWidget().setPadding(0f, 0f, 0f, 0f);
        final int inningsIndex = CricEngine.getInstance().getLastActiveInningsIndex();
        // Padding grows with the last active innings index, scaled to screen width. On a
        // 1080px-wide screen (factor 0.75), index 2 gives 2 × 32 × 0.75 = 48px and index 0 gives
        // 0. A negative index, meaning none active, gives 20 × 0.75 = 15px.
        final float topPadding = inningsIndex < 0 ? 20 * getPixelFactor() : inningsIndex * 32 * getPixelFactor();
        multiTouchPlot.getGraphWidget().setPaddingTop(topPadding);
    }

    @Nullable
    protected SimpleXYSeries getXYSeries(final GraphDataId id) {
        final SeriesWrapper seriesWrap = seriesData.get(id);
        return (seriesWrap != null ? seriesWrap.getSeries() : null);
    }

    protected boolean isInningSeriesVisible(final GraphDataId id, final boolean nullIsVisible) {
        final SeriesWrapper seriesWrap = seriesData.get(id);
        // True when the series exists and is not hidden, or when it is absent and nullIsVisible is
        // set. A hidden series is always reported as not visible.
        return ((nullIsVisible && (seriesWrap == null)) || ((seriesWrap != null) && !seriesWrap.isHidden()));
    }

    protected void updateToolTip(@NotNull final String text, final int x, final int y) {
        // Non-empty text moves the tooltip to (x, y) and shows it, while empty text hides it. The
        // text is set in both cases.
        if (text.length() != 0) {
            updateTooltipPosition(x, y, true);
        } else {
            getTooltip().setVisibility(View.GONE);
        }
        getTooltip().setText(text);
    }

    public void removeAllData() {
        // Hidden series are also passed to removeSeries here, even though they are already off the
        // plot. The map is cleared only after every series has been taken off the plot.
        for (final SeriesWrapper series : seriesData.values()) {
            if (series != null) {
                multiTouchPlot.removeSeries(series.getSeries());
            }
        }
        seriesData.clear();
    }

    //gets the pixel factor based on the horizontal screen resolution, relative to a width of 1440px.
    public float getPixelFactor() {
        final DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // A 1440px-wide display gives 1.0 and a 720px one gives 0.5.
        return (displaymetrics.widthPixels / 1440.0f);
    }

    public void removeSeries(final GraphDataId key) {
        final SeriesWrapper series = seriesData.get(key);
        // The hidden check makes repeated removals of the same key no-ops; a key with no entry is
        // ignored.
        if ((series != null) && !series.isHidden()) {
            series.setHidden(true);
            multiTouchPlot.removeSeries(series.getSeries());
        }
    }

    public void addSeries(final GraphDataId key) {
        final SeriesWrapper series = seriesData.get(key);
        if (series != null) {
            // Clears the hidden flag and adds the series with its own formatter; a key with no
            // entry does nothing.
            series.setHidden(false);
            multiTouchPlot.addSeries(series.getSeries(), series.getFormatter());
        }
    }

    public void menuClick(final View button) {
        if (button instanceof ImageButton) {
            // Non-ImageButton views are ignored, leaving btnLastButton unchanged.
            btnLastButton = SecondaryNav.menuClick((ImageButton) button, btnLastButton, this);
        }
    }

    public String getYFromSeries(final int xValue, final GraphDataId team) {
        // Looks up the series stored for team and delegates to the XYSeries overload.
        final XYSeries series = seriesData.get(team).getSeries();
        return getYFromSeries(xValue, series);
    }

    public String getYFromSeries(final int xValue, @Nullable final XYSeries series) {
        if (series != null) {
            final int seriesSize = series.size();
            // xValue is used as a position in the series, not matched against x values. Position 3
            // in a series of size 3 yields null.
            if (seriesSize > xValue) {
                final Number yValue = series.getY(xValue);
                if (yValue != null) {
                    // DecimalFormat is not thread-safe, and twoDp is a single shared instance.
                    synchronized (twoDp) {
                        return twoDp.format(yValue.floatValue());
                    }
                }
            }
        }
        // Reached when the series is null, the position is past the end, or the y value is null.
        return null;
    }

    @Nullable
    protected TextView getTooltip() {
        return tooltip;
    }

    protected void updateTooltipPosition(final int x, final int y, @Nullable final Boolean visible) {
        if (tooltip != null) {
            // The tooltip is placed by its left and top margins, so x and y are pixel offsets
            // within its parent layout.
            final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tooltip.getLayoutParams();
            params.leftMargin = x;
            params.topMargin = y;
            tooltip.setLayoutParams(params);

            // A null visible leaves the current visibility untouched and only moves the tooltip.
            if (visible != null) {
                if (visible) {
                    tooltip.setVisibility(View.VISIBLE);
                } else {
                    tooltip.setVisibility(View.GONE);
                }
            }
        }
    }

    // a quick tap outside the navigation and swap button toggles the navigation animation instead of reaching the graph
    @Override
    public boolean dispatchTouchEvent(@NotNull final MotionEvent motionEvent) {
        boolean allowButtonClicks = true;
        // Raw coordinates are compared with global visible rects so that hit tests ignore each
        // view's own offsets.
        final int rawX = (int) motionEvent.getRawX();
        final int rawY = (int) motionEvent.getRawY();
        // Looks the navigation view up again by id, shadowing the bound field of the same name.
        final SecondaryNav extraNavControl = (SecondaryNav) findViewById(R.id.extraNavControl);
        if (extraNavControl.getVisibility() == View.VISIBLE) {
            extraNavControl.getGlobalVisibleRect(tempRect);
            // Touches inside the visible navigation are dispatched normally and skip the
            // tap-timing logic below.
            if (tempRect.contains(rawX, rawY)) {
                super.dispatchTouchEvent(motionEvent);
                return false;
            }
        }
        if (swapButton.getVisibility() == View.VISIBLE) {
            swapButton.getGlobalVisibleRect(tempRect);
            if (tempRect.contains(rawX, rawY)) {
                super.dispatchTouchEvent(motionEvent);
                return false;
            }
        }

        // Masking strips pointer-index bits from the action so it can be compared with plain
        // action constants.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                checkTimer.reset();
                break;

            case MotionEvent.ACTION_UP:
                if (!extraNavControl.isAnimating()) // navigation button may be animating
                {
                    // If the timer has not finished, the touch counts as a quick tap: it toggles
                    // the navigation, and the ACTION_UP is withheld from the views below. A longer
                    // touch clears any animation instead.
                    if (!checkTimer.timerFinished()) {
                        allowButtonClicks = false;
                        extraNavControl.startAnimation();
                    } else {
                        extraNavControl.clearAnimation();
                    }
                }
                break;
        }
        if (allowButtonClicks) {
            super.dispatchTouchEvent(motionEvent);
        }
        // Returns false whether or not the event was passed on to the views.
        return false;
    }
}
