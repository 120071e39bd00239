/*
 * Shows one club-filter checkbox and hands its state back to the caller. onCreate seeds the box
 * from EXTRA_FILTER_BY_CLUB, checked when the extra is absent; the done item returns RESULT_OK
 * with RESULT_FILTER_BY_CLUB holding the box's state.
 */
package nz.co.dalrelin.android.crichq.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;

import butterknife.Bind;
import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;

public class PlayerFilterActivity extends GoogleAnalyticsAppCompatActivity {

    public static final String EXTRA_FILTER_BY_CLUB = "EXTRA_FILTER_BY_CLUB";

    public static final String RESULT_FILTER_BY_CLUB = "RESULT_FILTER_BY_CLUB";

    @Bind(R.id.cbox_club_filter)
    CheckBox clubFilterSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_filter);
        // Must follow setContentView so the checkbox can be found; clubFilterSwitch stays null
        // until this runs.
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        clubFilterSwitch.setChecked(getIntent().getBooleanExtra(EXTRA_FILTER_BY_CLUB, true));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Leaves without calling setResult, so the caller receives no RESULT_OK and any
                // change to the checkbox is dropped.
                NavUtils.navigateUpFromSameTask(this);
                break;
            case R.id.done:
                done();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Reads the checkbox only at this point, so only its state when done is pressed reaches the
     * caller.
     */
    private void done() {
        Intent results = new Intent();
        results.putExtra(RESULT_FILTER_BY_CLUB, clubFilterSwitch.isChecked());

        setResult(RESULT_OK, results);
        finish();
    }

}
