/*
 * Shows one competition match level, taken from the intent, as an expandable list with one group
 * per season. Group clicks are handled here instead of by the list. Opening a season whose batting
 * list is empty starts two independent requests, one for batting and one for bowling. Each
 * response replaces its half of that season's figures, refreshes the adapter and expands the group
 * again. Each request can re-send itself after a login through its own LoginListener. entityId is
 * read once in onCreate and goes into every URL.
 */
package nz.co.dalrelin.android.crichq.socialnetwork;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.android.volley.Response;

import java.util.Collections;
import java.util.Locale;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;
import nz.co.dalrelin.android.crichq.networking.AcknowledgeErrorListener;
import nz.co.dalrelin.android.crichq.networking.LoginListener;
import nz.co.dalrelin.android.crichq.networking.NetworkManager;
import nz.co.dalrelin.android.crichq.networking.UrlHelper;
import nz.co.dalrelin.android.crichq.networking.request.json.CricHqJsonArrayRequest;
import nz.co.dalrelin.android.crichq.profile.ProfileActivity;
import nz.co.dalrelin.android.crichq.profile.StatisticsFragment;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;

/**
 * All seasons of one competition match level of a player, one group per season. The level arrives
 * with its seasons; the statistics of a season are fetched when its group is first opened.
 */
public class StatisticsMatchLevelActivity extends GoogleAnalyticsAppCompatActivity {

    /**
     * The same season queries as the profile's statistics tab. The season name is wrapped in
     * single quotes in the query.
     */
    private static final String GET_STATS_BASE_URL = "/api/v2/public/statistics.json"
            + "?entity_id=%d&entity_type=player";
    /**
     * The format takes the entity id (%d), the level id and the season name. For example, id 42,
     * level "abc" and season "2015" give
     * "...entity_id=42&entity_type=player&stats_type=batting&competition_match_level=abc&season_string='2015'".
     */
    private static final String GET_SEASON_STATS_BATTING_URL = GET_STATS_BASE_URL
            + "&stats_type=batting&competition_match_level=%s&season_string='%s'";
    /**
     * The same as the batting format, with stats_type=bowling.
     */
    private static final String GET_SEASON_STATS_BOWLING_URL = GET_STATS_BASE_URL
            + "&stats_type=bowling&competition_match_level=%s&season_string='%s'";

    private ExpandableListView seasonListView;
    private PlayerStatsMatchLevelExpandableViewAdapter statisticsAdapter;
    /**
     * Falls back to 0 when the extra is missing.
     */
    private long entityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_statistics);

        Intent intent = getIntent();
        entityId = intent.getLongExtra(StatisticsFragment.EXTRA_ENTITY_ID, 0);
        // Final because the click listener captures it; group position n is taken to be
        // getSeasons().get(n).
        final CompetitionMatchLevel competitionMatchLevel = intent.getParcelableExtra(ProfileActivity.EXTRA_STATISTICS_ALL_SEASONS);

        setTitle(intent.getStringExtra(ProfileActivity.HASH_VALUE_TAB_DESCRIPTION));
        // Assumes the theme provides an action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        seasonListView = (ExpandableListView) findViewById(R.id.player_profile_statistics);
        // The adapter takes a list of levels, so the single level is wrapped in a one-element
        // list.
        statisticsAdapter = new PlayerStatsMatchLevelExpandableViewAdapter(this, entityId,
                Collections.singletonList(competitionMatchLevel));
        seasonListView.setAdapter(statisticsAdapter);

        seasonListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                // Expanding and collapsing are done here by hand; returning true below stops the
                // list's own toggle from undoing them.
                if (!seasonListView.isGroupExpanded(groupPosition)) {
                    Season season = competitionMatchLevel.getSeasons().get(groupPosition);

                    // Statistics of a season are loaded on its first expansion
                    if (season.getBattingStatisticsList().isEmpty()) {
                        getSeasonStats(season, competitionMatchLevel.getCompetitionLevelId(), groupPosition);
                    }

                    // The group is expanded at once, before any data arrives, and each response
                    // expands it again once its half is filled.
                    seasonListView.expandGroup(groupPosition);
                } else {
                    seasonListView.collapseGroup(groupPosition);
                }
                return true;
            }
        });
    }

    /**
     * The two requests are independent and may finish in either order; each one updates the list
     * by itself.
     */
    private void getSeasonStats(@NotNull Season season, String competitionLevelId, int groupPosition) {
        getSeasonBattingStats(competitionLevelId, season, groupPosition);
        getSeasonBowlingStats(competitionLevelId, season, groupPosition);
    }

    private void getSeasonBattingStats(final String competitionLevelId, @NotNull final Season season,
                                       final int groupPosition) {
        String url = UrlHelper.createUrl(String.format(Locale.US, GET_SEASON_STATS_BATTING_URL,
                entityId, competitionLevelId, season.getName()));

        // On login the whole method runs again with the same arguments, which builds and queues a
        // new request.
        LoginListener loginListener = new LoginListener() {
            @Override
            public void onLogin() {
                getSeasonBattingStats(competitionLevelId, season, groupPosition);
            }
        };

        NetworkManager.getInstance().addForegroundRequest(
                new CricHqJsonArrayRequest(url, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(@NotNull JSONArray response) {
                        // Clearing first makes a repeated fetch replace the batting figures rather
                        // than append to them.
                        season.clearBattingStatistics();
                        for (int i = 0; i < response.length(); i++) {
                            season.addStatistics(new BattingStatistics(response.optJSONObject(i)));
                        }

                        statisticsAdapter.notifyDataSetChanged();
                        // This reopens the group even if the user collapsed it while the request
                        // was running.
                        seasonListView.expandGroup(groupPosition);
                    }
                }, new AcknowledgeErrorListener(this, loginListener)));
    }

    private void getSeasonBowlingStats(final String competitionLevelId, @NotNull final Season season,
                                       final int groupPosition) {
        String url = UrlHelper.createUrl(String.format(Locale.US, GET_SEASON_STATS_BOWLING_URL,
                entityId, competitionLevelId, season.getName()));

        LoginListener loginListener = new LoginListener() {
            @Override
            public void onLogin() {
                getSeasonBowlingStats(competitionLevelId, season, groupPosition);
            }
        };

        NetworkManager.getInstance().addForegroundRequest(
                new CricHqJsonArrayRequest(url, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(@NotNull JSONArray response) {
                        // Same replace-then-fill step as the batting response, for the bowling
                        // figures.
                        season.clearBowlingStatistics();
                        for (int i = 0; i < response.length(); i++) {
                            season.addStatistics(new BowlingStatistics(response.optJSONObject(i)));
                        }

                        statisticsAdapter.notifyDataSetChanged();
                        seasonListView.expandGroup(groupPosition);
                    }
                }, new AcknowledgeErrorListener(this, loginListener)));
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up simply closes the screen; there is no in-flight state to guard here.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
