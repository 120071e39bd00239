/*
 * Gson model of a player listed as not batting. toString returns the display name, so an instance
 * can be shown or joined as text directly.
 */
package nz.co.dalrelin.android.crichq.match.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NotBattingInningsScore implements Serializable {
    @SerializedName("display_name")
    @Expose
    private String displayName;
    @SerializedName("player_id")
    @Expose
    private Integer playerId;
    @SerializedName("link_to_player")
    @Expose
    private String linkToPlayer;

    @Override
    public String toString() {
        return displayName;
    }
}
