/*
 * Gson model holding only the name of a draw's sub match level.
 */
package nz.co.dalrelin.android.crichq.match.info;

import com.google.gson.annotations.Expose;

/**
 * The sub-level of the matches of a draw.
 */
public class SubMatchLevelInfo {
    @Expose
    private String name;

    public String getName() {
        return name;
    }
}
