/*
 * Draws wicket markers on an androidplot XY plot as circles, one for each point whose x and y are
 * both non-null, and stacks circles that share an x value upward by one diameter each. onRender
 * collects every series bound to this renderer class, derives a lift for circles on the axis from
 * the first series' stroke width, then calls drawSeries for each series. drawSeries draws the
 * outlines with the formatter's own stroke paint, then calls itself once with that paint switched
 * to white fill, giving each circle a white centre. The drawFill flag, reset for each series in
 * onRender, limits this to one nested pass. The constructor casts the plot, so it must be a
 * MultiTouchPlot.
 */
package nz.co.dalrelin.android.crichq.graphs;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.androidplot.xy.XYSeries;
import com.androidplot.ui.SeriesRenderer;
import com.androidplot.util.PixelUtils;
import com.androidplot.util.ValPixConverter;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.PointLabelFormatter;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeriesRenderer;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class WicketGraphRenderer<FormatterType extends WicketGraphRenderer.WicketGraphFormatter> extends XYSeriesRenderer<FormatterType> {

	private float    noRunsShift;
	/**
	 * Radius in the same units as the canvas coordinates; setWidth replaces it.
	 */
	private float    circleRadius = 15;
	boolean			 drawFill     = true;
	/**
	 * Line width in dp, converted to pixels when the paint is set up for each pass.
	 */
	private float    strokeWidth  = 3;
	private MultiTouchPlot multiTouchPlot;

	public WicketGraphRenderer(XYPlot plot) {
		super(plot);
		multiTouchPlot = (MultiTouchPlot)plot; 
	}

	@Override
	public void onRender(@NotNull Canvas canvas, RectF plotArea) {

		List<XYSeries> seriesList = getPlot().getSeriesListForRenderer(this.getClass());

		if (seriesList != null) {

			WicketGraphFormatter wicketGraphFormatter = getFormatter(seriesList.get(0));
			// Lift for circles on the x axis, 70% of the first series' stroke width as it stands
			// before this pass; a 4 px stroke gives 2.8 px.
			noRunsShift = wicketGraphFormatter.getStrokePaint().getStrokeWidth() * 0.7f;

			for (XYSeries series : seriesList) {

				// Reset for each series so that every series gets its own white fill pass.
				drawFill = true;

				drawSeries(canvas, plotArea, series, getFormatter(series));
 			}
		}
	}

	/**
	 * Wicket series draw no legend icon.
	 */
	@Override
	protected void doDrawLegendIcon(@NotNull Canvas canvas, @NotNull RectF rectF, FormatterType formatter) {}

	private void drawSeries(Canvas canvas,
							RectF plotArea,
							XYSeries series,
							WicketGraphFormatter formatter) {

		XYPlot plot = this.getPlot();

		final int size = series.size();
		PointF thisPoint;
		Number prevValue = null;
		int stackIndex = 0;

		formatter.getStrokePaint().setStrokeWidth(PixelUtils.dpToPix(strokeWidth));

		multiTouchPlot.resizeWicketCircle();

		// One diameter is the vertical step between stacked circles.
		float fullWidth = circleRadius * 2.0f;
		float drawingRadius = circleRadius;

		// On the fill pass the paint is white, so the circle shrinks by the line width to fit
		// inside the outline and gets no stroke. A series whose own colour is white takes this
		// branch on its outline pass too.
		if (formatter.getStrokePaint().getColor() == Color.WHITE) {
			drawingRadius -= strokeWidth;
			formatter.getStrokePaint().setStrokeWidth(PixelUtils.dpToPix(0.0f));
		}

		for (int i = 0; i < size; i++) {

			// The series' y value is read as yVal and its x value as xVal, so circles stack along
			// each over's x position.
			Number yVal = series.getY(i);
			Number xVal = series.getX(i);

			// Ignore "null" points
			if (yVal == null || xVal == null) {
				continue;
			}

			// Transform x/y values to screen pixel co-ordinates (and get back a PointF instance)
			thisPoint = ValPixConverter.valToPix(
					xVal,
					yVal,
					plotArea,
					plot.getCalculatedMinX(),
					plot.getCalculatedMaxX(),
					plot.getCalculatedMinY(),
					plot.getCalculatedMaxY());

			// Stack circles that share the same x value
			if (prevValue != null && prevValue.equals(xVal)) {

				stackIndex++;
			}
			else {

				stackIndex = 0;
				prevValue = xVal;
			}

			// if formatter is available, use it to render the point
			if (formatter.getStrokePaint() != null) {
				boolean valueOutOfBounds;
				// Points that map outside the plot area are not drawn, but they still move the
				// stack count.
				if ( thisPoint.x > plotArea.right || thisPoint.y > plotArea.bottom || thisPoint.x < plotArea.left || thisPoint.y < plotArea.top) {
					valueOutOfBounds = true;
				}
				else {
					valueOutOfBounds = false;
				}
				if (!valueOutOfBounds) {

					// Points within 10 px of the bottom edge are raised by radius plus lift so the
					// circle sits above the axis; a radius of 15 and a lift of 2.8 move it up
					// 17.8.
					if (thisPoint.y > plotArea.bottom - 10) {

						thisPoint.y -= circleRadius + noRunsShift;
					}

					// Each stacked circle is raised by one full diameter, so the third wicket in
					// an over (stackIndex 2) sits 2 × 2 × radius higher.
					canvas.drawCircle(thisPoint.x,
						              thisPoint.y - ((float)stackIndex * fullWidth),
									  drawingRadius,
									  formatter.getStrokePaint());

				}
			}
		}

		// Redraw the series once more with white filled circles inside the outlines.
		if (drawFill) {
			// Cleared before the nested call so that the call draws the fill and does not recurse
			// again.
			drawFill = false;
			int prevColour = formatter.getStrokePaint().getColor();
			formatter.getStrokePaint().setColor(Color.WHITE);
			formatter.getStrokePaint().setStyle(Paint.Style.FILL);
			drawSeries(canvas, plotArea, series, formatter);
			// Colour and style go back to the outline settings so the next render draws outlines
			// in the series colour.
			formatter.getStrokePaint().setColor(prevColour);
			formatter.getStrokePaint().setStyle(Paint.Style.STROKE);
		}
	}

	/**
	 * The value becomes the radius, so the drawn circle is twice this across.
	 */
	public void setWidth(float circleWidth) {

		circleRadius = circleWidth;
	}

	public void setCircleLineWidth(float lineWidth) {

		strokeWidth = lineWidth;
	}
	
	/**
	 * Line-and-point formatter that carries an antialiased stroke-style paint in the first team
	 * colour, and binds its series to WicketGraphRenderer.
	 */
	public static class WicketGraphFormatter extends LineAndPointFormatter {

		private Paint strokePaint;

		public WicketGraphFormatter(Integer fillColour,
							  Integer teamColor1,
							  Integer teamColour2) {

			super(fillColour, teamColor1, teamColour2, (PointLabelFormatter) null);

			strokePaint = new Paint();
			strokePaint.setColor(teamColor1);
			strokePaint.setStrokeWidth(PixelUtils.dpToPix(MultiTouchPlot.CIRCLE_STROKE_WIDTH));
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setAntiAlias(true);
		}

		public Paint getStrokePaint() {

			return strokePaint;
		}

		@Override
		public Class<? extends SeriesRenderer> getRendererClass() {

			return WicketGraphRenderer.class;
		}

		@Override
		public SeriesRenderer getRendererInstance(XYPlot plot) {

			return new WicketGraphRenderer<>(plot);
		}
	}
}
