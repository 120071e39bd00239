/*
 * Holds one player's batting figures as text, read either from a JSON object or from a Parcel. The
 * JSON constructor needs every key, and a JSONException is rethrown unchecked through
 * UncheckedThrow, so no partly filled instance is returned. writeToParcel and the Parcel
 * constructor must handle the fourteen fields in the same order, and CREATOR uses that constructor
 * to rebuild instances passed between components. Every field is final, so an instance never
 * changes after it is built.
 */
package nz.co.dalrelin.android.crichq.socialnetwork;

import android.os.Parcel;
import android.os.Parcelable;

import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class BattingStatistics implements PlayerStatistics, Parcelable {

    /**
     * Keys of the JSON object the first constructor reads. Each one must be present, or
     * construction fails.
     */
    private static final String MATCHES_BATTING_KEY = "matches";
    private static final String INNINGS_BATTING_KEY = "innings";
    private static final String TOTAL_RUNS_BATTING_KEY = "total_runs";
    private static final String HIGHEST_SCORE_BATTING_KEY = "highest_score";
    private static final String NOT_OUT_BATTING_KEY = "not_out";
    private static final String CENTURIES_BATTING_KEY = "centuries";
    private static final String FIFTIES_BATTING_KEY = "fifties";
    private static final String FOURS_BATTING_KEY = "fours";
    private static final String SIXES_BATTING_KEY = "sixes";
    private static final String CATCHES_BATTING_KEY = "catches";
    private static final String STUMPINGS_BATTING_KEY = "stumpings";
    private static final String STRIKE_RATE_BATTING_KEY = "strike_rate";
    private static final String DISPLAY_NAME_BATTING_KEY = "display_name";
    private static final String AVERAGE_RUNS_BATTING_KEY = "average_runs";

    /**
     * Values are kept as strings just as JSONObject.getString returns them, which turns numeric
     * JSON values into text. No arithmetic or formatting happens in this class.
     */
    private final String matches;
    private final String innings;
    private final String totalRuns;
    private final String highestScore;
    private final String timesNotOut;
    private final String centuries;
    private final String fifties;
    private final String fours;
    private final String sixes;
    private final String catches;
    private final String stumpings;
    private final String strikeRate;
    private final String displayName;
    private final String averageRuns;

    public BattingStatistics(final @NotNull JSONObject jsonObject) {
        try {
            // getString throws JSONException for a missing key, so any absent statistic aborts the
            // whole object.
            matches = jsonObject.getString(MATCHES_BATTING_KEY);
            innings = jsonObject.getString(INNINGS_BATTING_KEY);
            totalRuns = jsonObject.getString(TOTAL_RUNS_BATTING_KEY);
            // For example, a value "a,b" keeps "a", while a value with no comma is kept whole.
            highestScore = jsonObject.getString(HIGHEST_SCORE_BATTING_KEY).split(",")[0];  // Keep only the part before the first comma
            timesNotOut = jsonObject.getString(NOT_OUT_BATTING_KEY);
            centuries = jsonObject.getString(CENTURIES_BATTING_KEY);
            fifties = jsonObject.getString(FIFTIES_BATTING_KEY);
            fours = jsonObject.getString(FOURS_BATTING_KEY);
            sixes = jsonObject.getString(SIXES_BATTING_KEY);
            catches = jsonObject.getString(CATCHES_BATTING_KEY);
            stumpings = jsonObject.getString(STUMPINGS_BATTING_KEY);
            strikeRate = jsonObject.getString(STRIKE_RATE_BATTING_KEY);
            displayName = jsonObject.getString(DISPLAY_NAME_BATTING_KEY);
            averageRuns = jsonObject.getString(AVERAGE_RUNS_BATTING_KEY);
        } catch (final JSONException e) {
            // Putting throw before the call tells the compiler this path ends, so the final fields
            // need no assignment here.
            throw UncheckedThrow.throwUnchecked(e);
        }
    }

    public String getMatches() {
        return matches;
    }

    public String getInnings() {
        return innings;
    }

    public String getTotalRuns() {
        return totalRuns;
    }

    public String getHighestScore() {
        return highestScore;
    }

    public String getTimesNotOut() {
        return timesNotOut;
    }

    public String getCenturies() {
        return centuries;
    }

    public String getFifties() {
        return fifties;
    }

    public String getFours() {
        return fours;
    }

    public String getSixes() {
        return sixes;
    }

    public String getCatches() {
        return catches;
    }

    public String getStumpings() {
        return stumpings;
    }

    public String getStrikeRate() {
        return strikeRate;
    }

    /**
     * Overrides the display-name accessor declared by PlayerStatistics.
     */
    @Override
    public String getDisplayName() {
        return displayName;
    }

    public String getAverageRuns() {
        return averageRuns;
    }


    // Parcelling part
    BattingStatistics(final @NotNull Parcel in) {
        // Reads back in exactly the order writeToParcel writes. highestScore arrives already
        // trimmed, so it is not split again. The constructor is package-private and is reached
        // through CREATOR.
        matches = in.readString();
        innings = in.readString();
        totalRuns = in.readString();
        highestScore = in.readString();
        timesNotOut = in.readString();
        centuries = in.readString();
        fifties = in.readString();
        fours = in.readString();
        sixes = in.readString();
        catches = in.readString();
        stumpings = in.readString();
        strikeRate = in.readString();
        displayName = in.readString();
        averageRuns = in.readString();
    }

    @Override
    public int describeContents() {
        // None of the fields are file descriptors, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(final @NotNull Parcel dest, final int flags) {
        // This order defines the parcel layout. A new field has to go in at the same position in
        // the Parcel constructor, or every later field would be read into the wrong one.
        dest.writeString(matches);
        dest.writeString(innings);
        dest.writeString(totalRuns);
        dest.writeString(highestScore);
        dest.writeString(timesNotOut);
        dest.writeString(centuries);
        dest.writeString(fifties);
        dest.writeString(fours);
        dest.writeString(sixes);
        dest.writeString(catches);
        dest.writeString(stumpings);
        dest.writeString(strikeRate);
        dest.writeString(displayName);
        dest.writeString(averageRuns);
    }

    /**
     * Parcelable requires a static field with this exact name. The framework calls it to rebuild
     * single instances and typed arrays from a Parcel.
     */
    public static final Parcelable.Creator<BattingStatistics> CREATOR = new Parcelable.Creator<BattingStatistics>() {
        @Override
        public @NotNull BattingStatistics createFromParcel(final @NotNull Parcel source) {
            return new BattingStatistics(source);
        }

        @Override
        public @NotNull BattingStatistics[] newArray(final int size) {
            return new BattingStatistics[size];
        }
    };
}
