/*
 * Pairs one drawn jPCT polyline with the ball it represents: runs scored, the over action type,
 * and optional batter, bowler, innings and team identifiers. The ball type is fixed at
 * construction, and every other field can be replaced through its setter.
 */
package nz.co.dalrelin.android.crichq.pitchmapandwagonwheel;

import com.threed.jpct.Polyline;

import nz.co.dalrelin.android.crichq.engine.CEConstants;

import org.jetbrains.annotations.Nullable;

class LineInfo {
    private Polyline polyline;
    private int runs;
    private final CEConstants.CEOverActionType ballType;
    /**
     * These stay null until their setter runs. The setters take a primitive, so they can never put
     * null back.
     */
    @Nullable private Long batterID = null;
    @Nullable private Long bowlerID = null;
    /**
     * A value of -1 marks the innings number and both team IDs as not yet set.
     */
    private int inningNumber = -1;
    private long bowlingClubTeamID = -1;
    private long battingClubTeamID = -1;

    public LineInfo(Polyline polyline, int runs, CEConstants.CEOverActionType ballType) {
        this.polyline = polyline;
        this.runs = runs;
        this.ballType = ballType;
    }

    public Polyline getPolyline() {
        return polyline;
    }

    public void setPolyline(Polyline polyline) {
        this.polyline = polyline;
    }

    public int getRuns() {
        return runs;
    }

    public void setRuns(int runs) {
        this.runs = runs;
    }

    public CEConstants.CEOverActionType getBallType() {
        return ballType;
    }

    /**
     * Unboxes the nullable field, so it throws NullPointerException if called before setBatterID.
     * The same holds for getBowlerID and setBowlerID.
     */
    public long getBatterID() {
        return batterID;
    }

    public void setBatterID(long batterID) {
        this.batterID = batterID;
    }

    public long getBowlerID() {
        return bowlerID;
    }

    public void setBowlerID(long bowlerID) {
        this.bowlerID = bowlerID;
    }

    public int getInningNumber() {
        return inningNumber;
    }

    public void setInningNumber(int inningNumber) {
        this.inningNumber = inningNumber;
    }

    public long getBowlingClubTeamID() {
        return bowlingClubTeamID;
    }

    public void setBowlingClubTeamID(long clubTeamID) {
        this.bowlingClubTeamID = clubTeamID;
    }

    public long getBattingClubTeamID() {
        return battingClubTeamID;
    }

    public void setBattingClubTeamID(long battingClubTeamID) {
        this.battingClubTeamID = battingClubTeamID;
    }
}
