/*
 * Gson model of one batting scorecard entry as received from the server. Of its fields, only the
 * display name, dismissal text and player id feed the overridden methods. The image URL is always
 * null and the injury flag is always false.
 */
package nz.co.dalrelin.android.crichq.match.server;

import android.text.Html;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public class BattingInningsScore extends BatsmanStats {

    @SerializedName("dismissals_count")
    @Expose
    private Integer dismissalsCount;
    @SerializedName("batting_order")
    @Expose
    private Integer battingOrder;
    @Expose
    private Integer id;
    @Expose
    private Object keeper;
    @SerializedName("player_id")
    @Expose
    private Integer playerId;
    @SerializedName("display_name")
    @Expose
    private String displayName;
    @SerializedName("how_out")
    @Expose
    private String howOut;
    @Expose
    private Integer mins;
    @SerializedName("link_to_player")
    @Expose
    private String linkToPlayer;
    @SerializedName("inning_id")
    @Expose
    private Integer inningId;
    @SerializedName("match_player_id")
    @Expose
    private Integer matchPlayerId;

    @Override
    public String getHowOut() {
        // Html.fromHtml turns the server's HTML dismissal text into plain text, so tags are
        // dropped and entities are decoded.
        return Html.fromHtml(howOut).toString();
    }

    @Override
    public String getPlayerScorecardName() {
        return displayName;
    }

    @Override
    public String getPlayerImageUrl() {
        return null;
    }

    @Nullable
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
