/*
 * Holds one player's bowling figures as text, read either from a JSON object or from a Parcel. The
 * JSON constructor needs all fourteen keys, and any JSONException is passed with this instance to
 * UncheckedThrow.throwUncheckedWithLog and thrown unchecked. writeToParcel and the Parcel
 * constructor share one field order for round trips through CREATOR. Unlike the batting class, the
 * fields are not final, and matches, innings, runs, average and economy have setters, so those
 * values can change after construction.
 */
package nz.co.dalrelin.android.crichq.socialnetwork;

import android.os.Parcel;
import android.os.Parcelable;

import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class BowlingStatistics implements PlayerStatistics, Parcelable {

    /**
     * Keys the JSON constructor reads. The four-, five- and ten-wicket fields come from four_fa,
     * five_fa and ten_fa.
     */
    private static final String MATCHES_BOWLING_KEY = "matches";
    private static final String INNINGS_BOWLING_KEY = "innings";
    private static final String BALLS_BOWLED_BOWLING_KEY = "balls_bowled";
    private static final String TOTAL_WICKETS_BOWLING_KEY = "total_wickets";
    private static final String RUNS_BOWLING_KEY = "runs";
    private static final String FOUR_FA_BOWLING_KEY = "four_fa";
    private static final String FIVE_FA_BOWLING_KEY = "five_fa";
    private static final String TEN_FA_BOWLING_KEY = "ten_fa";
    private static final String DISPLAY_NAME_BOWLING_KEY = "display_name";
    private static final String AVERAGE_BOWLING_KEY = "average";
    private static final String ECONOMY_BOWLING_KEY = "economy";
    private static final String STRIKE_RATE_BOWLING_KEY = "strike_rate";
    private static final String BEST_BOWLING_INNINGS_BOWLING_KEY = "best_bowling_innings";
    private static final String BEST_BOWLING_MATCH_BOWLING_KEY = "best_bowling_match";

    /**
     * Non-final so the five setters can replace values. Both constructors fill every field.
     */
    private String matches;
    private String innings;
    private String ballsBowled;
    private String totalWickets;
    private String runs;
    private String fourWicketBags;
    private String fiveWicketBags;
    private String tenWicketBags;
    private String displayName;
    private String average;
    private String economy;
    private String strikeRate;
    private String bestBowlingInnings;
    private String bestBowlingMatch;

    public BowlingStatistics(final @NotNull JSONObject jsonObject) {
        try {
            // Each getString throws JSONException for a missing key and converts numbers to text,
            // so the constructor either fills every field or fails.
            matches = jsonObject.getString(MATCHES_BOWLING_KEY);
            innings = jsonObject.getString(INNINGS_BOWLING_KEY);
            ballsBowled = jsonObject.getString(BALLS_BOWLED_BOWLING_KEY);
            totalWickets = jsonObject.getString(TOTAL_WICKETS_BOWLING_KEY);
            runs = jsonObject.getString(RUNS_BOWLING_KEY);
            fourWicketBags = jsonObject.getString(FOUR_FA_BOWLING_KEY);
            fiveWicketBags = jsonObject.getString(FIVE_FA_BOWLING_KEY);
            tenWicketBags = jsonObject.getString(TEN_FA_BOWLING_KEY);
            displayName = jsonObject.getString(DISPLAY_NAME_BOWLING_KEY);
            average = jsonObject.getString(AVERAGE_BOWLING_KEY);
            economy = jsonObject.getString(ECONOMY_BOWLING_KEY);
            strikeRate = jsonObject.getString(STRIKE_RATE_BOWLING_KEY);
            bestBowlingInnings = jsonObject.getString(BEST_BOWLING_INNINGS_BOWLING_KEY);
            bestBowlingMatch = jsonObject.getString(BEST_BOWLING_MATCH_BOWLING_KEY);
        } catch (final JSONException e) {
            // this is handed over while some fields may still be unset. The throw keyword ends the
            // path for the compiler.
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
    }

    public String getMatches() {
        return matches;
    }

    /**
     * Setters take any string, null included, without checks, and only these five fields have
     * them.
     */
    public void setMatches(final String matches) {
        this.matches = matches;
    }

    public String getInnings() {
        return innings;
    }

    public void setInnings(final String innings) {
        this.innings = innings;
    }

    public String getBallsBowled() {
        return ballsBowled;
    }

    public String getTotalWickets() {
        return totalWickets;
    }

    public String getRuns() {
        return runs;
    }

    public void setRuns(final String runs) {
        this.runs = runs;
    }

    public String getFourWicketBags() {
        return fourWicketBags;
    }

    public String getFiveWicketBags() {
        return fiveWicketBags;
    }

    public String getTenWicketBags() {
        return tenWicketBags;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    public String getAverage() {
        return average;
    }

    public void setAverage(final String average) {
        this.average = average;
    }

    public String getEconomy() {
        return economy;
    }

    public void setEconomy(final String economy) {
        this.economy = economy;
    }

    public String getStrikeRate() {
        return strikeRate;
    }

    public String getBestBowlingInnings() {
        return bestBowlingInnings;
    }

    public String getBestBowlingMatch() {
        return bestBowlingMatch;
    }


    // Parcelling part
    BowlingStatistics(final @NotNull Parcel in) {
        // Mirrors writeToParcel's order field for field. If the orders differed, for instance, the
        // innings text would land in matches.
        matches = in.readString();
        innings = in.readString();
        ballsBowled = in.readString();
        totalWickets = in.readString();
        runs = in.readString();
        fourWicketBags = in.readString();
        fiveWicketBags = in.readString();
        tenWicketBags = in.readString();
        displayName = in.readString();
        average = in.readString();
        economy = in.readString();
        strikeRate = in.readString();
        bestBowlingInnings = in.readString();
        bestBowlingMatch = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(final @NotNull Parcel dest, final int flags) {
        // Writes the current values, so changes made through the setters before parceling are
        // carried across.
        dest.writeString(matches);
        dest.writeString(innings);
        dest.writeString(ballsBowled);
        dest.writeString(totalWickets);
        dest.writeString(runs);
        dest.writeString(fourWicketBags);
        dest.writeString(fiveWicketBags);
        dest.writeString(tenWicketBags);
        dest.writeString(displayName);
        dest.writeString(average);
        dest.writeString(economy);
        dest.writeString(strikeRate);
        dest.writeString(bestBowlingInnings);
        dest.writeString(bestBowlingMatch);
    }

    /**
     * Parcelable looks up this exact field name to rebuild instances and typed arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<BowlingStatistics> CREATOR = new Parcelable.Creator<BowlingStatistics>() {
        @Override
        public @NotNull BowlingStatistics createFromParcel(final @NotNull Parcel source) {
            return new BowlingStatistics(source);
        }

        @Override
        public @NotNull BowlingStatistics[] newArray(final int size) {
            return new BowlingStatistics[size];
        }
    };
}
