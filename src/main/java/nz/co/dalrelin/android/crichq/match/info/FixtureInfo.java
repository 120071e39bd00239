/*
 * Gson model holding only the fixture's round, read from the "round" key. Match info reaches the
 * competition through fixture, round, draw and competition.
 */
package nz.co.dalrelin.android.crichq.match.info;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The competition fixture a match is played for.
 */
public class FixtureInfo {
    @Expose
    @SerializedName("round")
    private RoundInfo roundInfo;

    public RoundInfo getRoundInfo() {
        return roundInfo;
    }
}
