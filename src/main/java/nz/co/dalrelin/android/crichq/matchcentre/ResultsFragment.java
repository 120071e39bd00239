/*
 * Same as the in-progress tab, inflating the shared match centre layout and binding its inherited
 * views, but getUrlPath reports the results path.
 */
package nz.co.dalrelin.android.crichq.matchcentre;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

/**
 * Match centre tab listing the results of finished matches.
 */
public class ResultsFragment extends MatchCentreFragment {

    /**
     * The only value that sets this tab apart from the others, handed out through getUrlPath.
     */
    private static final String URL_PATH = "results";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_match_centre, container, false);
        // Binds the list inherited from MatchCentreFragment
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public String getUrlPath() {
        return URL_PATH;
    }
}
