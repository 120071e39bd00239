/*
 * Shows the runs-per-over line graph. On create it builds the graph data and marks its navigation
 * button, and the first resume starts loading that data on a background thread.
 */
package nz.co.dalrelin.android.crichq.graphs.rpo;

import android.os.Bundle;
import android.widget.ImageButton;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.graphs.PerOverBaseLineGraphActivity;
import nz.co.dalrelin.android.crichq.graphs.SecondaryNav;

public class RpoGraphActivity extends PerOverBaseLineGraphActivity {

    private RpoGraphData graphData;
    private boolean setData = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        graphData = new RpoGraphData(this);

        btnLastButton = (ImageButton)findViewById(R.id.nav_btn_runs_per_over);

        SecondaryNav.setNavButtonImages(btnLastButton, true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag makes sure only the first resume starts a loading thread.
        if (!setData) {
            Thread t = new Thread(graphData);
            t.start();
            setData = true;
        }
    }
}
