package nz.co.dalrelin.android.crichq.socialnetwork;

/**
 * One row of a player's statistics, for one match type.
 */
public interface PlayerStatistics {
    /**
     * @return the name of the match type the figures are for
     */
    String getDisplayName();
}
