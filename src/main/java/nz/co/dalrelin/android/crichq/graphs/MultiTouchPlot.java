package nz.co.dalrelin.android.crichq.graphs;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.androidplot.Plot;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.BarRenderer;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeriesFormatter;
import com.androidplot.xy.XYStepMode;

import java.util.Timer;
import java.util.TimerTask;

import nz.co.dalrelin.android.crichq.util.helpers.MathHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handle one or two finger movements on the graph to allow it to scroll side to side and
 * to zoom in and out. The fling function has been throttled.
 * One finger - scroll (pan) side to side
 * Two fingers - pinch to zoom in or out, unpinch to zoom in
 */
public class MultiTouchPlot extends XYPlot implements View.OnTouchListener {
    //Different modes which can be done when the user touches the screen
    private static final int NONE = 0;
    private static final int ONE_FINGER_DRAG = 1;
    private static final int TWO_FINGERS_DRAG = 2;

    public static final float CIRCLE_STROKE_WIDTH = 6;

    private static final float MAX_CIRCLE_RADIUS = 25;
    private static final float MIN_CIRCLE_RADIUS = 13;

    //Used to multiple this variable to alter the size of the circle depending on how zoomed in it is
    private float pixelsPerXTick;

    //Amount to multiple width & height for the correct pixels
    private float pixelFactor;

    //Maximum domain length shown on screen when the graph is first displayed
    private static final int ZOOM_MAX_LENGTH = 60;

    private WicketGraphRenderer<?> pointRenderer;

    //Used to keep track of what mode the user's dealing with
    private int mode = NONE;

    //Used to retain only a single pointer
    private static final int INVALID_POINTER_ID = -1;
    private int activePointerId = INVALID_POINTER_ID;

    //Data series min/max values - keep track of this data in case the graph is modified
    @Nullable
    private Number minXSeriesValue = null;
    @Nullable
    private Number maxXSeriesValue = null;
    @Nullable
    private Number minYSeriesValue = null;
    @Nullable
    private Number maxYSeriesValue = null;

    //Retain the touch event from the most recent completed scroll and use this to continue
    //scrolling the graph - we must be careful about data synchronicity here
    private volatile float lastScrolling = 0;

    //Position of the active finger
    private PointF firstFinger;

    //Used for Zooming
    private float distBetweenFingers = 0;
    private float newMinX = 0;
    private float newMaxX = 0;

    //Used to provide momentum to the Scrolling effect
    private final Timer timer = new Timer();
    @Nullable
    private TimerTask timerTask = null;

    private float maxLength = 200;
    private float minLength = 5;

    @Nullable
    private OnTouchGraphListener graphTouch = null;

    /*
        Constructors
     */
    public MultiTouchPlot(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initTouchHandling();
    }

    public MultiTouchPlot(final Context context, final AttributeSet attrs, final int styleId) {
        super(context, attrs, styleId);
        initTouchHandling();
    }

    public MultiTouchPlot(final Context context, final String title) {
        super(context, title);
        initTouchHandling();
    }

    /**
     * Produce the main preferences for the graph
     */
    private void initTouchHandling() {
        setOnTouchListener(this);

        // Clearing click listeners lets onTouch consume every gesture itself.
        setOnClickListener(null);
        setOnLongClickListener(null);
    }

    /**
     * Calculate the minimum & maximum values used to represent the current series
     * We do this so we can make sure we don't zoom out too far
     */
    private void sortMinMax(@Nullable final XYSeries series) {
        if (series != null) {
            final int size = series.size();
            // Both minimums start at 0 when unset, so the X and Y lower bounds never rise above 0
            // even when every value is positive.
            if (minXSeriesValue == null) {
                minXSeriesValue = 0;
            }
            if (minYSeriesValue == null) {
                minYSeriesValue = 0;
            }

            for (int i = 0; i < size; i++) {
                final Number xVal = series.getX(i);
                final Number yVal = series.getY(i);
                if (xVal != null) {
                    final float xNumber = xVal.floatValue();
                    if (minXSeriesValue == null || minXSeriesValue.floatValue() > xNumber) {
                        minXSeriesValue = xNumber;
                    }
                    if (maxXSeriesValue == null || maxXSeriesValue.floatValue() < xNumber) {
                        maxXSeriesValue = xNumber;
                    }
                }
                if (yVal != null) {
                    final float yNumber = yVal.floatValue();
                    if (minYSeriesValue == null || minYSeriesValue.floatValue() > yNumber) {
                        minYSeriesValue = yNumber;
                    }
                    if (maxYSeriesValue == null || maxYSeriesValue.floatValue() < yNumber) {
                        maxYSeriesValue = yNumber;
                    }
                }
            }
            // An empty series, or one with only null values, still leaves the maximums set, so
            // later float reads do not see null.
            if (maxXSeriesValue == null) {
                maxXSeriesValue = 0;
            }
            if (maxYSeriesValue == null) {
                maxYSeriesValue = 0;
            }

            //If requirements of length are more than current length we must increase this value
            final float lengthX = maxXSeriesValue.floatValue() - minXSeriesValue.floatValue();
            if (lengthX < minLength) {
                maxXSeriesValue = (maxXSeriesValue.floatValue() + (minLength - lengthX));
            }
            final float lengthY = maxYSeriesValue.floatValue() - minYSeriesValue.floatValue();
            // The Y span is padded the same way to at least 1 unit, so Y scaling never works from
            // a zero range.
            if (lengthY < 1) {
                maxYSeriesValue = (maxYSeriesValue.floatValue() + (1 - lengthY));
            }
        }
    }

    //Extend super behaviour to retain MinMax Values
    @Override
    public synchronized boolean addSeries(final XYSeries series, final XYSeriesFormatter formatter) {
        //Add max & min values if changed....
        sortMinMax(series);
        return super.addSeries(series, formatter);
    }

    /**
     * Handle fast touch events, typically on mobile devices
     */
    @Override
    public boolean onTouch(final View view, @NotNull final MotionEvent event) {
        final int action = event.getAction();
        final int eventType = action & MotionEvent.ACTION_MASK;
        switch (eventType) {
            //Touch Screen
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                firstFinger = new PointF(event.getX(), event.getY());
                mode = ONE_FINGER_DRAG;
                if (graphTouch != null) {
                    graphTouch.onPointChanged(Math.round(firstFinger.x),
                            Math.round(firstFinger.y));
                }
                break;
            //Two fingers
            case MotionEvent.ACTION_POINTER_DOWN:
                //Get distance between two fingers
                distBetweenFingers = distance(event);
                //To zoom the two fingers must be >5 apart
                if (Math.abs(distBetweenFingers) > 5f) {
                    mode = TWO_FINGERS_DRAG;
                }
                break;
            //Lifting fingers
            case MotionEvent.ACTION_POINTER_UP:
                //Stop any remaining scroll momentum
                lastScrolling = 0;
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId(pointerIndex);

                //Set first finger to be the remaining finger and update active point id
                if (pointerId == activePointerId) {
                    //We have selected which pointer is going up
                    final int newIndex;
                    if (pointerIndex == 0) {
                        newIndex = 1;
                    } else {
                        newIndex = 0;
                    }
                    //Update variables to reflect the change in selected pointer
                    if (event.getPointerCount() <= newIndex) {
                        firstFinger = new PointF(event.getX(), event.getY());
                    } else {
                        firstFinger = new PointF(event.getX(newIndex), event.getY(newIndex));
                    }
                    activePointerId = event.getPointerId(newIndex);
                }
                mode = ONE_FINGER_DRAG;
                break;
            case MotionEvent.ACTION_UP:
                activePointerId = INVALID_POINTER_ID;
                //Handle fling behaviour, if there has been a scroll
                synchronized (this) {
                    if (timerTask != null) {
                        // Any fling still running is cancelled before a new one is scheduled, so two
                        // tasks never pan at once.
                        timerTask.cancel();
                        timerTask = null;
                    }
                }
                timer.purge();
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // The fling loop shares lastScrolling with the UI thread. It stops once
                        // the per-step shift falls to 2 pixels or less, and a new MOVE or
                        // POINTER_UP can cut it short.
                        while (Math.abs(lastScrolling) > 2) {
                            synchronized (MultiTouchPlot.this) {
                                if (timerTask != this) {
                                    break;
                                }
                                scroll(lastScrolling);
                                fixBoundariesForScroll();
                                setDomainBoundaries(newMinX, newMaxX, BoundaryMode.FIXED);
                            }
                            try {
                                //pause
                                Thread.sleep(33);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            redraw();
                            // Each frame keeps 85% of the previous shift. A 20 pixel flick gives
                            // 20, 17, 14.45 and so on, about 14 frames before it drops below 2.
                            synchronized (MultiTouchPlot.this) {
                                if (timerTask == this) {
                                    lastScrolling *= 0.85f;
                                }
                            }
                        }
                    }
                };
                timer.schedule(timerTask, 0);
                break;
            case MotionEvent.ACTION_CANCEL:
                activePointerId = INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_MOVE:
                synchronized (this) {
                    if (timerTask != null) {
                        timerTask.cancel();
                        timerTask = null;
                    }
                }
                //Handle One finger drag - will scroll
                if (mode == ONE_FINGER_DRAG) {
                    calculateMinMaxVals();
                    final PointF oldFirstFinger = firstFinger;
                    final int pointerIndex2 = event.findPointerIndex(activePointerId);
                    final float x;
                    final float y;
                    // findPointerIndex returns -1 when the active pointer is gone. Any index that
                    // is not below the pointer count falls back to the primary pointer.
                    if (event.getPointerCount() <= pointerIndex2) {
                        x = event.getX();
                        y = event.getY();
                    } else {
                        x = event.getX(pointerIndex2);
                        y = event.getY(pointerIndex2);
                    }
                    firstFinger = new PointF(x, y);
                    // The shift is the old X minus the new X, so dragging left pans towards higher
                    // X. It is kept so the next ACTION_UP can continue it as a fling.
                    lastScrolling = oldFirstFinger.x - firstFinger.x;
                    scroll(lastScrolling);
                    fixBoundariesForScroll();
                    setDomainBoundaries(newMinX, newMaxX, BoundaryMode.FIXED);
                    if (graphTouch != null) {
                        graphTouch.onPointChanged(Math.round(x), Math.round(y));
                    }
                    redraw();
                } else if (mode == TWO_FINGERS_DRAG) {
                    lastScrolling = 0;
                    calculateMinMaxVals();
                    final float oldDist = distBetweenFingers;
                    final float newDist = distance(event);
                    //If too far or stationary (0/0) return
                    if ((oldDist > 0 && newDist < 0) || (oldDist < 0 && newDist > 0) || (newDist == 0)) {
                        break;
                    }
                    distBetweenFingers = newDist;
                    // The ratio is old distance over new distance. Spreading the fingers from 100
                    // to 200 pixels gives 0.5, which halves the visible span and zooms in.
                    zoom(oldDist / distBetweenFingers);
                    fixBoundariesForZoom();
                    refreshBarWidths();
                    setDomainBoundaries(newMinX, newMaxX, BoundaryMode.FIXED);
                    final float range = (newMaxX - newMinX);
                    //Set up main preferences
                    float stepDomainBy;
                    // Ranges above 10 step by 20% of the range, rounded up to a multiple of 5.
                    // Smaller ranges step by the rounded 20%, never less than 1. For example, a
                    // range of 37 steps by 10 and a range of 4 steps by 1.
                    if (range > 10) {
                        stepDomainBy = MathHelper.roundUpToNearest(range * .2f, 5);
                    } else {
                        stepDomainBy = Math.round(range * .2f);
                        if (stepDomainBy < 1) {
                            stepDomainBy = 1;
                        }
                    }
                    setDomainStep(XYStepMode.INCREMENT_BY_VAL, stepDomainBy);
                    redraw();
                }
                break;
            default:
                break;
        }
        //Set speed/sensitivity of screen moves
        try {
            Thread.sleep(33);
        } catch (final InterruptedException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Retrieve the last point the user touched
     * @return touched point
     */
    @SuppressWarnings("unused")
    public PointF getLastTouch() {
        return firstFinger;
    }

    /**
     * Move the graph right or left depending on the scroll parameter
     * @param pan panning left/right
     */
    private void scroll(final float pan) {
        final float initMinX = getCalculatedMinX().floatValue();
        final float initMaxX = getCalculatedMaxX().floatValue();
        final float lenX = initMaxX - initMinX;
        // step is domain units per pixel, so a pan measured in pixels turns into a domain offset.
        // For example, a 60 unit span on 600 pixels moves 0.1 units per pixel.
        final float step = lenX / getWidth();
        final float offset = pan * step;
        //Move the graph by the amount moved by the touch event
        newMinX = initMinX + offset;
        newMaxX = initMaxX + offset;
    }

    /**
     * Fix the boundaries when the user tries to scroll left/right off the graph
     */
    private void fixBoundariesForScroll() {
        if (minXSeriesValue != null && maxXSeriesValue != null) {
            //Get the length of the graph
            final float length = newMaxX - newMinX;
            final float minXSeries = minXSeriesValue.floatValue();
            // Clamping keeps the span length. A view that cannot fit inside the series bounds is
            // pinned to the minimum and shrinks.
            if (newMinX < minXSeries) {
                newMinX = minXSeries;
                newMaxX = newMinX + length;
            }
            final float maxXSeries = maxXSeriesValue.floatValue();
            if (newMaxX > maxXSeries) {
                newMaxX = maxXSeries;
                newMinX = newMaxX - length;
                if (newMinX < minXSeries) {
                    newMinX = minXSeries;
                }
            }
        }
    }

    /**
     * Fix the boundaries for the Zoom function.
     */
    private void fixBoundariesForZoom() {
        if (minXSeriesValue != null) {
            final float minXSeries = minXSeriesValue.floatValue();
            // Zoom clamps each edge on its own, so the span can get shorter at a boundary.
            if (newMinX < minXSeries) {
                newMinX = minXSeries;
            }
        }
        if (maxXSeriesValue != null) {
            final float maxXSeries = maxXSeriesValue.floatValue();
            if (newMaxX > maxXSeries) {
                newMaxX = maxXSeries;
            }
        }
    }

    /**
     * Helper method for determining the distance between the two fingers
     * @param event touch event
     * @return distance
     */
    private static float distance(@NotNull final MotionEvent event) {
        float distance = 0;
        if (event.getPointerCount() >= 2) {
            final float x = event.getX(0) - event.getX(1);
            final float y = event.getY(0) - event.getY(1);
            distance = (float) Math.sqrt(x * x + y * y);
        }
        return distance;
    }

    /**
     * Used for zooming in or out of the graph on a mobile device by dragging two fingers up/down
     * @param fact scale factor, ignored unless between 0.01 and 10
     */
    private void zoom(final float fact) {
        //Illegal range
        if ((Float.isInfinite(fact) || Float.isNaN(fact)) || (fact > -0.01f && fact < 0.01f) || (fact < 0.001f) || (fact > 10)) {
            return;
        }
        final float initMinX = getCalculatedMinX().floatValue();
        final float initMaxX = getCalculatedMaxX().floatValue();

        final float currentLengthX = initMaxX - initMinX;
        if (currentLengthX != 0) {
            final float halfLen = (currentLengthX * .5f);
            final float midpoint = initMaxX - halfLen;
            // Each half of the span is scaled around the current midpoint, so the centre stays
            // fixed.
            final float dispFromMid = halfLen * fact;
            //Apply fact to previous mid point
            newMinX = midpoint - dispFromMid;
            newMaxX = midpoint + dispFromMid;
            //Check max length. is exceeded
            float len = newMaxX - newMinX;
            // An over-long span is trimmed equally at both ends, then an over-short span is
            // widened equally at both ends.
            if (len > maxLength) {
                final float diff = len - maxLength;
                newMaxX -= (diff / 2);
                newMinX += (diff / 2);
                len = newMaxX - newMinX;
            }
            //Check if less than min length
            if (len < minLength) {
                final float offset = (minLength - len) * .5f;
                newMaxX += offset;
                newMinX -= offset;
            }
        }
    }

    /**
     * Refresh the width of the bars, for use after the graph has been altered
     */
    public void refreshBarWidths() {
        final BarRenderer renderer =
                (BarRenderer) getRenderer(BarRenderer.class);
        pointRenderer=
                (WicketGraphRenderer<?>) getRenderer(WicketGraphRenderer.class);

        if (renderer != null || pointRenderer != null) {
            int seriesSize = this.getSeriesSet().size();
            //Number of series sharing the width of each tick
            int numberOfsets;
            final float length = newMaxX - newMinX;
            // A zero span uses 1 pixel per tick, so there is no division by zero.
            if (length == 0) {
                pixelsPerXTick = 1;
            } else {
                pixelsPerXTick = getWidth() / length;
            }
            numberOfsets = Math.round(seriesSize);
            // The series share 75% of each tick's pixels. For example, 100 pixels per tick with 3
            // series gives bars 25 pixels wide.
            final float width = 0.75f / numberOfsets;

            pixelsPerXTick *= width;
            if (renderer != null) {
                renderer.setBarWidth(pixelsPerXTick);
            }
            if (pointRenderer != null) {
                //Alter the visible vertical range according to the size of the point
                final float lengthY = (maxYSeriesValue.floatValue() -
                        minXSeriesValue.floatValue());
                float pixelsPerYTick = 1;
                if (lengthY != 0 && getHeight() != 0) {
                    pixelsPerYTick = lengthY / getHeight();
                }
                final float pointWidth = pixelsPerXTick * 0.5F;
                //Add on the point width as added distance to ensure point is shown
                float numberToAddToY = pointWidth * pixelsPerYTick * 2;
                float largestY = (lengthY + numberToAddToY);
                // The top of the range is at least 20% above the data extent and at least
                // minLength.
                final float percentAddY = (lengthY * 1.2F);
                if (largestY < percentAddY) {
                    largestY = percentAddY;
                }
                if (largestY < minLength) {
                    largestY = minLength;
                }
                setGraphRange(largestY);
            }
        }
    }

    /**
     * Resize the Wicket Circle Radius
     */
    public void resizeWicketCircle() {
        if (pointRenderer != null) {
            float minWidth = MIN_CIRCLE_RADIUS * pixelFactor;
            float maxWidth = MAX_CIRCLE_RADIUS * pixelFactor;
            float width = pixelsPerXTick * pixelFactor;
            if (isBarGraph()) {
                // For bar graphs this reduces to 10 * pixelFactor whenever pixelsPerXTick is not
                // zero.
                minWidth = pixelsPerXTick
                        * (10 / pixelsPerXTick) * pixelFactor;
                width = pixelsPerXTick * 0.5F;
            }
            if (width < minWidth) {
                width = minWidth;
            } else if (!isBarGraph() && width > maxWidth) {
                width = maxWidth;
            }
            pointRenderer.setWidth(width);
            float strokeWidth = 10 * pixelFactor;
            if (isBarGraph()) {
                // On bar graphs the stroke is capped at 43% of the point width, so thick rings do
                // not cover small points.
                final float maxStrokeWidth = 0.43F * width;
                if (maxStrokeWidth < strokeWidth) {
                    strokeWidth = maxStrokeWidth;
                }
            }
            pointRenderer.setCircleLineWidth(strokeWidth / 3.8F / pixelFactor);
        }
    }

    public boolean isBarGraph() {
        return getRenderer(BarRenderer.class) != null;
    }

    public void setPixelFactor(final float pixelFactor) {
        this.pixelFactor = pixelFactor;
    }

    public void setMaxLength(final int max) {
        this.maxLength = Math.abs(max);
    }

    public void setMinLength(final int min) {
        this.minLength = Math.abs(min);
    }

    /**
     * This method will ensure a y range will make the graph look large enough.
     * This is mainly useful when setting the range
     *
     * @param currentHighest highest value on Y
     */
    public void setGraphRange(final float currentHighest) {
        //Set the range, always starting at 0 for Y
        this.setRangeBoundaries(0, currentHighest, BoundaryMode.FIXED);
        float stepRangeBy;
        //Set up main preferences
        final int largestSize = 5;
        if (currentHighest > largestSize) {
            stepRangeBy = MathHelper.roundUpToNearest(currentHighest * .2f, 5);
        } else {
            stepRangeBy = Math.round(currentHighest * .2f);
            if (stepRangeBy < 1) {
                stepRangeBy = 1;
            }
        }
        setRangeStep(XYStepMode.INCREMENT_BY_VAL, stepRangeBy);
    }

    /**
     * Set up the graph initial view setting so that it is zoomed out to its full capacity
     * Dynamic graph plotting is used for the domain (X Axis).
     * This method works on the premise that the X Axis always starts at 0 and increases by 1.
     * As such if this premise changes then this method will need to be changed.
     */
    public void setAutoGraphRangeDomain() {
        //Set up the domain & range so that they are dynamic
        int largestX = 0;
        if (maxXSeriesValue != null) {
            largestX = Math.round(maxXSeriesValue.floatValue());
        }
        float largestY = 0;
        if (maxYSeriesValue != null) {
            largestY = maxYSeriesValue.floatValue();
        }
        // A domain no longer than minLength is widened to minLength. A longer one gets 1 extra
        // slot, so the last bar is not cut off at the edge. maxXSeriesValue is then overwritten,
        // which moves the scroll limit.
        if (largestX <= minLength) {
            largestX = (int) minLength;
        } else {
            largestX++;
        }
        if (largestY < minLength) {
            largestY = minLength;
        }
        maxXSeriesValue = largestX;
        // The first view shows at most ZOOM_MAX_LENGTH units from 0, and newMinX and newMaxX are
        // synced so the first gesture starts from this view.
        final int width = (ZOOM_MAX_LENGTH < largestX) ? ZOOM_MAX_LENGTH : largestX;
        //Show at most ZOOM_MAX_LENGTH on screen
        //Set the domain so that it is between 0 and the max x length,
        // NOTE that MVP x axis starts at 0
        this.setDomainBoundaries(0, width, BoundaryMode.FIXED);
        newMaxX = width;
        newMinX = 0;

        //Apply the same rules to the range
        setGraphRange(largestY);

        //Set up main preferences
        float stepDomainBy;
        if (largestX > 10) {
            stepDomainBy = MathHelper.roundUpToNearest(largestX * .2f, 5);
        } else {
            stepDomainBy = Math.round(largestX * .2f);
            if (stepDomainBy < 1) {
                stepDomainBy = 1;
            }
        }
        setDomainStep(XYStepMode.INCREMENT_BY_VAL, stepDomainBy);
    }

    public void setOnGraphTouch(final OnTouchGraphListener graphTouch) {
        this.graphTouch = graphTouch;
    }

    /**
     * Used to Refresh the graph, to be used instead of redraw so that the graph looks as expected
     * when returned to. It returns the graph back to the max value of the Domain & Range.
     */
    protected void refresh() {
        setAutoGraphRangeDomain();
        refreshBarWidths();
        redraw();

    }
}
