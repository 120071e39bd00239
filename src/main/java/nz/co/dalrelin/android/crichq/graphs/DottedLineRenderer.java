/*
 * Pairs an androidplot line-and-point renderer with its own formatter type. Series given a
 * DottedLineFormatter are drawn by DottedLineRenderer, which renders exactly as its parent does
 * except that it draws no legend icon.
 */
package nz.co.dalrelin.android.crichq.graphs;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.androidplot.exception.PlotRenderException;
import com.androidplot.ui.SeriesRenderer;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.LineAndPointRenderer;
import com.androidplot.xy.PointLabelFormatter;
import com.androidplot.xy.XYPlot;

import org.jetbrains.annotations.NotNull;

/**
 * Dotted line Renderer glue
 */
public class DottedLineRenderer<FormatterType extends DottedLineRenderer.DottedLineFormatter> extends LineAndPointRenderer<FormatterType> {

    @Override
    public void onRender(@NotNull final Canvas canvas, final RectF plotArea) throws PlotRenderException {
        // Delegates unchanged to the parent renderer.
        super.onRender(canvas, plotArea);
    }

    public static class DottedLineFormatter extends LineAndPointFormatter {
        public DottedLineFormatter(final Integer lineAndPointColour, final Integer fillColour, final Integer vertexColour) {
            // Passes a null point label formatter, so these series carry no point labels.
            super(lineAndPointColour, fillColour, vertexColour, (PointLabelFormatter) null);
        }

        @Override
        public Class<? extends SeriesRenderer> getRendererClass() {
            // Returning this class and an instance of it is how androidplot routes series with
            // this formatter to DottedLineRenderer.
            return DottedLineRenderer.class;
        }

        @Override
        public SeriesRenderer getRendererInstance(final XYPlot plot) {
            return new DottedLineRenderer<DottedLineFormatter>(plot);
        }
    }

    public DottedLineRenderer(final XYPlot plot) {
        super(plot);
    }

    @Override
    protected void doDrawLegendIcon(@NotNull final Canvas canvas, @NotNull final RectF rect, final FormatterType formatter) {
        //overridden to not render anything
    }
}
