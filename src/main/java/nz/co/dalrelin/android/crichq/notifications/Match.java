/*
 * Holds match data read from JSON for Gson to fill. Each field carries @Expose, and
 * @SerializedName maps snake_case keys such as "etl_run_id" onto camel-case fields. The home and
 * away teams and the innings are nested objects of their own types. There is no logic beyond
 * getters and setters, so each value is whatever the JSON held or the field's default.
 */
package nz.co.dalrelin.android.crichq.notifications;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Match {
    /**
     * Stays null when the JSON has no "away" object, and the same holds for home.
     */
    @Expose
    private Team away;
    @Expose
    private boolean basic;
    @Expose
    private boolean edited;
    @Expose
    @SerializedName("entity_type")
    private String entityType;
    @Expose
    @SerializedName("etl_finished")
    private boolean etlFinished;
    /**
     * Numeric fields default to 0 and boolean fields to false when their keys are absent, so a
     * stored 0 or false can't be told apart from a missing key.
     */
    @Expose
    @SerializedName("etl_run_id")
    private int etlRunId;
    @Expose
    @SerializedName("ground_id")
    private int groundId;
    @Expose
    @SerializedName("has_match_report")
    private boolean hasMatchReport;
    @Expose
    private Team home;
    @Expose
    private int id;
    @Expose
    @SerializedName("is_live")
    private boolean isLive;
    @Expose
    private boolean manual;
    @Expose
    @SerializedName("mvp_available")
    private boolean mvpAvailable;
    @Expose
    @SerializedName("profile_feed_id")
    private String profileFeedId;
    @Expose
    @SerializedName("result_string")
    private String resultString;
    @Expose
    @SerializedName("stream_url")
    private String streamUrl;
    @Expose
    @SerializedName("verification_level")
    private int verificationLevel;
    @Expose
    private boolean visible;
    /**
     * Both lists start empty, so a response without "dates" or "innings" gives an empty list
     * rather than null.
     */
    @Expose
    private List<String> dates = new ArrayList<String>();
    /**
     * Each element is an Inning with just an id and an order, and the list keeps the order of the
     * JSON array.
     */
    @Expose
    private List<Inning> innings = new ArrayList<Inning>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getVerificationLevel() {
        return verificationLevel;
    }

    public void setVerificationLevel(int verificationLevel) {
        this.verificationLevel = verificationLevel;
    }

    public boolean isManual() {
        return manual;
    }

    public void setManual(boolean manual) {
        this.manual = manual;
    }

    public boolean getBasic() {
        return basic;
    }

    public void setBasic(boolean basic) {
        this.basic = basic;
    }

    public boolean isHasMatchReport() {
        return hasMatchReport;
    }

    public void setHasMatchReport(boolean hasMatchReport) {
        this.hasMatchReport = hasMatchReport;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller show up in this
     * match.
     */
    public List<String> getDates() {
        return dates;
    }

    /**
     * Replaces the list outright, so passing null makes getDates return null from then on.
     */
    public void setDates(List<String> dates) {
        this.dates = dates;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    public int getGroundId() {
        return groundId;
    }

    public void setGroundId(int groundId) {
        this.groundId = groundId;
    }

    public boolean isIsLive() {
        return isLive;
    }

    public void setIsLive(boolean isLive) {
        this.isLive = isLive;
    }

    public String getProfileFeedId() {
        return profileFeedId;
    }

    public void setProfileFeedId(String profileFeedId) {
        this.profileFeedId = profileFeedId;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public int getEtlRunId() {
        return etlRunId;
    }

    public void setEtlRunId(int etlRunId) {
        this.etlRunId = etlRunId;
    }

    public boolean isEtlFinished() {
        return etlFinished;
    }

    public void setEtlFinished(boolean etlFinished) {
        this.etlFinished = etlFinished;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public boolean isMvpAvailable() {
        return mvpAvailable;
    }

    public void setMvpAvailable(boolean mvpAvailable) {
        this.mvpAvailable = mvpAvailable;
    }

    public String getResultString() {
        return resultString;
    }

    public void setResultString(String resultString) {
        this.resultString = resultString;
    }

    /**
     * The same sharing rules as for dates apply to innings.
     */
    public List<Inning> getInnings() {
        return innings;
    }

    public void setInnings(List<Inning> innings) {
        this.innings = innings;
    }

    /**
     * Returns the nested Team object itself, so edits made through it change this match.
     */
    public Team getHome() {
        return home;
    }

    public void setHome(Team home) {
        this.home = home;
    }

    public Team getAway() {
        return away;
    }

    public void setAway(Team away) {
        this.away = away;
    }

}
