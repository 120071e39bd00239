/*
 * Gson model of an activity's target, holding the match and its home and away teams; all three
 * stay null when the JSON leaves them out.
 */
package nz.co.dalrelin.android.crichq.notifications;

import com.google.gson.annotations.Expose;

/**
 * What a match activity is about: the match and its two teams. Inside this package the name
 * stands for this class, not java.lang.Object.
 */
public class Object {
    @Expose
    private Match match;
    @Expose
    private Team homeTeam;
    @Expose
    private Team awayTeam;

    public Match getMatch() {
        return match;
    }

    public Team getHomeTeam() {
        return homeTeam;
    }

    public Team getAwayTeam() {
        return awayTeam;
    }
}
