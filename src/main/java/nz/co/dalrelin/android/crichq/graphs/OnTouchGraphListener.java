package nz.co.dalrelin.android.crichq.graphs;

/**
 * Touch interface for the multi touch PlotView
 */
public interface OnTouchGraphListener {

    /**
     * index is the selected point's position in the series, and innings identifies which innings
     * series it belongs to.
     */
    public void onPointChanged(int index, int innings);
}
