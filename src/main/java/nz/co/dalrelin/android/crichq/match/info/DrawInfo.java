/*
 * Gson model of a draw. It links upward to its competition and carries the match level and
 * sub-level objects. @SerializedName maps the snake_case keys "competition", "match_level" and
 * "sub_match_level". A getter returns null when its key is absent from the JSON.
 */
package nz.co.dalrelin.android.crichq.match.info;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A draw of a competition, with the level of its matches.
 */
public class DrawInfo {
    @Expose
    private String name;
    @Expose
    @SerializedName("competition")
    private CompetitionInfo competitionInfo;
    @Expose
    @SerializedName("match_level")
    private MatchLevelInfo matchLevelInfo;
    @Expose
    @SerializedName("sub_match_level")
    private SubMatchLevelInfo subMatchLevelInfo;

    public String getName() {
        return name;
    }

    public CompetitionInfo getCompetitionInfo() {
        return competitionInfo;
    }

    public MatchLevelInfo getMatchLevelInfo() {
        return matchLevelInfo;
    }

    public SubMatchLevelInfo getSubMatchLevelInfo() {
        return subMatchLevelInfo;
    }
}
