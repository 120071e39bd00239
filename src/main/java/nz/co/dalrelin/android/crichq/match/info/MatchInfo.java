/*
 * Holds plain display strings for the date, toss, location, match type, scorer and creation
 * source, plus three nested objects: the ground, the officials and the competition fixture. Gson
 * fills the fields from the JSON keys, and @SerializedName maps the snake_case ones. The setters
 * let the same object be filled by hand. createdVia and location have no setter, so they stay null
 * unless read from JSON.
 */
package nz.co.dalrelin.android.crichq.match.info;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The match details shown on the match info screen, as display text. Read from the server's
 * match info JSON, or built locally by Match.updateMatchInfo.
 */
public class MatchInfo {
    @Expose
    private String date;
    @Expose
    private String toss;
    @Expose
    @SerializedName("ground")
    private GroundInfo groundInfo;
    @Expose
    @SerializedName("created_via")
    private String createdVia;
    @Expose
    private String location;
    /**
     * Starts as an empty list, because the screen joins it without a null check.
     */
    @Expose
    @SerializedName("officials")
    private List<OfficialInfo> officialInfoList = new ArrayList<OfficialInfo>();
    @Expose
    @SerializedName("match_type")
    private String matchType;
    @Expose
    private String scorer;
    @Expose
    @SerializedName("fixture")
    private FixtureInfo fixtureInfo;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getToss() {
        return toss;
    }

    public void setToss(String toss) {
        this.toss = toss;
    }

    /**
     * Null when the match has no ground.
     */
    public GroundInfo getGroundInfo() {
        return groundInfo;
    }

    public void setGroundInfo(GroundInfo groundInfo) {
        this.groundInfo = groundInfo;
    }

    public String getCreatedVia() {
        return createdVia;
    }

    public String getLocation() {
        return location;
    }

    public List<OfficialInfo> getOfficialInfoList() {
        // Returns the stored list itself, so changes made by the caller show up in this object.
        return officialInfoList;
    }

    public void setOfficialInfoList(List<OfficialInfo> officialInfoList) {
        this.officialInfoList = officialInfoList;
    }

    public String getMatchType() {
        return matchType;
    }

    public void setMatchType(String matchType) {
        this.matchType = matchType;
    }

    public String getScorer() {
        return scorer;
    }

    public void setScorer(String scorer) {
        this.scorer = scorer;
    }

    /**
     * Null when the match is not a fixture of a competition.
     */
    public FixtureInfo getFixtureInfo() {
        return fixtureInfo;
    }
}
