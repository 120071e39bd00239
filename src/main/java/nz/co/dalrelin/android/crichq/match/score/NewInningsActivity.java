/*
 * Activity that only sets its content view to the new-innings layout on creation; it adds no
 * listeners, fields or result handling.
 */
package nz.co.dalrelin.android.crichq.match.score;

import android.os.Bundle;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;

public class NewInningsActivity extends GoogleAnalyticsAppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_innings);

    }
}
