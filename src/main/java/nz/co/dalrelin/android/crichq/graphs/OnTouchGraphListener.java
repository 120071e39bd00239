package nz.co.dalrelin.android.crichq.graphs;

/**
 * Touch interface for the multi touch PlotView
 */
public interface OnTouchGraphListener {

    /**
     * x and y are the touch position, in pixels, on the plot view.
     */
    public void onPointChanged(int x, int y);
}
