package nz.co.dalrelin.android.crichq.socialnetwork;

import android.content.Context;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows the seasons of the first competition level only, with one group per season.
 */
public class PlayerStatsMatchLevelExpandableViewAdapter extends PlayerStatsSummaryExpandableViewAdapter {

    /**
     * Creates the adapter for the player's match level stats
     * @param context the context
     * @param entityId the id of the entity
     * @param competitionMatchLevel the competition match levels to show
     */
    public PlayerStatsMatchLevelExpandableViewAdapter(Context context, long entityId, List<CompetitionMatchLevel> competitionMatchLevel) {
        super(context, entityId, competitionMatchLevel);
    }

    /**
     * Overriding abstract method to return seasons number to include in view
     *
     * @return the number of seasons of the first competition level
     */
    @Override
    public int getGroupCount() {

        // Always reads index 0, so an empty competitionMatchLevelList throws
        // IndexOutOfBoundsException.
        return getCompetitionLevel(0).getSeasons().size();
    }


    /**
     * Overriding parent method to return an int back to represent the amount of stats to be included
     *
     * @param groupPosition the group position
     * @return 0 when there are no seasons, otherwise 3
     */
    @Override
    public int getChildrenCount(int groupPosition) {

        // Every group reports the same child count, because it depends only on whether the first
        // level has any seasons. For example, 0 seasons gives 0 and 1 or more gives 3.
        CompetitionMatchLevel competitionMatchLevel = getCompetitionLevel(0);

        int entityStatsModelCount = 0;
        int count = competitionMatchLevel.getSeasons().size();
        switch (count) {
            case 0:
                entityStatsModelCount = 0;
                break;
            case 1:
                entityStatsModelCount = 3;
                break;
            default:
                entityStatsModelCount = 3;
                break;
        }

        return entityStatsModelCount;
    }

    // Always the first competition level, whatever the group position
    @Override
    protected CompetitionMatchLevel getCompetitionLevel(int groupPosition) {
        return competitionMatchLevelList.get(0);
    }

    @NotNull
    @Override
    public Object getGroup(int groupPosition) {
        CompetitionMatchLevel competitionMatchLevel = getCompetitionLevel(0);
        // groupPosition must be within 0 to seasons.size() - 1 of the first level.
        Season season = competitionMatchLevel.getSeasons().get(groupPosition);
        return season.getName();
    }

    @Nullable
    @Override
    public Object getChild(int groupPosition, int childPosition) {

        // Returns the Season at groupPosition and ignores childPosition. The result is null only
        // when there are no seasons.
        CompetitionMatchLevel competitionMatchLevel = getCompetitionLevel(groupPosition);
        List<Season> seasons = competitionMatchLevel.getSeasons();

        int count = seasons.size();

        Object stats = null;

        if(count > 0) {
           stats = seasons.get(groupPosition);
        }

        return stats;
    }


}
