/*
 * Gson model holding only the name of a draw's match level.
 */
package nz.co.dalrelin.android.crichq.match.info;

import com.google.gson.annotations.Expose;

/**
 * The level of the matches of a draw.
 */
public class MatchLevelInfo {
    @Expose
    private String name;

    public String getName() {
        return name;
    }
}
