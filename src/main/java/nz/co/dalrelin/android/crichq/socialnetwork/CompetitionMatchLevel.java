/*
 * Holds a competition level's id and tab description read from JSON, plus a list of Season objects
 * added later through addSeason, and passes all three through a Parcel. The JSON constructor
 * rethrows a missing key as an unchecked exception, and the parcel constructor must read fields in
 * the order writeToParcel writes them.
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

public class CompetitionMatchLevel implements Parcelable {

	private static final String COMPETITION_LEVEL_ID_KEY = "competition_level_id";
	private static final String TAB_DESCRIPTION_KEY = "tab_description";

	private String competitionLevelId;
	private String tabDescription;

	/**
	 * Never null. It is not read from JSON and starts empty, so seasons must be added separately.
	 */
	@NotNull private final List<Season> seasons = new ArrayList<>();

	public CompetitionMatchLevel(@NotNull JSONObject jsonObject) {
		try {
			competitionLevelId = jsonObject.getString(COMPETITION_LEVEL_ID_KEY);
			tabDescription = jsonObject.getString(TAB_DESCRIPTION_KEY);
		} catch (JSONException exception) {
			throw UncheckedThrow.throwUnchecked(exception);
		}
	}

	CompetitionMatchLevel(@NotNull Parcel in) {
		competitionLevelId = in.readString();
		tabDescription = in.readString();
		// Read order mirrors writeToParcel: id, then description, then seasons.
		in.readTypedList(seasons, Season.CREATOR);
	}

	public String getCompetitionLevelId() {
		return competitionLevelId;
	}

	public String getTabDescription() {
		return tabDescription;
	}

	/**
	 * Returns the live list, so changes made by callers affect this object and what gets
	 * parcelled.
	 */
	@NotNull public List<Season> getSeasons() {
		return seasons;
	}

	public void addSeason(Season season) {
		seasons.add(season);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(@NotNull Parcel dest, int flags) {
		dest.writeString(competitionLevelId);
		dest.writeString(tabDescription);
		dest.writeTypedList(seasons);
	}

	public static final Parcelable.Creator<CompetitionMatchLevel> CREATOR
			= new Parcelable.Creator<CompetitionMatchLevel>() {
		@NotNull
		public CompetitionMatchLevel createFromParcel(@NotNull Parcel source) {
			return new CompetitionMatchLevel(source);
		}

		@NotNull
		public CompetitionMatchLevel[] newArray(int size) {
			return new CompetitionMatchLevel[size];
		}
	};
}
