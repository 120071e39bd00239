package nz.co.dalrelin.android.crichq.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import nz.co.dalrelin.android.crichq.database.DbEntity;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stored through CountryDao; regions are loaded eagerly whenever a country is read from the
 * database.
 */
@DatabaseTable(daoClass = CountryDao.class)
public class Country extends DbEntity implements Parcelable {

    public static final String DBCOL_BACK_END_ID = "backEndId";
    public static final String JKEY_REGIONS = "regions";
    private static final String JKEY_BACK_END_ID = "id";
    private static final String JKEY_NAME = "name";
    public static final String JKEY_TEAM_LEVELS = "team_levels";
    @DatabaseField(columnName = DBCOL_BACK_END_ID)
    private int backendId;
    @DatabaseField
    private String name;
    @ForeignCollectionField(eager = true)
    private ForeignCollection<Region> regions;

    public Country() {}

    /**
     * Builds a country from a server JSON object; "id" and "name" are required and a missing key
     * throws JSONException. Regions are not read here.
     */
    public Country(@NotNull JSONObject jObj) throws JSONException {
        this.backendId = jObj.getInt(JKEY_BACK_END_ID);
        this.name = jObj.getString(JKEY_NAME);
    }

    public int getBackendId() {
        return backendId;
    }

    public String getName() {
        return name;
    }

    public ForeignCollection<Region> getRegions() {
        return regions;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Only the backend id feeds the hash, as only it decides equals.
     */
    @Override
    public int hashCode() {
        return backendId;
    }

    /**
     * Two countries are equal when their backend ids match, whatever their names or regions.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        boolean isMatch = false;
        if ((o instanceof Country)) {
            Country rhs = (Country) o;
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
        // The read order in Country(Parcel) must match this write order exactly: int, string,
        // value.
        dest.writeInt(backendId);
        dest.writeString(name);
        dest.writeValue(regions);
    }

    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel in) {
            return new Country(in);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };

    @SuppressWarnings("ConstantConditions")
    public Country(Parcel source) {
        backendId = source.readInt();
        name = source.readString();
        regions = (ForeignCollection<Region>) source.readValue(ForeignCollection.class.getClassLoader());
    }
}
