/*
 * Gson model of a feed team with only its display name, which stays null when absent.
 */
package nz.co.dalrelin.android.crichq.notifications;

import com.google.gson.annotations.Expose;

/**
 * A team as the feed names it.
 */
public class Team {
    @Expose
    private String displayName;

    public String getDisplayName() {
        return displayName;
    }
}
