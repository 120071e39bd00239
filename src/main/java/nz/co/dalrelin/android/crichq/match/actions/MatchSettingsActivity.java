/*
 * Keeps a reference to the single MatchSettingsFragment in the content area, either the one
 * restored after recreation or a new one. Both the boundary rope callback and Back then reach the
 * live fragment.
 */
package nz.co.dalrelin.android.crichq.match.actions;

import android.os.Bundle;

import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;
import nz.co.dalrelin.android.crichq.dialog.BoundaryRopeRegressionDialogFragment;

/**
 * Hosts the match settings while scoring. The boundary rope dialog reports to this activity, which
 * hands the value on to the fragment.
 */
public class MatchSettingsActivity extends GoogleAnalyticsAppCompatActivity
        implements BoundaryRopeRegressionDialogFragment.BoundaryRopeRegressionListener
{
    private MatchSettingsFragment matchSettingsFragment;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Looking the fragment up by container first stops recreation from stacking a second
        // fragment. It also keeps the field pointing at the restored instance.
        matchSettingsFragment = (MatchSettingsFragment) getFragmentManager().findFragmentById(android.R.id.content);
        if (matchSettingsFragment == null)
        {
            matchSettingsFragment = new MatchSettingsFragment();
            getFragmentManager().beginTransaction().replace(android.R.id.content, matchSettingsFragment).commit();
        }
    }

    @Override
    public void onBoundaryRopeRegressionPicked(final int regression)
    {
        matchSettingsFragment.onBoundaryRopeRegressionChanged(regression);
    }

    @Override
    public void onBackPressed()
    {
        // Back saves the match and reports RESULT_OK, as Up does
        matchSettingsFragment.setResult();
        // setResult must run before super, which finishes the activity. A result set after
        // finishing would not reach the caller.
        super.onBackPressed();
    }
}
