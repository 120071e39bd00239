/*
 * Holds one player paired with a running MVP points total that can be replaced outright or
 * increased.
 */
package nz.co.dalrelin.android.crichq.graphs;

import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;

/**
 * Used to store MVP point allocations
 */
public class MvpDataPoint {

    private MatchPlayer matchPlayer;

    private float mvpPoints;

    public MvpDataPoint(final MatchPlayer matchPlayer, final float mvpPoints) {
        this.matchPlayer = matchPlayer;
        this.mvpPoints = mvpPoints;
    }

    public MatchPlayer getMatchPlayer() {
        return matchPlayer;
    }

    public void setMatchPlayer(final MatchPlayer matchPlayer) {
        this.matchPlayer = matchPlayer;
    }

    public float getMvpPoints() {
        return mvpPoints;
    }

    public void setMvpPoints(final float mvpPoints) {
        this.mvpPoints = mvpPoints;
    }

    /**
     * Adds the amount to the existing total rather than replacing it, so points from several
     * sources accumulate; a negative amount lowers it.
     */
    public void addMvpPoints(final float mvpPoints) {
        this.mvpPoints += mvpPoints;
    }
}
