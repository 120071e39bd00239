/*
 * Represents the signed-in account as an ORMLite row and keeps one cached current user in a static
 * field. getCurrentUser fills that cache on demand: loadUser takes the backend id stored by
 * AppManager, looks the row up through UserDao, and passes the user's email, id and name to
 * Crashlytics, Appsee and Mixpanel. Fields are filled from the login JSON by fromJson and from
 * profile JSON by fromShowJson. saveAndSetAsCurrentUser records the login in preferences, stores
 * the row and replaces the cache.
 */
package nz.co.dalrelin.android.crichq.account;

import com.appsee.Appsee;
import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.database.DbEntity;
import nz.co.dalrelin.android.crichq.location.Country;
import nz.co.dalrelin.android.crichq.networking.UrlHelper;
import nz.co.dalrelin.android.crichq.util.Constants;
import nz.co.dalrelin.android.crichq.util.LocationManager;
import nz.co.dalrelin.android.crichq.util.LogManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(daoClass = UserDao.class)
public class User extends DbEntity {
    /*
    ================================================================================
    Static Fields
    ================================================================================
    */
    public static final String DBCOL_BACKEND_ID = "backendId";
    public static final String DBCOL_PLAYER_ID = "backendId";
    public static final String JKEY_BACKEND_ID = "id";
    private static final String JKEY_COVER_IMAGE_URL = "cover_image_url";
    private static final String JKEY_EMAIL = "email";
    private static final String JKEY_FIRST_NAME = "first_name";
    private static final String JKEY_HAS_CLAIMED_PLAYER = "has_claimed_player";
    private static final String JKEY_LAST_NAME = "last_name";
    private static final String JKEY_TOKEN = "token";
    private static final String JKEY_PROFILE_IMAGE_URL = "avatar_profile";
    /**
     * Sentinel for unset values: it is the default locationId, and a stored backend id equal to it
     * makes loadUser skip the lookup.
     */
    private static final int INT_NOT_SET = -1;

    /**
     * Static cache shared by the whole process; null until a user is loaded or set.
     */
    @Nullable
    private static User currentUser;
    /*
    ================================================================================
    Instance Fields
    ================================================================================
    */
    @DatabaseField
    private long backendId;
    @DatabaseField
    private int locationId = INT_NOT_SET;
    @DatabaseField
    private String firstName;
    @DatabaseField
    private String lastName;
    @DatabaseField
    private String email;
    @DatabaseField
    private String token;
    @DatabaseField
    private boolean hasClaimedPlayer;
    @DatabaseField
    private String claimToken;
    @DatabaseField
    private int playerId;
    @DatabaseField
    private String expiryDate;
    @DatabaseField
    private String coverImageUrl;
    @DatabaseField
    private String profileImageUrl;
    @DatabaseField
    private String playCricketUserName;
    /**
     * Not annotated with DatabaseField, so it is not stored in the table and is lost when the user
     * is reloaded from the database.
     */
    private String playCricketPassword;
    @DatabaseField
    private String carrierInfo;

    /*
    ================================================================================
    Constructors
    ================================================================================
    */
    public User() {

    }

    /**
     * Fills the fields from the login JSON; throws JSONException when a required key is missing.
     */
    public User(@NotNull JSONObject jUser) throws JSONException {
        fromJson(jUser);
    }

    /*
    ================================================================================
    Static Methods
    ================================================================================
    */
    @Nullable
    public static User getCurrentUser() {
        // A null cache triggers a database load on every call until a user is found, so the result
        // can still be null.
        if (currentUser == null) {
            loadUser();
        }

        return currentUser;
    }

    /**
     * Runs the lookup unless the stored backend id equals INT_NOT_SET; the analytics identity is
     * sent only when the query found a row, since each helper skips a null user.
     */
    public static void loadUser() {
        LogManager.d("User", "[User] getCurrentUser is null, attempting to load user from db");
        long userBackendId = AppManager.getInstance().getUserBackendId();

        if (userBackendId != INT_NOT_SET) {
            // The DAO returns the last matching row or null, and that result replaces the cache
            // even when it is null.
            currentUser = DatabaseOrmManager.getInstance().getUserDao().queryForBackendId(userBackendId);

            setCrashlyticsInfo();
            setAppseeInfo();
            mixpanelIdentifyUser();
        }
    }

    /**
     * Identifies the session in Appsee by the user's email.
     */
    private static void setAppseeInfo() {
        if (currentUser != null) {
            Appsee.setUserId(currentUser.email);
        }
    }

    private static void setCrashlyticsInfo() {
        if (currentUser != null) {
            Crashlytics.setUserEmail(currentUser.email);
            Crashlytics.setUserIdentifier(String.valueOf(currentUser.backendId));
            Crashlytics.setUserName(currentUser.getDisplayName());
        }
    }

    /**
     * Both the event identity and the people profile use the backend id as a string, so id 42
     * becomes "42".
     */
    private static void mixpanelIdentifyUser() {
        if(currentUser != null) {
            final String projectToken = Constants.MIXPANEL_TOKEN;
            final MixpanelAPI mixpanel = MixpanelAPI.getInstance(AppManager.getInstance().getApplicationContext(), projectToken);

            final String userId = String.valueOf(currentUser.getBackendId());

            mixpanel.identify(userId);
            mixpanel.getPeople().identify(userId);
        }
    }
    /*
    ================================================================================
    Public Static Methods
    ================================================================================
    */
    public static void setCurrentUser(@NotNull User user) {
        // Only logs and replaces the cache; unlike loadUser, it does not update the Crashlytics,
        // Appsee or Mixpanel identity.
        LogManager.i("User", "User backend id: " + user.getBackendId());
        LogManager.i("User", "User database id: " + user.getDbId());
        LogManager.i("User", "Setting new user: " + user.getDisplayName());
        currentUser = user;
    }

    /*
    ================================================================================
    Public Methods
    ================================================================================
    */
    public void fromJson(@NotNull JSONObject jUser) throws JSONException {
        // getString and getInt throw when their key is missing, so first name, last name, email,
        // token and id are required, while optBoolean gives false when has_claimed_player is
        // absent.
        firstName = jUser.getString(JKEY_FIRST_NAME);
        lastName = jUser.getString(JKEY_LAST_NAME);
        email = jUser.getString(JKEY_EMAIL);
        token = jUser.getString(JKEY_TOKEN);
        backendId = jUser.getInt(JKEY_BACKEND_ID);
        hasClaimedPlayer = jUser.optBoolean(JKEY_HAS_CLAIMED_PLAYER);
    }

    public void fromShowJson(@NotNull JSONObject jUser) throws JSONException {
        // isNull is true for both a missing key and a JSON null, so an absent image leaves the
        // earlier URL untouched; present values are passed through UrlHelper.getImageUrl.
        if (!jUser.isNull(JKEY_COVER_IMAGE_URL)) {
            coverImageUrl = UrlHelper.getImageUrl(jUser.getString(JKEY_COVER_IMAGE_URL));
        }

        if (!jUser.isNull(JKEY_PROFILE_IMAGE_URL)) {
            profileImageUrl = UrlHelper.getImageUrl(jUser.getString(JKEY_PROFILE_IMAGE_URL));
        }
    }

    @NotNull
    public String getDisplayName() {
        // Plain concatenation, so a missing name shows as the text "null": first name "Ann" with
        // no last name gives "Ann null".
        return firstName + " " + lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getToken() {
        return token;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public Country getCountry() {
        // While locationId is still INT_NOT_SET, LocationManager receives -1.
        return LocationManager.INSTANCE.getCountry(locationId);
    }

    public String getCarrierInfo() {
        return carrierInfo;
    }

    public void setCarrierInfo(String carrierInfo) {
        LogManager.d("User", "Carrier Info set to: " + carrierInfo);
        this.carrierInfo = carrierInfo;
    }

    public boolean hasClaimedPlayer() {
        return hasClaimedPlayer;
    }

    public void setHasClaimedPlayer(boolean hasClaimedPlayer) {
        this.hasClaimedPlayer = hasClaimedPlayer;
    }

    public String getPlayCricketUserName() {
        return playCricketUserName;
    }

    public void setPlayCricketUserName(String playCricketUserName) {
        this.playCricketUserName = playCricketUserName;
    }

    public String getPlayCricketPassword() {
        return playCricketPassword;
    }

    public void setPlayCricketPassword(String playCricketPassword) {
        this.playCricketPassword = playCricketPassword;
    }

    public long getBackendId() {
        return backendId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getClaimToken() {
        return claimToken;
    }

    public void setClaimToken(String claimToken) {
        this.claimToken = claimToken;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public int getPlayerId() {
        return playerId;
    }

    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    /**
     * The logged-in flag and backend id are committed to preferences first so that a later
     * loadUser can find this user.
     */
    public void saveAndSetAsCurrentUser() {
        AppManager.getInstance().saveUserLoggedIn(true);
        AppManager.getInstance().saveUserBackendId(backendId);

        // The row is handed to createOrUpdateEntityThreaded and the cache is then set directly, so
        // getCurrentUser returns this object from the cache rather than from the stored row.
        DatabaseOrmManager.getInstance().createOrUpdateEntityThreaded(this);
        setCurrentUser(this);
    }
}
