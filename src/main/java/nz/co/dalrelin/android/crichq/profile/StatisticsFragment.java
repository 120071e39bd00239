/*
 * Loads and shows a player's statistics as an expandable list grouped by competition match level.
 * onCreateView reads the entity id and binds the list view; onActivityCreated then wires an
 * adapter over the shared competitionMatchLevels list and starts the first request. The
 * match-level response fills that list, adds a career season to a leading Career group and fetches
 * its totals, then fetches season names for every other level, while batting and bowling figures
 * for a season follow only when its group is expanded. Each request repeats itself after a
 * re-login, and each response changes the shared model before notifying the adapter.
 */
package nz.co.dalrelin.android.crichq.profile;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.networking.AcknowledgeErrorListener;
import nz.co.dalrelin.android.crichq.networking.LoginListener;
import nz.co.dalrelin.android.crichq.networking.NetworkManager;
import nz.co.dalrelin.android.crichq.networking.UrlHelper;
import nz.co.dalrelin.android.crichq.networking.request.json.CricHqJsonArrayRequest;
import nz.co.dalrelin.android.crichq.socialnetwork.BattingStatistics;
import nz.co.dalrelin.android.crichq.socialnetwork.BowlingStatistics;
import nz.co.dalrelin.android.crichq.socialnetwork.CompetitionMatchLevel;
import nz.co.dalrelin.android.crichq.socialnetwork.PlayerStatsSummaryExpandableViewAdapter;
import nz.co.dalrelin.android.crichq.socialnetwork.Season;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;

public class StatisticsFragment extends TitleFragment {
    /**
     * Every template takes the entity id first as %d, and the derived ones only append query
     * fields. For entity 42, GET_MATCH_LEVELS_URL formats to the base path with
     * entity_id=42&entity_type=player&stats_type=competition_match_level_collection.
     */
    private static final String GET_STATS_BASE_URL = "/api/v2/public/statistics.json"
            + "?entity_id=%d&entity_type=player";
    private static final String GET_MATCH_LEVELS_URL = GET_STATS_BASE_URL
            + "&stats_type=competition_match_level_collection";
    private static final String GET_SEASONS_URL = GET_STATS_BASE_URL
            + "&stats_type=season_collection&competition_match_level=%s";

    private static final String GET_CAREER_BATTING_STATS_URL = GET_STATS_BASE_URL
            + "&stats_type=batting&is_career=1";
    private static final String GET_CAREER_BOWLING_STATS_URL = GET_STATS_BASE_URL
            + "&stats_type=bowling&is_career=1";

    /**
     * Season templates take the competition level id and then the season name, which is sent
     * wrapped in single quotes.
     */
    private static final String GET_SEASON_STATS_BATTING_URL = GET_STATS_BASE_URL
            + "&stats_type=batting&competition_match_level=%s&season_string='%s'";
    private static final String GET_SEASON_STATS_BOWLING_URL = GET_STATS_BASE_URL
            + "&stats_type=bowling&competition_match_level=%s&season_string='%s'";

    /**
     * Tab description marking a match level as the career group; it is always compared ignoring
     * case.
     */
    public static final String TAB_DESCRIPTION_CAREER = "Career";

    public static final String EXTRA_ENTITY_ID = "EXTRA_ENTITY_ID";
    /**
     * Created in onActivityCreated; the response handlers notify it after they change the model.
     */
    private PlayerStatsSummaryExpandableViewAdapter statisticsAdapter;

    /**
     * Group model passed to the adapter; responses clear and refill this one final list, and group
     * positions index into it.
     */
    @NotNull
    private final List<CompetitionMatchLevel> competitionMatchLevels = new ArrayList<>();

    /**
     * Set by ButterKnife.bind in onCreateView from the view with id player_profile_statistics.
     */
    @Bind(R.id.player_profile_statistics) ExpandableListView competitionMatchLevelListView;
    /**
     * Player id read from the fragment arguments and substituted into every request URL.
     */
    private long entityId;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Requires arguments to be set; without the EXTRA_ENTITY_ID key getLong yields 0 and every
        // request uses entity 0.
        Bundle bundle = getArguments();

        entityId = bundle.getLong(EXTRA_ENTITY_ID);

        View view = inflater.inflate(R.layout.fragment_statistics, container, false);
        // Binding here, before onActivityCreated, lets that method use
        // competitionMatchLevelListView.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter starts over the still-empty list; getCompetitionMatchLevels at the end of
        // this method fills it asynchronously.
        statisticsAdapter = new PlayerStatsSummaryExpandableViewAdapter(getActivity(), entityId,
                competitionMatchLevels);

        competitionMatchLevelListView.setAdapter(statisticsAdapter);

        // setNestedScrollingEnabled exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            competitionMatchLevelListView.setNestedScrollingEnabled(true);
        }

        competitionMatchLevelListView.setOnGroupClickListener(
                new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View view,
                                                int groupPosition, long id) {
                        // Returning true below consumes the click, so the list's own toggle never
                        // runs and groups change state only through the calls in this handler.
                        if (!competitionMatchLevelListView.isGroupExpanded(groupPosition)) {
                            CompetitionMatchLevel competitionMatchLevel =
                                    competitionMatchLevels.get(groupPosition);
                            List<Season> seasonList = competitionMatchLevel.getSeasons();

                            // A group whose seasons have not arrived yet, or that has none, stays
                            // collapsed.
                            if (seasonList.size() > 0) {
                                // Only the first season of the group is checked, and only its
                                // batting list decides whether to request, so a season whose
                                // batting response was empty is requested again on every
                                // expansion.
                                Season season = seasonList.get(0);

                                // Statistics of a season are loaded lazily on first expansion
                                if (season.getBattingStatisticsList().isEmpty()) {
                                    getSeasonStats(season, competitionMatchLevel, groupPosition);
                                }

                                // Expands at once; the stats responses expand the same group again
                                // when their data lands.
                                competitionMatchLevelListView.expandGroup(groupPosition);
                            }
                        } else {
                            competitionMatchLevelListView.collapseGroup(groupPosition);
                        }

                        return true;
                    }
                });

        getCompetitionMatchLevels();
    }

    private void getCompetitionMatchLevels() {
        // Locale.US keeps the entity id in ASCII digits whatever the device locale.
        String url = UrlHelper.createUrl(String.format(Locale.US, GET_MATCH_LEVELS_URL, entityId));

        // After a re-login the whole request is retried from scratch, and a response replaces
        // the groups already present.
        LoginListener loginListener = new LoginListener() {
            @Override
            public void onLogin() {
                getCompetitionMatchLevels();
            }
        };

        NetworkManager.getInstance().addForegroundRequest(
                new CricHqJsonArrayRequest(url, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(@NotNull JSONArray response) {
                        competitionMatchLevels.clear();
                        for (int i = 0; i < response.length(); i++) {
                            // Results replace any groups from an earlier call.
                            competitionMatchLevels.add(
                                    new CompetitionMatchLevel(response.optJSONObject(i)));
                        }

                        if (!competitionMatchLevels.isEmpty()) {
                            final CompetitionMatchLevel careerCompetition =
                                    competitionMatchLevels.get(0);

                            // Only a Career tab in first place gets the synthetic career season
                            // and career totals; a Career level at any other index gets neither.
                            if (careerCompetition.getTabDescription()
                                    .equalsIgnoreCase(TAB_DESCRIPTION_CAREER)) {
                                // Added before getCareerStats, which reads the level's first
                                // season.
                                careerCompetition.addSeason(new Season("", TAB_DESCRIPTION_CAREER));
                                getCareerStats(careerCompetition);
                            }

                            // Runs whether or not a career group exists, issuing one request per
                            // non-career level.
                            getSeasons();
                        }

                        // Runs on every response, an empty one included, so the list reflects the
                        // cleared model.
                        statisticsAdapter.notifyDataSetChanged();
                    }
                }, new AcknowledgeErrorListener(getActivity(), loginListener)));
    }

    private void getSeasons() {
        // Requests go out together, one per level; each response appends to its own level without
        // clearing seasons already there.
        for (final CompetitionMatchLevel competitionMatchLevel : competitionMatchLevels) {
            String url = UrlHelper.createUrl(String.format(Locale.US, GET_SEASONS_URL,
                    entityId, competitionMatchLevel.getCompetitionLevelId()));

            // Career levels are skipped here; the leading one gets its season from
            // getCompetitionMatchLevels instead.
            if (!competitionMatchLevel.getTabDescription().equalsIgnoreCase(TAB_DESCRIPTION_CAREER)) {
                LoginListener loginListener = new LoginListener() {
                    @Override
                    public void onLogin() {
                        // Re-login repeats the loop over all current levels, not only the one
                        // whose request failed.
                        getSeasons();
                    }
                };

                NetworkManager.getInstance().addForegroundRequest(
                        new CricHqJsonArrayRequest(url, new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(@NotNull JSONArray response) {
                                for (int i = 0; i < response.length(); i++) {
                                    competitionMatchLevel.addSeason(
                                            new Season(response.optJSONObject(i)));
                                }

                                statisticsAdapter.notifyDataSetChanged();
                            }
                        }, new AcknowledgeErrorListener(getActivity(), loginListener)));
            }
        }
    }

    /**
     * Batting and bowling requests run independently for the same season; neither waits for the
     * other, and each response expands groupPosition when it arrives.
     */
    private void getSeasonStats(@NotNull Season season,
                                @NotNull CompetitionMatchLevel competitionMatchLevel,
                                int groupPosition) {
        String competitionLevelId = competitionMatchLevel.getCompetitionLevelId();
        String seasonName = season.getName();

        getSeasonBattingStats(competitionLevelId, seasonName, season, groupPosition);
        getSeasonBowlingStats(competitionLevelId, seasonName, season, groupPosition);
    }

    private void getSeasonBattingStats(final String competitionLevelId, final String seasonName,
                                       @NotNull final Season season, final int groupPosition) {
        // With level id "1" and season name "Summer", the URL ends in
        // competition_match_level=1&season_string='Summer'.
        String url = UrlHelper.createUrl(String.format(Locale.US, GET_SEASON_STATS_BATTING_URL,
                entityId, competitionLevelId, seasonName));

        LoginListener loginListener = new LoginListener() {
            @Override
            public void onLogin() {
                getSeasonBattingStats(competitionLevelId, seasonName, season, groupPosition);
            }
        };

        NetworkManager.getInstance().addForegroundRequest(
                new CricHqJsonArrayRequest(url, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(@NotNull JSONArray response) {
                        // Clearing first makes a repeated or re-login response replace this
                        // season's batting rows instead of doubling them; bowling rows are left
                        // alone.
                        season.clearBattingStatistics();
                        for (int i = 0; i < response.length(); i++) {
                            season.addStatistics(new BattingStatistics(response.optJSONObject(i)));
                        }

                        statisticsAdapter.notifyDataSetChanged();
                        // Expands the clicked group once its data is in, even if it was collapsed
                        // meanwhile.
                        competitionMatchLevelListView.expandGroup(groupPosition);
                    }
                }, new AcknowledgeErrorListener(getActivity(), loginListener)));
    }

    private void getSeasonBowlingStats(final String competitionLevelId, final String seasonName,
                                       @NotNull final Season season, final int groupPosition) {
        LoginListener loginListener = new LoginListener() {
            @Override
            public void onLogin() {
                getSeasonBowlingStats(competitionLevelId, seasonName, season, groupPosition);
            }
        };

        String url = UrlHelper.createUrl(String.format(Locale.US, GET_SEASON_STATS_BOWLING_URL,
                entityId, competitionLevelId, seasonName));

        NetworkManager.getInstance().addForegroundRequest(
                new CricHqJsonArrayRequest(url, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(@NotNull JSONArray response) {
                        // Clears only bowling rows, mirroring the batting handler.
                        season.clearBowlingStatistics();
                        for (int i = 0; i < response.length(); i++) {
                            season.addStatistics(new BowlingStatistics(response.optJSONObject(i)));
                        }

                        statisticsAdapter.notifyDataSetChanged();
                        competitionMatchLevelListView.expandGroup(groupPosition);
                    }
                }, new AcknowledgeErrorListener(getActivity(), loginListener)));
    }

    /**
     * Uses the first season of the career level; the caller adds the career season to that level
     * just before this call.
     */
    private void getCareerStats(@NotNull CompetitionMatchLevel careerCompetition) {
        Season careerSeason = careerCompetition.getSeasons().get(0);

        getCareerBattingStats(careerSeason);
        getCareerBowlingStats(careerSeason);
    }

    private void getCareerBattingStats(final Season careerSeason) {
        String url = UrlHelper.createUrl(String.format(Locale.US, GET_CAREER_BATTING_STATS_URL,
                entityId));

        LoginListener loginListener = new LoginListener() {
            @Override
            public void onLogin() {
                getCareerBattingStats(careerSeason);
            }
        };

        NetworkManager.getInstance().addForegroundRequest(
                new CricHqJsonArrayRequest(url, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(@NotNull JSONArray response) {
                        // Career rows are appended without clearing, so a response repeated after
                        // re-login adds to the rows already there.
                        for (int i = 0; i < response.length(); i++) {
                            careerSeason.addStatistics(new BattingStatistics(response.optJSONObject(i)));
                        }

                        // Unlike the season handlers, the career handlers allow for a null
                        // adapter.
                        if (statisticsAdapter != null) {
                            statisticsAdapter.notifyDataSetChanged();
                        }

                        // Index 0 is the career group, because getCareerStats is only reached when
                        // the first level is Career.
                        competitionMatchLevelListView.expandGroup(0);
                    }
                }, new AcknowledgeErrorListener(getActivity(), loginListener)));
    }

    private void getCareerBowlingStats(final Season careerSeason) {
        String url = UrlHelper.createUrl(String.format(Locale.US, GET_CAREER_BOWLING_STATS_URL,
                entityId));

        LoginListener loginListener = new LoginListener() {
            @Override
            public void onLogin() {
                getCareerBowlingStats(careerSeason);
            }
        };

        NetworkManager.getInstance().addForegroundRequest(
                new CricHqJsonArrayRequest(url, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(@NotNull JSONArray response) {
                        for (int i = 0; i < response.length(); i++) {
                            careerSeason.addStatistics(new BowlingStatistics(response.optJSONObject(i)));
                        }

                        if (statisticsAdapter != null) {
                            statisticsAdapter.notifyDataSetChanged();
                        }

                        competitionMatchLevelListView.expandGroup(0);
                    }
                }, new AcknowledgeErrorListener(getActivity(), loginListener)));
    }

    @Override
    public int getTitleResId() {
        return R.string.fragment_label_statistics;
    }
}
