/*
 * Pairs a plot series with its formatter and a hidden flag, so a series can be marked hidden while
 * its formatter stays attached.
 */
package nz.co.dalrelin.android.crichq.graphs;

import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYRegionFormatter;
import com.androidplot.xy.XYSeriesFormatter;

import org.jetbrains.annotations.Nullable;

public class SeriesWrapper {

    private final XYSeriesFormatter<XYRegionFormatter> formatter;
    private boolean hidden = false;
    private SimpleXYSeries series;

    /**
     * Both arguments are required: a null formatter or a null series throws NullPointerException,
     * and the formatter is checked first.
     */
    public SeriesWrapper(@Nullable SimpleXYSeries setSeries, XYSeriesFormatter<XYRegionFormatter> setFormatter){
        if (setFormatter == null) {
            throw new NullPointerException("XYSeriesFormatter is null.");
        }

        if (setSeries == null) {
            throw new NullPointerException("ImprovedSimpleXYSeries is null.");
        }


        series = setSeries;
        formatter = setFormatter;
    }

    public SimpleXYSeries getSeries() {
        return series;
    }

    /**
     * A replacement series must be a WicketSimpleXYSeries, even though the getter returns the base
     * SimpleXYSeries type.
     */
    public void setSeries(WicketSimpleXYSeries series) {
        this.series = series;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public XYSeriesFormatter<XYRegionFormatter> getFormatter() {
        return formatter;
    }
}
