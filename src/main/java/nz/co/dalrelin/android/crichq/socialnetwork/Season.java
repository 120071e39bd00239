/*
 * Holds one season of a player's statistics: an id, a name, and batting and bowling lists filled
 * after construction through addStatistics and emptied through the clear methods. A season can be
 * built from JSON, from plain values or from a Parcel. It writes itself back to a Parcel in the
 * same field order its Parcel constructor reads. The list getters hand out copies, so callers
 * cannot change the season's own lists through them.
 */
package nz.co.dalrelin.android.crichq.socialnetwork;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class Season implements Parcelable {
    private static final String JKEY_SEASON_ID = "season_id";
    private static final String JKEY_STD_SEASON_NAME = "std_season_name";

    @NotNull
    private final List<BattingStatistics> battingStatisticsList = new ArrayList<>();
    @NotNull
    private final List<BowlingStatistics> bowlingStatisticsList = new ArrayList<>();
    private final String id;
    private final String name;

    public static final Creator<Season> CREATOR = new Creator<Season>() {
        @NotNull
        @Override
        public Season createFromParcel(@NotNull Parcel source) {
            return new Season(source);
        }

        @NotNull
        @Override
        public Season[] newArray(int size) {
            return new Season[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes: id, name, batting list, bowling list.
     * Changing one side without the other misreads the data.
     */
    Season(@NotNull Parcel in) {
        id = in.readString();
        name = in.readString();
        in.readTypedList(battingStatisticsList, BattingStatistics.CREATOR);
        in.readTypedList(bowlingStatisticsList, BowlingStatistics.CREATOR);
    }

    public Season(String setId, String setName) {
        id = setId;
        name = setName;
    }

    /**
     * Reads only the id and name keys, so both statistics lists start empty. A missing key raises
     * JSONException, which is passed to UncheckedThrow, so the constructor declares no checked
     * exception.
     */
    public Season(@NotNull JSONObject jsonObject) {
        try {
            id = jsonObject.getString(JKEY_SEASON_ID);
            name = jsonObject.getString(JKEY_STD_SEASON_NAME);
        } catch (JSONException e) {
            throw UncheckedThrow.throwUnchecked(e);
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @NotNull
    public List<BattingStatistics> getBattingStatisticsList() {
        // Returns a new list on each call, so changes to it never reach the season; use
        // addStatistics or the clear methods to change the season's data.
        return new ArrayList<>(battingStatisticsList);
    }

    @NotNull
    public List<BowlingStatistics> getBowlingStatisticsList() {
        return new ArrayList<>(bowlingStatisticsList);
    }

    public void clearBattingStatistics() {
        battingStatisticsList.clear();
    }

    public void clearBowlingStatistics() {
        bowlingStatisticsList.clear();
    }

    public void addStatistics(BattingStatistics battingStatistics) {
        battingStatisticsList.add(battingStatistics);
    }

    public void addStatistics(BowlingStatistics bowlingStatistics) {
        bowlingStatisticsList.add(bowlingStatistics);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeTypedList(battingStatisticsList);
        dest.writeTypedList(bowlingStatisticsList);
    }
}
