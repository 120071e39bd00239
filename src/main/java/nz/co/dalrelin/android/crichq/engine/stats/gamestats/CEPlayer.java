/*
 * A player entity with a name, an unsure flag, injury state and a team engine id, built from JSON
 * or restored from a Parcel. Parcel writing puts the base entity first, then name, unsure, injured
 * and details, in the order the Parcel constructor reads them back. teamEngineId is not written to
 * the parcel, so it is 0 after a parcel round trip. getMatchPlayer resolves the player through the
 * shared CricEngine match by engine id.
 */
package nz.co.dalrelin.android.crichq.engine.stats.gamestats;

import android.os.Parcel;
import android.os.Parcelable;

import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class CEPlayer extends CEBaseEntity
{
	private static final String CLASS_JSON_KEY = "CEPlayer";
	
	private static final String NAME_JSON_KEY = CLASS_JSON_KEY + ".name";
	private static final String UNSURE_JSON_KEY = CLASS_JSON_KEY + ".unsure";
	private static final String INJURED_JSON_KEY = CLASS_JSON_KEY + ".injured";
	private static final String INJURED_DETAILS_JSON_KEY = CLASS_JSON_KEY + ".injuredDetails";
	private static final String TEAM_ENGINE_ID_JSON_KEY = CLASS_JSON_KEY + ".teamEngineId";
	
	private final String name;
	private final boolean unsure;
	private boolean injured;
	private String injuredDetails;
	private int teamEngineId;
	
	public CEPlayer(@NotNull JSONObject playerJson)
	{
		super(playerJson);

		// Missing keys take the opt getters' defaults instead of throwing.
		name = playerJson.optString(NAME_JSON_KEY);
		unsure = playerJson.optBoolean(UNSURE_JSON_KEY);
		injured = playerJson.optBoolean(INJURED_JSON_KEY);
		injuredDetails = playerJson.optString(INJURED_DETAILS_JSON_KEY);
		teamEngineId = playerJson.optInt(TEAM_ENGINE_ID_JSON_KEY);
	}

	/**
	 * Reads must follow writeToParcel's order exactly; booleans come back from bytes, and any
	 * nonzero byte means true.
	 */
	protected CEPlayer(Parcel in) {

		super(in);

		this.name = in.readString();
		this.unsure = in.readByte() != 0;
		this.injured = in.readByte() != 0;
		this.injuredDetails = in.readString();
	}

	public String getName() {
		return name;
	}
	
	public boolean isUnsure() {
		return unsure;
	}

	/**
	 * Looks the player up in the current match of the CricEngine singleton by this entity's engine
	 * id.
	 */
	public MatchPlayer getMatchPlayer() {
		return CricEngine.getInstance().getMatch().getMatchPlayerByEngineId( getEngineId() );
	}

	public boolean isInjured() {
		return injured;
	}

	public String getInjuredDetails() {
		return injuredDetails;
	}

	/**
	 * Injury state can change after construction, unlike the final name and unsure fields.
	 */
	public void setInjured(boolean injured) {
		this.injured = injured;
	}

	public void setInjuredDetails(String injuredDetails) {
		this.injuredDetails = injuredDetails;
	}

	public int getTeamEngineId() {
		return teamEngineId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		super.writeToParcel(dest, flags);

		dest.writeString(this.name);
		// Booleans are stored as 1 or 0 bytes to match the reads in the Parcel constructor.
		dest.writeByte((byte) (unsure ? 1 : 0));
		dest.writeByte((byte) (injured ? 1 : 0));
		dest.writeString(this.injuredDetails);
	}

	/**
	 * Parcelable needs this creator to rebuild players through the Parcel constructor and to make
	 * typed arrays.
	 */
	public static final Parcelable.Creator<CEPlayer> CREATOR = new Parcelable.Creator<CEPlayer>() {
		@Override
		public CEPlayer createFromParcel(Parcel in) {
			return new CEPlayer(in);
		}

		@Override
		public CEPlayer[] newArray(int size) {
			return new CEPlayer[size];
		}
	};
}
