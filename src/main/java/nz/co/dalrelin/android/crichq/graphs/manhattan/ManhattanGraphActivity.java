/*
 * Shows the Manhattan per-over bar graph. On create it builds the graph data and marks its
 * navigation button, and on the first resume only it runs the data loading on a background thread.
 */
package nz.co.dalrelin.android.crichq.graphs.manhattan;

import android.os.Bundle;
import android.widget.ImageButton;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.graphs.PerOverBaseBarGraphActivity;
import nz.co.dalrelin.android.crichq.graphs.SecondaryNav;

public class ManhattanGraphActivity extends PerOverBaseBarGraphActivity {

    // Combined width of all bars drawn for one over
    public final static float TOTAL_BARS_WIDTH = 0.75f;

    private ManhattanGraphData graphData;
    private boolean setData = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        graphData = new ManhattanGraphData(this);

        btnLastButton = (ImageButton)findViewById(R.id.nav_btn_manhattan);

        SecondaryNav.setNavButtonImages(btnLastButton, true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // setData keeps later resumes, such as returning from another screen, from starting
        // another loading thread.
        if (!setData) {
            Thread t = new Thread(graphData);
            t.start();
            setData = true;
        }
    }
}
