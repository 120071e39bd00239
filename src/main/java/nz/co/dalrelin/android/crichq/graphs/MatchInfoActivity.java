/*
 * Shows the current match's details and offers a menu action that opens the ground's location. The
 * details are toss, ground, officials, id and scorer, plus competition data for fixtures. onCreate
 * binds the views, configures the secondary navigation from the launching intent, and fills the
 * views once from the MatchInfo of AppManager's current match, building that info when absent. The
 * ground read there is kept in a field. onCreateOptionsMenu uses it to decide whether to offer the
 * map entry, and showGroundLocation uses it to build the view intent.
 */
package nz.co.dalrelin.android.crichq.graphs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.match.info.CompetitionInfo;
import nz.co.dalrelin.android.crichq.match.info.DrawInfo;
import nz.co.dalrelin.android.crichq.match.info.FixtureInfo;
import nz.co.dalrelin.android.crichq.match.info.GroundInfo;
import nz.co.dalrelin.android.crichq.match.info.MatchInfo;
import nz.co.dalrelin.android.crichq.match.model.Match;

/**
 * MatchInfoActivity
 * <p/>
 * This is the match information screen showing various information about the current match.
 */
public class MatchInfoActivity extends StatisticsNavigationActivity {

    /**
     * an extra boolean to indicate whether the graphs and 3D buttons should be hidden or not.
     */
    public static final String EXTRA_HIDE_GRAPHS_AND_3D = "EXTRA_HIDE_GRAPHS_AND_3D";

    /**
     * Boxed as a Double so it can be compared with equals against the Double coordinates that
     * GroundInfo returns.
     */
    private static final Double COORDINATE_ZERO = 0.0;

    @Bind(R.id.tv_date)
    TextView dateTextView;
    @Bind(R.id.tv_toss)
    TextView tossTextView;
    @Bind(R.id.tv_ground)
    TextView groundTextView;
    @Bind(R.id.tv_created_via)
    TextView createdViaTextView;
    @Bind(R.id.tv_location)
    TextView locationTextView;
    @Bind(R.id.tv_match_officials)
    TextView matchOfficialsTextView;
    @Bind(R.id.tv_match_type)
    TextView matchTypeTextView;
    @Bind(R.id.tv_match_id)
    TextView matchIdTextView;
    @Bind(R.id.tv_scorer)
    TextView scorerTextView;
    @Bind(R.id.tv_competition)
    TextView competitionTextView;
    @Bind(R.id.tv_draw)
    TextView drawTextView;
    @Bind(R.id.tv_round)
    TextView roundTextView;
    @Bind(R.id.tv_level)
    TextView levelTextView;
    @Bind(R.id.tv_organisation)
    TextView organisationTextView;

    /**
     * Null when the match info has no ground. A null value also keeps the map menu entry hidden.
     */
    private GroundInfo groundInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_info);

        ButterKnife.bind(this);

        btnLastButton = (ImageButton) findViewById(R.id.nav_btn_match_info);

        SecondaryNav.setNavButtonImages(btnLastButton, true);
        this.extraNavControl = (SecondaryNav) findViewById(R.id.extraNavControl);

        // A missing key reads as false, which leaves the graphs and 3D buttons visible.
        Bundle extras = getIntent().getExtras();
        boolean shouldHideGraphsAnd3d = extras.getBoolean(EXTRA_HIDE_GRAPHS_AND_3D);
        if (shouldHideGraphsAnd3d) {
            this.extraNavControl.hideGraphsAnd3d();
        }
        this.extraNavControl.initAnimation();

        final Match match = AppManager.getInstance().getCurrentMatch();
        MatchInfo matchInfo = match.getMatchInfo();

        // Match info is built on demand: updateMatchInfo is asked to fill it, and the result is
        // then read again.
        if (matchInfo == null) {
            match.updateMatchInfo();
            matchInfo = match.getMatchInfo();
        }

        dateTextView.setText(matchInfo.getDate());
        tossTextView.setText(matchInfo.getToss());

        this.groundInfo = matchInfo.getGroundInfo();
        if (groundInfo != null) {
            groundTextView.setText(groundInfo.getName());
        }

        createdViaTextView.setText(matchInfo.getCreatedVia());
        locationTextView.setText(matchInfo.getLocation());

        // Officials are joined with ", " using each element's string form; an empty list gives an
        // empty string.
        matchOfficialsTextView.setText(TextUtils.join(", ", matchInfo.getOfficialInfoList()));
        matchTypeTextView.setText(matchInfo.getMatchType());

        long matchId = match.getBackendId();
        // Only a positive backend id is written. For zero or a negative id, the view keeps
        // whatever text the layout gives it.
        if (matchId > 0) {
            matchIdTextView.setText(String.valueOf(matchId));
        }

        scorerTextView.setText(matchInfo.getScorer());

        FixtureInfo fixtureInfo = matchInfo.getFixtureInfo();

        // The competition views are filled only for fixtures. The chain below expects the round,
        // draw, competition, level, sub-level and organisation info all to be present whenever
        // fixture info is.
        if (fixtureInfo != null) {
            DrawInfo drawInfo = fixtureInfo.getRoundInfo().getDrawInfo();
            CompetitionInfo competitionInfo = drawInfo.getCompetitionInfo();

            competitionTextView.setText(competitionInfo.getName());
            drawTextView.setText(drawInfo.getName());
            roundTextView.setText(String.valueOf(fixtureInfo.getRoundInfo().getNumber()));
            // Joins the level and sub-level names with a space, so "Senior" and "A" give "Senior
            // A".
            levelTextView.setText(drawInfo.getMatchLevelInfo().getName() + " " + drawInfo.getSubMatchLevelInfo().getName());
            organisationTextView.setText(competitionInfo.getOrganisationInfo().getName());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The map entry is added only when a ground exists and neither coordinate equals zero.
        // Returning true still shows the menu, which may then be empty.
        if (groundInfo != null
                && !groundInfo.getLatitude().equals(COORDINATE_ZERO)
                && !groundInfo.getLongitude().equals(COORDINATE_ZERO)) {
            // null or zero indicates no value.
            getMenuInflater().inflate(R.menu.show_ground_location, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.show_ground_location: {
                showGroundLocation();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showGroundLocation() {

        // groundInfo is non-null here because this item exists only when the menu check above
        // found a ground.
        Uri uri = groundInfo.getMapUri();

        // ACTION_VIEW with the ground's URI lets the system choose an app that can display it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        startActivity(intent);
    }
}
