/*
 * Gson model of one bowling scorecard entry from the server. Economy, extras and average arrive as
 * strings and are passed through unchanged. The overs text is built from the separate overs and
 * balls fields. The display name serves as both the short name and the scorecard name.
 */
package nz.co.dalrelin.android.crichq.match.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class BowlingInningsScore extends BowlerStats {

    @SerializedName("display_name")
    @Expose
    private String displayName;
    @SerializedName("bowling_order")
    @Expose
    private Object bowlingOrder;
    @Expose
    private Integer id;
    @Expose
    private Object keeper;
    @SerializedName("player_id")
    @Expose
    private Integer playerId;
    /**
     * Paired with over_balls to build the overs text in getOversStr.
     */
    @SerializedName("over_overs")
    @Expose
    private Integer overOvers;
    @SerializedName("over_balls")
    @Expose
    private Integer overBalls;
    @Expose
    private String economy;
    @Expose
    private String extras;
    @Expose
    private String average;
    @SerializedName("wides_count")
    @Expose
    private Integer widesCount;
    @SerializedName("no_ball_count")
    @Expose
    private Integer noBallCount;
    @SerializedName("link_to_player")
    @Expose
    private String linkToPlayer;
    @SerializedName("inning_id")
    @Expose
    private Integer inningId;
    @SerializedName("extras_no_ball")
    @Expose
    private Integer extrasNoBall;
    @SerializedName("extras_wide")
    @Expose
    private Integer extrasWide;
    @SerializedName("match_player_id")
    @Expose
    private Integer matchPlayerId;


    @Override
    public String getEconomyDisplay() {
        return economy;
    }

    @Override
    public String getExtrasDisplay() {
        return extras;
    }

    @Override
    public String getAverageDisplay() {
        return average;
    }

    @Override
    public String getPlayerImageUrl() {
        return null;
    }

    @Override
    public String getPlayerShortName() {
        return displayName;
    }

    @Override
    public String getPlayerScorecardName() {
        return displayName;
    }

    @Override
    public String getOversStr() {
        // Joins completed overs and balls with a dot, so 7 and 4 give "7.4". A null field prints
        // as "null".
        return String.format(Locale.US, "%d.%d", overOvers, overBalls);
    }

    @Override
    public Long getPlayerServerId() {
        // Widens the int id to a Long. A missing id stays null.
        return (playerId == null) ? null : Long.valueOf(playerId);
    }

    @Override
    public boolean isInjured() {
        return false;
    }
}
