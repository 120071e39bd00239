/*
 * Draws each point with non-null x and y, in every series assigned to this renderer, as a rounded
 * bar. Each bar has a fixed pixel width, is centred on its x value, and runs from its y value down
 * to the plot area's bottom. The nested formatter links a series to this renderer through
 * getRendererClass and getRendererInstance. It also supplies the paints for the bars and the
 * legend icon.
 */
package nz.co.dalrelin.android.crichq.graphs;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.androidplot.exception.PlotRenderException;
import com.androidplot.xy.XYSeries;
import com.androidplot.ui.SeriesRenderer;
import com.androidplot.util.ValPixConverter;
import com.androidplot.xy.BarFormatter;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeriesRenderer;

import java.util.List;

import nz.co.dalrelin.android.crichq.util.helpers.MathHelper;

import org.jetbrains.annotations.NotNull;

public class OptimisedBarRenderer extends XYSeriesRenderer<OptimisedBarRenderer.OptimisedBarFormatter> {

    /**
     * Width in pixels; each bar extends half of it on either side of the point's x pixel.
     */
    private float barWidth = 5;

    public OptimisedBarRenderer(XYPlot plot) {
        super(plot);
    }

    public void setBarWidth(float width) {
        barWidth = width;
    }

    @Override
    public void onRender(@NotNull Canvas canvas, RectF plotArea) throws PlotRenderException {
        List<XYSeries> thisSeriesList = getPlot().getSeriesListForRenderer(this.getClass());

        // getSeriesListForRenderer may return null
        if (thisSeriesList != null) {
            for (XYSeries series : thisSeriesList) {
                if (series != null) {
                    drawBars(canvas, plotArea, series);
                }
            }
        }
    }

    @Override
    public void doDrawLegendIcon(@NotNull Canvas canvas, RectF rectF, @NotNull OptimisedBarFormatter formatter) {
        canvas.drawRect(rectF, formatter.getFillPaint());
        canvas.drawRect(rectF, formatter.getBorderPaint());
    }

    private void drawBars(Canvas canvas, RectF plotArea, XYSeries series) {
        final float halfBarWidth = barWidth * 0.5f;
        final int size = series.size();
        for (int i = 0; i < size; i++) {

            Number yVal = series.getY(i);
            Number xVal = series.getX(i);

            // The data source may return null X and/or Y values
            if (yVal != null && xVal != null) {
                // The value is mapped across the calculated X range to a pixel offset, then
                // shifted by the plot area's left edge.
                final float x = ValPixConverter.valToPix(xVal.floatValue(),
                        getPlot().getCalculatedMinX().floatValue(),
                        getPlot().getCalculatedMaxX().floatValue(), plotArea.width(), false) + plotArea.left;
                final float rightValue = x + halfBarWidth;
                final float leftValue = x - halfBarWidth;

                // Only bars wholly outside the plot area horizontally are skipped. With left 10,
                // right 110 and width 5, a point at pixel 109 spans 106.5 to 111.5 and is still
                // drawn.
                boolean outOfBounds = leftValue > plotArea.right || rightValue < plotArea.left;
                if (!outOfBounds) {

                    // Flip is true so that larger values map nearer plotArea.top, since pixel y
                    // grows downward.
                    float y = ValPixConverter.valToPix(yVal.floatValue(),
                            getPlot().getCalculatedMinY().floatValue(),
                            getPlot().getCalculatedMaxY().floatValue(), plotArea.height(), true) + plotArea.top;

                    // A y at the bottom edge would give a zero-height bar, so it is lifted 2
                    // pixels to leave a visible sliver.
                    if (MathHelper.almostEqualRelative(plotArea.bottom, y, 0.00001f)) {
                        y -= 2;
                    }
                    OptimisedBarFormatter formatter = getFormatter(series);
                    RectF rect = new RectF(leftValue, y, rightValue, plotArea.bottom);
                    // Bars use only the fill paint; the border paint is drawn only over the fill
                    // in the legend icon.
                    canvas.drawRoundRect(rect, 2, 2, formatter.getFillPaint());
                }
            }
        }
    }

    public static class OptimisedBarFormatter extends BarFormatter {

        public OptimisedBarFormatter(Integer fillColour,
                                     Integer borderColour) {
            super(fillColour, borderColour);
        }

        @Override
        public Class<? extends SeriesRenderer> getRendererClass() {
            return OptimisedBarRenderer.class;
        }

        @Override
        public SeriesRenderer getRendererInstance(XYPlot plot) {
            return new OptimisedBarRenderer(plot);
        }
    }
}
