/*
 * Base class for one batsman's scorecard entry. The runs, fours, sixes, balls faced and strike
 * rate fields are mapped by Gson from the serialized names shown. Subclasses supply the player's
 * name, server id, injury flag, dismissal text and image URL.
 */
package nz.co.dalrelin.android.crichq.match.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public abstract class BatsmanStats implements Serializable {
    @Expose
    protected int runs;
    @Expose
    protected int fours;
    @Expose
    protected int sixes;
    @Expose
    @SerializedName("balls")
    protected int ballsFaced;
    @Expose
    @SerializedName("strike_rate_float")
    protected Double strikeRate;

    public abstract String getPlayerScorecardName();

    public abstract Long getPlayerServerId();

    public abstract boolean isInjured();

    public int getRuns() {
        return runs;
    }

    public int getFours() {
        return fours;
    }

    public int getSixes() {
        return sixes;
    }

    public abstract String getHowOut();

    @Nullable
    public abstract String getPlayerImageUrl();

    /**
     * Requires strikeRate to be set, because the Double is unboxed to a double when returned.
     */
    public double getStrikeRate() {
        return strikeRate;
    }

    public String getStrikeRateDisplay() {
        // Formats to two decimals with a dot separator, so 133.333 becomes "133.33". A missing
        // rate shows as "-".
        return strikeRate == null ? "-" : String.format(Locale.US, "%.2f", strikeRate);
    }


    public int getBallsFaced() {
        return ballsFaced;
    }

}
