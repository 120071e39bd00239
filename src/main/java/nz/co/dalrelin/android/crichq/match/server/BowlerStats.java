/*
 * Base class for one bowler's scorecard entry. Gson maps runs, wickets and maidens by field name.
 * Subclasses supply names, the id, the injury flag and ready-formatted economy, extras, average
 * and overs text.
 */
package nz.co.dalrelin.android.crichq.match.server;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public abstract class BowlerStats implements Serializable {
    @Expose
    protected int runs;
    @Expose
    protected int wickets;
    @Expose
    protected int maidens;

    public abstract String getPlayerScorecardName();

    public abstract Long getPlayerServerId();

    public abstract boolean isInjured();

    /**
     * The display getters return text that is ready to show, not numbers, so subclasses decide the
     * formatting.
     */
    public abstract String getEconomyDisplay();

    public abstract String getExtrasDisplay();

    public abstract String getAverageDisplay();

    public abstract String getOversStr();

    public abstract String getPlayerShortName();

    public abstract String getPlayerImageUrl();

    public int getMaidens() {
        return maidens;
    }

    public int getRuns() {
        return runs;
    }

    public int getWickets() {
        return wickets;
    }

}
