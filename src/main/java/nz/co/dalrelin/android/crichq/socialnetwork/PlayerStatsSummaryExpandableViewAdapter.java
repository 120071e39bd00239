/*
 * Feeds an expandable list of a player's statistics. Each group is one competition match level,
 * and each expanded group shows up to four fixed rows built from that level's first season: a
 * loading spinner, a batting table, a bowling table and, when the level has more than one season,
 * a row that opens StatisticsMatchLevelActivity. The row kind comes from mapping the child
 * position onto StatsRow, and getChildType reports that kind so recycled views only return to the
 * setup method that built them. Batting and bowling cells hold nested ArrayAdapters that are
 * created once at inflation and refilled on each bind. A season counts as loaded only when both
 * its batting and bowling lists are non-empty.
 */
package nz.co.dalrelin.android.crichq.socialnetwork;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.util.LinearLayoutList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PlayerStatsSummaryExpandableViewAdapter extends BaseExpandableListAdapter {
    /**
     * Collapsed groups turn the expander icon by this many degrees, while expanded groups show it
     * unturned.
     */
    private static final int EXPANDER_ROTATION_DEGREES = 180;
    /**
     * Used to inflate every layout here and to start the all-seasons activity.
     */
    private final Context context;
    /**
     * Only read when building the all-seasons intent, where it is sent as EXTRA_ENTITY_ID.
     */
    private final long entityId;
    /**
     * Held by reference, not copied, and group positions index straight into it, so its order is
     * the display order.
     */
    protected final List<CompetitionMatchLevel> competitionMatchLevelList;

    public PlayerStatsSummaryExpandableViewAdapter(Context setContext, long setEntityId,
                                                   List<CompetitionMatchLevel> setCompetitionMatchLevelList) {
        context = setContext;
        entityId = setEntityId;
        competitionMatchLevelList = setCompetitionMatchLevelList;
    }

    @Override
    public int getGroupCount() {
        return competitionMatchLevelList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Row count follows the StatsRow order: 3 rows cover LOADING, BATTING and BOWLING, and 4
        // adds VIEW_ALL_CELL. Example: two seasons give 4, one season gives 3, and none gives 0,
        // so that group expands to nothing.
        final List<Season> seasons = getCompetitionLevel(groupPosition).getSeasons();
        final int seasonsSize = seasons.size();
        // With a single season there is no "view all seasons" row
        return seasonsSize == 0 ? 0 : (seasonsSize == 1 ? 3 : 4);
    }

    @SuppressWarnings("JavaDoc")
    @NotNull
    @Override
    public Object getGroup(int groupPosition) {
        // Header text is the tab description with the first season's name appended, except for a
        // level described as Career in any letter case. Example: "Club" with first season "Winter"
        // gives "Club Winter". A level with no seasons keeps the bare description.
        final CompetitionMatchLevel competitionMatchLevel = getCompetitionLevel(groupPosition);
        String description = competitionMatchLevel.getTabDescription();
        if (!description.equalsIgnoreCase("Career")) {
            if (competitionMatchLevel.getSeasons().size() > 0) {
                Season season = competitionMatchLevel.getSeasons().get(0);
                description += " " + season.getName();
            }
        }
        return description;
    }

    @Nullable
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Every child of a group resolves to the level's first season, whatever childPosition is;
        // the row kind is decided separately from childPosition. Returns null when the level has
        // no seasons, and the setup methods treat null as not loaded.
        final List<Season> seasons = getCompetitionLevel(groupPosition).getSeasons();
        Object season = null;
        int seasonCount = seasons.size();
        if (seasonCount > 0) season = seasons.get(0);
        return season;
    }

    protected CompetitionMatchLevel getCompetitionLevel(int groupPosition) {
        return competitionMatchLevelList.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions; with hasStableIds true, the list treats the same position as
        // the same item across refreshes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Maps the child position straight onto StatsRow, so position 0 is the loading row and
        // position 3 the view-all row; a position past the enum's size throws
        // ArrayIndexOutOfBoundsException. A separate type per row kind keeps recycled views
        // matched to their layout, which the setup methods rely on when they cast the nested
        // adapters.
        StatsRow statsRow = StatsRow.values()[childPosition];
        return statsRow.ordinal();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows take no list selection; the view-all row reacts through its own click listener
        // instead.
        return false;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public int getChildTypeCount() {
        // Must equal the number of distinct values getChildType can return, one per StatsRow
        // value.
        return StatsRow.values().length;
    }

    @SuppressWarnings({"NullableProblems", "JavaDoc"})
    @Nullable
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, @Nullable View convertView, ViewGroup parent) {
        // A recycled header view may arrive here, so the text and rotation below are set on every
        // call.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the list attaches the returned view itself.
            convertView = layoutInflater.inflate(R.layout.list_group_statistics, parent, false);
        }

        TextView statisticsHeader = (TextView) convertView.findViewById(R.id.groupheader);
        statisticsHeader.setText((String) getGroup(groupPosition));

        ImageView rotateImage = (ImageView) convertView.findViewById(R.id.rotate_image);
        rotateImage.setRotation(isExpanded ? 0 : EXPANDER_ROTATION_DEGREES);

        return convertView;
    }

    /**
     * Shows the spinner while the season is not loaded and hides it once loaded; unlike the
     * batting and bowling rows, this row itself always stays visible.
     */
    @Nullable
    private View setupLoadingCell(@Nullable Season season, @Nullable View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.list_item_loading_spinner, parent, false);
        }
        if (isSeasonLoaded(season)) {
            convertView.<ProgressBar>findViewById(R.id.stat_loading_bar).setVisibility(View.GONE);
        } else {
            ProgressBar progressBar = convertView.<ProgressBar>findViewById(R.id.stat_loading_bar);
            progressBar.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Builds the batting row. On first inflation both nested lists get empty adapters. Later binds
     * fetch those same adapters back and replace their contents, so a recycled view keeps its
     * adapters and only its data changes. Until the season is loaded the whole row is GONE.
     */
    @Nullable
    private View setupBattingCell(@Nullable Season season, @Nullable View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.list_item_batting_statistics, parent, false);

            final LinearLayoutList battingMatchTypeListView = (LinearLayoutList)
                    convertView.findViewById(R.id.listView_batting_horizontal_match_type_stat_content);
            final LinearLayoutList battingStatRows = (LinearLayoutList)
                    convertView.findViewById(R.id.listView_batting_match_stat_content);

            // The adapters are given fresh empty lists as backing storage, which the clear and
            // addAll calls below then refill.
            battingMatchTypeListView.setAdapter(new MatchTypeAdapter(context, new ArrayList<PlayerStatistics>()));
            battingStatRows.setAdapter(new BattingStatsAdapter(context, new ArrayList<BattingStatistics>()));
        }
        // isSeasonLoaded returned true, so season is non-null inside this branch.
        if (isSeasonLoaded(season)) {
            final LinearLayoutList battingMatchTypeListView = (LinearLayoutList)
                    convertView.findViewById(R.id.listView_batting_horizontal_match_type_stat_content);
            final LinearLayoutList battingStatRows = (LinearLayoutList)
                    convertView.findViewById(R.id.listView_batting_match_stat_content);

            @SuppressWarnings("unchecked")
            MatchTypeAdapter matchTypeAdapter =
                    (MatchTypeAdapter) battingMatchTypeListView.getAdapter();
            // Clearing first stops rows from a previously bound season staying behind in a
            // recycled view.
            matchTypeAdapter.clear();
            // Both nested lists receive the same batting list: the horizontal list shows each
            // entry's display name and the row list shows its figures, so entry i sits at position
            // i in both.
            matchTypeAdapter.addAll(season.getBattingStatisticsList());

            @SuppressWarnings("unchecked")
            BattingStatsAdapter battingStatsAdapter =
                    (BattingStatsAdapter) battingStatRows.getAdapter();
            battingStatsAdapter.clear();
            battingStatsAdapter.addAll(season.getBattingStatisticsList());

            // Visibility is set both ways because a recycled view may have been hidden by an
            // earlier bind of an unloaded season.
            convertView.setVisibility(View.VISIBLE);
        } else {
            convertView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Same flow as setupBattingCell, built on the bowling layout with a BowlingStatsAdapter for
     * the figures.
     */
    @Nullable
    private View setupBowlingCell(@Nullable Season season, @Nullable View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.list_item_bowling_statistics, parent, false);

            final LinearLayoutList bowlingMatchTypeListView = (LinearLayoutList)
                    convertView.findViewById(R.id.listView_bowling_horizontal_match_type_stat_content);
            final LinearLayoutList bowlingStatRows = (LinearLayoutList)
                    convertView.findViewById(R.id.listview_bowling_match_stat_content);

            bowlingMatchTypeListView.setAdapter(new MatchTypeAdapter(context, new ArrayList<PlayerStatistics>()));
            bowlingStatRows.setAdapter(new BowlingStatsAdapter(context, new ArrayList<BowlingStatistics>()));
        }

        if (isSeasonLoaded(season)) {
            final LinearLayoutList bowlingMatchTypeListView = (LinearLayoutList)
                    convertView.findViewById(R.id.listView_bowling_horizontal_match_type_stat_content);
            final LinearLayoutList bowlingStatRows = (LinearLayoutList)
                    convertView.findViewById(R.id.listview_bowling_match_stat_content);

            @SuppressWarnings("unchecked")
            MatchTypeAdapter bowlingMatchTypeAdapter =
                    (MatchTypeAdapter) bowlingMatchTypeListView.getAdapter();
            bowlingMatchTypeAdapter.clear();
            bowlingMatchTypeAdapter.addAll(season.getBattingStatisticsList());

            @SuppressWarnings("unchecked")
            BowlingStatsAdapter bowlingStatsAdapter =
                    (BowlingStatsAdapter) bowlingStatRows.getAdapter();
            bowlingStatsAdapter.clear();
            // The season's getter returns a fresh copy, and addAll copies its entries into the
            // adapter's own list.
            bowlingStatsAdapter.addAll(season.getBowlingStatisticsList());

            convertView.setVisibility(View.VISIBLE);
        } else {
            convertView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Builds the row that opens the all-seasons screen; getChildrenCount only reaches this row
     * when the level has two or more seasons.
     */
    @Nullable
    private View setupViewAllMatchLevelSeasonsCell(@Nullable Season season,
                                                   @Nullable View convertView,
                                                   ViewGroup parent,
                                                   final int groupPosition) {
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.list_view_all_seasons, parent, false);
        }

        if (isSeasonLoaded(season)) {
            convertView.setVisibility(View.VISIBLE);
            // The listener looks the level up by groupPosition at click time, not at bind time. It
            // sends the whole CompetitionMatchLevel as an extra, together with its id, its tab
            // description and the entity id.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final CompetitionMatchLevel competitionMatchLevel = getCompetitionLevel(groupPosition);
                    final Intent intent = new Intent(context, StatisticsMatchLevelActivity.class);
                    intent.putExtra("EXTRA_ENTITY_ID", entityId);
                    String tabDescription = competitionMatchLevel.getTabDescription();
                    intent.putExtra("HASH_VALUE_TAB_DESCRIPTION", tabDescription);
                    intent.putExtra("SELECTED_MATCH_LEVEL_ID", competitionMatchLevel.getCompetitionLevelId());
                    intent.putExtra("EXTRA_STATISTICS_ALL_SEASONS", competitionMatchLevel);
                    context.startActivity(intent);
                }
            });
        } else {
            // Drops any listener left on a recycled view, so a hidden row from an earlier bind
            // cannot still start the activity.
            convertView.setOnClickListener(null);
            convertView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Both lists must have entries; a season with only batting or only bowling figures keeps the
     * spinner showing and both tables hidden.
     */
    private boolean isSeasonLoaded(@Nullable Season season) {
        return season != null
                && season.getBattingStatisticsList().size() > 0
                && season.getBowlingStatisticsList().size() > 0;
    }

    @Nullable
    @Override
    public View getChildView(int groupPosition,
                             int childPosition,
                             boolean isLastChild,
                             @Nullable View convertView,
                             ViewGroup parent) {
        // Both the row kind and the season come from the positions, and the season is the same for
        // every row in a group.
        StatsRow statsRow = StatsRow.values()[childPosition];
        final Season season = (Season) getChild(groupPosition, childPosition);

        switch (statsRow) {
            case LOADING_CELL:
                return setupLoadingCell(season, convertView, parent);

            case BATTING_CELL:
                return setupBattingCell(season, convertView, parent);

            case BOWLING_CELL:
                return setupBowlingCell(season, convertView, parent);

            case VIEW_ALL_CELL:
                return setupViewAllMatchLevelSeasonsCell(season, convertView, parent, groupPosition);

            // Reached only if a StatsRow value is added without a matching case here.
            default:
                throw new IllegalArgumentException("Unsupported row.");
        }
    }

    @NotNull
    private static String statsNullCheck(@NotNull String statistic) {
        return statistic.equalsIgnoreCase("null") ? "-" : statistic;
    }

    /**
     * Stripes rows by position: odd positions get the grey bar colour and even positions white.
     * Example: position 3 gives 3 % 2 = 1, so grey; position 0 gives 0, so white.
     */
    private static void setStatRowBackground(int position, @NotNull View battingValuesRow) {
        battingValuesRow.setBackgroundResource(
                (position % 2) != 0 ?
                        R.color.match_analysis_screen_item_bar_grey : R.color.crichq_white);
    }

    /**
     * Binds one BattingStatistics to each row of the batting table.
     */
    private static class BattingStatsAdapter extends ArrayAdapter<BattingStatistics> {
        public BattingStatsAdapter(@NotNull Context context, List<BattingStatistics> battingStatsList) {
            super(context, R.layout.layout_bowling_view, battingStatsList);
        }

        @SuppressWarnings("JavaDoc")
        @Nullable
        @Override
        public View getView(int position, @Nullable View convertView, ViewGroup parent) {
            // A recycled row is rebound in full below, since every field on it is overwritten.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater)
                        getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.layout_batting_view, parent, false);
            }

            BattingStatistics battingStats = getItem(position);
            setBattingStats(convertView, battingStats);
            setStatRowBackground(position, convertView);
            return convertView;
        }

        /**
         * Each figure passes through statsNullCheck before display, so a value sent as null reads
         * as a dash.
         */
        private void setBattingStats(@NotNull View battingValuesRow, @NotNull BattingStatistics battingStatistics) {
            TextView matchBattingView = battingValuesRow.findViewById(R.id.tv_mat_value_statistics);
            TextView inningsBattingView = battingValuesRow.findViewById(R.id.tv_inns_value_statistics);
            TextView totalRunsBattingView = battingValuesRow.findViewById(R.id.tv_runs_value_statistics);
            TextView averageRunsBattingView = battingValuesRow.findViewById(R.id.tv_avg_value_statistics);
            TextView highestScoreBattingView = battingValuesRow.findViewById(R.id.tv_hs_value_statistics);
            TextView notOutBattingView = battingValuesRow.findViewById(R.id.tv_nos_value_statistics);
            TextView strikeRateBattingView = battingValuesRow.findViewById(R.id.tv_sr_value_statistics);
            TextView fiftiesBattingView = battingValuesRow.findViewById(R.id.tv_50_value_statistics);
            TextView centuriesBattingView = battingValuesRow.findViewById(R.id.tv_100_value_statistics);
            TextView foursBattingView = battingValuesRow.findViewById(R.id.tv_4s_value_statistics);
            TextView sixesBattingView = battingValuesRow.findViewById(R.id.tv_6s_value_statistics);
            TextView catchesBattingView = battingValuesRow.findViewById(R.id.tv_ct_value_statistics);
            TextView stumpingsBattingView = battingValuesRow.findViewById(R.id.tv_st_value_statistics);

            matchBattingView.setText(statsNullCheck(battingStatistics.getMatches()));
            inningsBattingView.setText(statsNullCheck(battingStatistics.getInnings()));
            totalRunsBattingView.setText(statsNullCheck(battingStatistics.getTotalRuns()));
            averageRunsBattingView.setText(statsNullCheck(battingStatistics.getAverageRuns()));
            highestScoreBattingView.setText(statsNullCheck(battingStatistics.getHighestScore()));
            notOutBattingView.setText(statsNullCheck(battingStatistics.getTimesNotOut()));
            strikeRateBattingView.setText(statsNullCheck(battingStatistics.getStrikeRate()));
            fiftiesBattingView.setText(statsNullCheck(battingStatistics.getFifties()));
            centuriesBattingView.setText(statsNullCheck(battingStatistics.getCenturies()));
            foursBattingView.setText(statsNullCheck(battingStatistics.getFours()));
            sixesBattingView.setText(statsNullCheck(battingStatistics.getSixes()));
            catchesBattingView.setText(statsNullCheck(battingStatistics.getCatches()));
            stumpingsBattingView.setText(statsNullCheck(battingStatistics.getStumpings()));
        }
    }

    /**
     * Binds one BowlingStatistics to each row of the bowling table.
     */
    private static class BowlingStatsAdapter extends ArrayAdapter<BowlingStatistics> {
        public BowlingStatsAdapter(@NotNull Context context, List<BowlingStatistics> bowlingStatsList) {
            super(context, R.layout.layout_bowling_view, bowlingStatsList);
        }

        @SuppressWarnings("JavaDoc")
        @Nullable
        @Override
        public View getView(int position, @Nullable View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater)
                        getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.layout_bowling_view, parent, false);
            }

            BowlingStatistics bowlingStats = getItem(position);
            setBowlingStats(convertView, bowlingStats);
            setStatRowBackground(position, convertView);

            return convertView;
        }

        private void setBowlingStats(@NotNull View bowlingValuesRow, @NotNull BowlingStatistics bowlingStatistics) {
            TextView matchBowlingView = bowlingValuesRow.findViewById(R.id.tv_bowling_mat_value_statistics);
            TextView inningsBowlingView = bowlingValuesRow.findViewById(R.id.tv_bowling_inns_value_statistics);
            TextView totalWicketsBowlingView = bowlingValuesRow.findViewById(R.id.tv_bowling_wkts_value_statistics);
            TextView averageBowlingView = bowlingValuesRow.findViewById(R.id.tv_bowling_avg_value_statistics);
            TextView bestBowlingInningsBowlingView = bowlingValuesRow.findViewById(R.id.tv_bowling_bbi_value_statistics);
            TextView bestBowlingMatchBowlingView = bowlingValuesRow.findViewById(R.id.tv_bowling_bbm_value_statistics);
            TextView ballsBowledBowlingView = bowlingValuesRow.findViewById(R.id.tv_bowling_balls_value_statistics);
            TextView runsBowlingView = bowlingValuesRow.findViewById(R.id.tv_bowling_runs_value_statistics);
            TextView economyBowlingView = bowlingValuesRow.findViewById(R.id.tv_bowling_econ_value_statistics);
            TextView strikeRateBowlingView = bowlingValuesRow.findViewById(R.id.tv_bowling_sr_value_statistics);
            TextView fourFaBowlingView = bowlingValuesRow.findViewById(R.id.tv_bowling_4w_value_statistics);
            TextView fiveFaBowlingView = bowlingValuesRow.findViewById(R.id.tv_bowling_5w_value_statistics);
            TextView tenFaBowlingView = bowlingValuesRow.findViewById(R.id.tv_bowling_10_value_statistics);

            matchBowlingView.setText(statsNullCheck(bowlingStatistics.getMatches()));
            inningsBowlingView.setText(statsNullCheck(bowlingStatistics.getInnings()));
            totalWicketsBowlingView.setText(statsNullCheck(bowlingStatistics.getTotalWickets()));
            averageBowlingView.setText(statsNullCheck(bowlingStatistics.getAverage()));
            // Best-bowling figures are rendered from HTML to plain text first, so the dash check
            // and the view see the text without markup.
            String bestBowlingInnings = Html.fromHtml(bowlingStatistics.getBestBowlingInnings()).toString();
            bestBowlingInningsBowlingView.setText(statsNullCheck(bestBowlingInnings));
            String bestBowlingMatch = Html.fromHtml(bowlingStatistics.getBestBowlingMatch()).toString();
            bestBowlingMatchBowlingView.setText(statsNullCheck(bestBowlingMatch));
            ballsBowledBowlingView.setText(statsNullCheck(bowlingStatistics.getBallsBowled()));
            runsBowlingView.setText(statsNullCheck(bowlingStatistics.getRuns()));
            economyBowlingView.setText(statsNullCheck(bowlingStatistics.getEconomy()));
            strikeRateBowlingView.setText(statsNullCheck(bowlingStatistics.getStrikeRate()));
            fourFaBowlingView.setText(statsNullCheck(bowlingStatistics.getFourWicketBags()));
            fiveFaBowlingView.setText(statsNullCheck(bowlingStatistics.getFiveWicketBags()));
            tenFaBowlingView.setText(statsNullCheck(bowlingStatistics.getTenWicketBags()));
        }
    }

    /**
     * Binds one entry per match type and shows only its display name, striped by the same position
     * rule as the stat rows.
     */
    private static class MatchTypeAdapter extends ArrayAdapter<PlayerStatistics> {
        public MatchTypeAdapter(@NotNull Context context, List<PlayerStatistics> statisticsList) {
            super(context, R.layout.layout_matchtype_content_view, statisticsList);
        }

        @SuppressWarnings("JavaDoc")
        @Nullable
        @Override
        public View getView(int position, @Nullable View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater)
                        getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.layout_matchtype_content_view, parent, false);
            }

            PlayerStatistics statistics = getItem(position);
            TextView tvMatchType = convertView.findViewById(R.id.tv_match_type_value_statistics);
            tvMatchType.setText(statistics.getDisplayName());
            setStatRowBackground(position, convertView);

            return convertView;
        }
    }

    /**
     * Order matters: ordinals serve as child positions and view types. Through getChildrenCount
     * they also set the cut-off that drops VIEW_ALL_CELL for single-season levels.
     */
    private enum StatsRow {
        LOADING_CELL, BATTING_CELL, BOWLING_CELL, VIEW_ALL_CELL
    }
}
