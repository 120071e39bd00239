/*
 * Holds a WicketTakenFragment as the whole content of the screen.
 */
package nz.co.dalrelin.android.crichq.match.actions;

import android.os.Bundle;

import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;

/**
 * Hosts the details of one wicket. The wicket type comes in as
 * WicketTakenFragment.EXTRA_WICKET_TYPE and the fragment returns the launch intent with the
 * dismissal details added.
 */
public class WicketTakenActivity extends GoogleAnalyticsAppCompatActivity
{
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the existing fragment; replacing it here
        // would throw away its state.
        if (savedInstanceState == null)
        {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new WicketTakenFragment()).commit();
        }
    }
}
