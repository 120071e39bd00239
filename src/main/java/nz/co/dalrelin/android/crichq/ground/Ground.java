/*
 * Holds one ground as a stored, syncable record with a name, a location id, optional latitude and
 * longitude, and a description. Data comes in from two JSON shapes. Each is handled by its
 * superclass method first and then by commonFromJson. It goes out through toJson, which writes
 * different key names (lat, lng, group_id) than those read (latitude, longitude, location) and
 * wraps the result under a ground key. Coordinates are boxed, so null marks them unset; isComplete
 * requires them, and the primitive getters need them set. updateWithEntity copies another ground's
 * fields over this one after the superclass copy.
 */
package nz.co.dalrelin.android.crichq.ground;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import nz.co.dalrelin.android.crichq.entity.SyncableEntity;
import nz.co.dalrelin.android.crichq.permisson.SyncableType;
import nz.co.dalrelin.android.crichq.person.Person;
import nz.co.dalrelin.android.crichq.util.LocationManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(daoClass = GroundDao.class)
public class Ground extends SyncableEntity {

    // JSON Keys
    public static final String JKEY_NAME = "name";
    public static final String JKEY_DESCRIPTION = "description";
    public static final String JKEY_LOCATION = "location";
    public static final String JKEY_LAT = "lat";
    public static final String JKEY_LNG = "lng";
    public static final String JKEY_GROUP_ID = "group_id";
    public static final String JKEY_GROUND = "ground";
    public static final String JKEY_LONGITUDE = "longitude";
    public static final String JKEY_LATITUDE = "latitude";
    // Database Columns
    public static final String DBCOL_LONGITUDE = "longtitude";
    /**
     * Also used by GroundDao as the column that query results are ordered by.
     */
    public static final String DBCOL_NAME = "name";

    public final static String SERVER_URL_FRAGMENT = "grounds";

    @DatabaseField
    @Nullable
    private String name;

    @DatabaseField
    private int locationId;

    /**
     * Boxed so a ground read without coordinates keeps null here rather than zero.
     */
    @DatabaseField
    private Double latitude;

    @DatabaseField(columnName = DBCOL_LONGITUDE)
    private Double longitude;

    @DatabaseField
    private String description;

    // Needed by ormlite.
    public Ground() {
    }

    /**
     * Sets only this class's fields; the editor calls newLocalEntity on the result before saving
     * it.
     */
    public Ground(String name, int locationId, double latitude, double longitude, String description) {
        this.name = name;
        this.locationId = locationId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.description = description;
    }

    public Ground(@NotNull JSONObject jGround) throws JSONException {
        super();
        fromJson(jGround);
    }

    @Override
    public void fromJson(@NotNull JSONObject jGround) throws JSONException {
        super.fromJson(jGround);
        commonFromJson(jGround);
    }

    @Override
    public void fromCloudJson(@NotNull JSONObject jGround) throws JSONException{
        super.fromCloudJson(jGround);
        commonFromJson(jGround);
    }

    /**
     * Name and location are required, since getString and getInt throw JSONException when the key
     * is missing. The other three are optional: isNull is true for both a missing key and a JSON
     * null, and then the field keeps its current value rather than being cleared. For example,
     * {"name":"A","location":7} read into a fresh object leaves latitude null.
     */
    private void commonFromJson(@NotNull JSONObject jGround) throws JSONException {
        name = jGround.getString(JKEY_NAME);
        locationId = jGround.getInt(JKEY_LOCATION);
        if (!jGround.isNull(JKEY_DESCRIPTION)) {
            description = jGround.getString(JKEY_DESCRIPTION);
        }
        if (!jGround.isNull(JKEY_LATITUDE)) {
            latitude = jGround.getDouble(JKEY_LATITUDE);
        }
        if (!jGround.isNull(JKEY_LONGITUDE)) {
            longitude = jGround.getDouble(JKEY_LONGITUDE);
        }
    }

    @Override
    @NotNull
    public JSONObject toJson() throws JSONException {
        // Starts from the superclass's fields, then adds this class's fields under the write-side
        // key names.
        JSONObject groundJson = super.toJson();
        groundJson.put(JKEY_NAME, name);
        groundJson.put(JKEY_DESCRIPTION, Person.fieldEmptyCheck(description));
        // JSONObject.put with a null value removes the key, so unset coordinates are left out of
        // the output rather than written as null.
        groundJson.put(JKEY_LAT, latitude);
        groundJson.put(JKEY_LNG, longitude);
        groundJson.put(JKEY_GROUP_ID, locationId);
        // Wrapped so the result is {"ground": {...}} rather than the flat object built above.
        JSONObject wrapperJson = new JSONObject();
        wrapperJson.put(JKEY_GROUND, groundJson);
        return wrapperJson;
    }

    /**
     * Getter for property 'latitude'.
     *
     * @return Value for property 'latitude'.
     */
    public double getLatitude() {
        // Unboxes the stored Double, so this requires latitude to be set; check isComplete first
        // when that isn't known.
        return latitude;
    }

    /**
     * Setter for property 'latitude'.
     *
     * @param latitude Value to set for property 'latitude'.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * Getter for property 'longitude'.
     *
     * @return Value for property 'longitude'.
     */
    public double getLongitude() {
        // The same unboxing rule as getLatitude applies to longitude.
        return longitude;
    }

    /**
     * Setter for property 'longitude'.
     *
     * @param longitude Value to set for property 'longitude'.
     */
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Getter for property 'description'.
     *
     * @return Value for property 'description'.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Setter for property 'description'.
     *
     * @param description Value to set for property 'description'.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    /**
     * May return null, since name is nullable until set.
     */
    @Override
    public String getTitle() {
        return this.name;
    }

    @Override
    public String getSubtitle() {
        return getLocationString();
    }

    public String getLocationString() {
        return LocationManager.INSTANCE.getLocationString(this.locationId);
    }

    @Override
    public boolean isComplete() {
        // A ground without a name or without either coordinate is reported incomplete even when
        // the superclass fields are complete.
        return super.isComplete() &&
                name != null &&
                latitude != null &&
                longitude != null;
    }

    /**
     * Runs the superclass copy first, then overwrites every field of this class; the name comes
     * through getTitle, which returns the source's name.
     */
    public void updateWithEntity(@NotNull Ground ground, Context context) {
        super.updateWithEntity(ground);
        this.name = ground.getTitle();
        this.locationId = ground.getLocationId();
        // Coordinates are copied as boxed values, so a source ground without coordinates leaves
        // them null here.
        this.latitude = ground.latitude;
        this.longitude = ground.longitude;
        this.description = ground.getDescription();
    }

    @Override
    @NotNull
    public SyncableType getEntityType() {
        return SyncableType.GROUND;
    }
}
