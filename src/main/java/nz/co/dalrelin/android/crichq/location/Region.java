package nz.co.dalrelin.android.crichq.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import nz.co.dalrelin.android.crichq.database.DbEntity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each region points back to its owning country through the "fk" column, which Country's eager
 * regions collection is built from.
 */
@DatabaseTable(daoClass = RegionDao.class)
public class Region extends DbEntity implements Parcelable {

    public static final String DBTABLENAME = "region";
    /**
     * Marks a region id that has not been set.
     */
    public static final int NOT_SET = -1;
    public static final String DBCOL_BACK_END_ID = "backEndId";
    private static final String DBCOL_NAME = "name";
    public static final String JKEY_BACK_END_ID = "id";
    public static final String JKEY_NAME = "name";
    public static final String JKEY_TEAM_LEVELS = "team_levels";

    @DatabaseField(columnName = DBCOL_BACK_END_ID)
    private int backendId;
    @DatabaseField
    private String name;
    /**
     * foreignAutoRefresh loads the whole country row when a region is read, not just its id.
     */
    @DatabaseField(columnName = "fk", foreign = true, foreignAutoRefresh = true)
    @Nullable
    private Country country;

    public Region() {
        // For ORM Lite
    }

    /**
     * Builds a region with no country, so getCountry returns null.
     */
    public Region(int backendId, String name) {
        this.backendId = backendId;
        this.name = name;
        country = null;
    }

    /**
     * "id" and "name" are required JSON keys; a missing one throws JSONException. The country is
     * taken from the caller, not from the JSON.
     */
    public Region(@NotNull JSONObject jObj, Country country) throws JSONException {
        this.backendId = jObj.getInt(JKEY_BACK_END_ID);
        this.name = jObj.getString(JKEY_NAME);
        this.country = country;
    }

    public int getBackendId() {
        return backendId;
    }

    public String getName() {
        return name;
    }

    @Nullable
    public Country getCountry() {
        return country;
    }

    /**
     * Only the backend id feeds the hash, as only it decides equals.
     */
    @Override
    public int hashCode() {
        return backendId;
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * Regions are equal when their backend ids match, whatever their name or country.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        boolean isMatch = false;
        if ((o instanceof Region)) {
            Region rhs = (Region) o;
            isMatch = rhs.backendId == this.backendId;
        }
        return isMatch;
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation.
     *
     * @return a bitmask indicating the set of special object types marshalled by the Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(backendId);
        dest.writeString(name);
        // Writes the country with writeValue, which parcels it through Country.writeToParcel,
        // regions included.
        dest.writeValue(country);
    }

    public static final Creator<Region> CREATOR = new Creator<Region>() {
        @Override
        public Region createFromParcel(Parcel in) {
            return new Region(in);
        }

        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }
    };

    /**
     * Reads fields in the same order writeToParcel writes them; the country may come back null.
     */
    @SuppressWarnings("ConstantConditions")
    public Region(Parcel source) {
        backendId = source.readInt();
        name = source.readString();
        country = (Country) source.readValue(Country.class.getClassLoader());
    }
}
