/*
 * Holds the app-wide state for the Android application object: a single instance, registered in
 * the constructor, that the rest of the code reaches through getInstance. onCreate starts crash
 * reporting, opens the default shared preferences with one editor kept for the life of the app,
 * asks for the user from the backend when the stored logged-in flag is set, and then loads the
 * cached User. Typed getters and savers wrap each preference key, and each one takes the class
 * lock so reads and put-then-commit pairs on the shared editor do not interleave. The current
 * match and audit action are kept in memory only, and an analytics tracker is built on first use.
 */
package nz.co.dalrelin.android.crichq.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverAction;
import nz.co.dalrelin.android.crichq.fixture.MatchLevel;
import nz.co.dalrelin.android.crichq.location.LocationHelper;
import nz.co.dalrelin.android.crichq.match.model.Match;
import nz.co.dalrelin.android.crichq.networking.request.json.user.UserRequestHelper;
import nz.co.dalrelin.android.crichq.util.Constants;
import nz.co.dalrelin.android.crichq.util.LocationManager;
import nz.co.dalrelin.android.crichq.util.LogManager;
import nz.co.dalrelin.android.crichq.util.helpers.ThreadHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppManager extends MultiDexApplication {

    /**
     * Set once by the constructor; getInstance throws until the platform has created the
     * application object.
     */
    private static AppManager INSTANCE;

    /**
     * One editor shared by every save method; each save puts a value and commits it inside the
     * class lock, so one save's change is not committed together with another's.
     */
    private SharedPreferences.Editor preferencesEditor;
    /**
     * Assigned in onCreate, so any getter or saver called before onCreate has run finds it null.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Keys written literally here; the user-facing settings read their keys from string resources
     * instead.
     */
    private static final String PREFS_LIVE_ON_KEY = "LIVE_ON";
    private static final String PREFS_LOGGED_IN_KEY = "loggedIn";
    private static final String PREFS_BACKEND_ID = "backendId";
    private static final String PREFS_LOCATION_VERSION = "locationVersion";
    private static final String PREFS_FINISH_LANDING_ACTIVITY = "PREFS_FINISH_LANDING_ACTIVITY";
    private static final String PREFS_GCM_REGISTRATION_ID = "PREFS_GCM_REGISTRATION_ID";
    private static final String PREFS_CURRENT_BUILD_VERSION = "PREFS_CURRENT_BUILD_VERSION";
    private static final String PREFS_MC_FILTER_MATCH_LEVEL = "PREFS_MC_FILTER_MATCH_LEVEL";
    private static final String PREFS_MC_FILTER_LOCATION_ID = "PREFS_MC_FILTER_LOCATION_ID";

    /**
     * Kept only in memory and never written to preferences or the database, so it is empty again
     * after the process restarts.
     */
    private CEOverAction currentAuditAction;
    private Match currentMatch;

    private Tracker tracker;

    /**
     * Throws if a second instance is constructed, so only the object the platform creates for the
     * application is ever registered.
     */
    public AppManager() {
        synchronized (AppManager.class) {
            if (INSTANCE != null) {
                throw new IllegalStateException("AppManager instance has already been created. Use the method 'getInstance' instead.");
            }

            INSTANCE = this;
        }
    }

    /**
     * Fails fast instead of returning null when called before the constructor has run.
     */
    @NotNull
    public static AppManager getInstance() {
        synchronized (AppManager.class) {
            if (INSTANCE == null) {
                throw new IllegalStateException("'getInstance' called before AppManager has finished setup.");
            }
            return INSTANCE;
        }
    }

    /**
     * Starts with the ThreadHelper main-thread check and does nothing without a current user;
     * otherwise it maps the found address to a location id through LocationManager and writes the
     * user back through the user DAO with that id.
     */
    public void setUserLocationId() {
        ThreadHelper.crashIfNotMainThread();
        final User user = User.getCurrentUser();

        if (user == null) {
            return;
        }

        final Address address = LocationHelper.findAddress();
        final int locationId = LocationManager.INSTANCE.matchAddress(address);
        LogManager.i(AppManager.class, "LOCATION ID: " + locationId);
        user.setLocationId(locationId);
        // createOrUpdate stores the change so the id is still there when User is loaded again from
        // the database.
        DatabaseOrmManager.getInstance().getUserDao().createOrUpdate(user);
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public void onCreate() {
        // Order matters here: preferences must exist before isUserLoggedIn reads them, and
        // User.loadUser reads the stored backend id through getInstance, so it runs last.
        synchronized (AppManager.class) {
            super.onCreate();

            // Crash reporting is set up before anything else so failures later in startup are
            // reported.
            initialize();

            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // The editor is created once here and reused by all the save methods.
            preferencesEditor = sharedPreferences.edit();

            if (isUserLoggedIn()) {
                UserRequestHelper.requestUser();
            }

            User.loadUser();
        }
    }

    private void initialize() {
        ThreadHelper.crashIfNotMainThread();
        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
    }

    /**
     * Built on the first call with advertising-id collection turned on, then returned unchanged on
     * every later call.
     */
    public Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(Constants.ANALYTICS_APP_KEY);
            tracker.enableAdvertisingIdCollection(true);
        }

        return tracker;
    }

    /**
     * Reads the version name of this app's own package; NameNotFoundException is wrapped in an
     * unchecked exception, so callers need no try block.
     */
    public String getAppVersion() {
        try {
            Context context = getApplicationContext();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Same lookup as getAppVersion but returns the integer version code.
     */
    public int getBuildVersion() {
        try {
            Context context = getApplicationContext();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Returns Integer.MIN_VALUE when no backend id has been saved yet.
     */
    public long getUserBackendId() {
        synchronized (AppManager.class) {
            return sharedPreferences.getLong(PREFS_BACKEND_ID, Integer.MIN_VALUE);
        }
    }

    /**
     * Defaults to true when never saved, unlike most flags here, which default to false.
     */
    public boolean isLiveOn() {
        synchronized (AppManager.class) {
            return sharedPreferences.getBoolean(PREFS_LIVE_ON_KEY, true);
        }
    }

    public boolean isUserLoggedIn() {
        synchronized (AppManager.class) {
            return sharedPreferences.getBoolean(PREFS_LOGGED_IN_KEY, false);
        }
    }

    /**
     * Keys for these user-facing settings come from string resources, so the resource read here
     * and the one written by the matching save method must stay the same.
     */
    public boolean isVibrateOnEndOverOn() {
        synchronized (AppManager.class) {
            return sharedPreferences.getBoolean(getString(R.string.key_vibrate_end_over_preference), false);
        }
    }

    public boolean isInvertRunsAndWicketsOn() {
        synchronized (AppManager.class) {
            return sharedPreferences.getBoolean(getString(R.string.key_invert_runs_wickets_preference), false);
        }
    }

    public boolean isPlayCricketOn() {
        synchronized (AppManager.class) {
            return sharedPreferences.getBoolean(getString(R.string.key_play_cricket_preference), false);
        }
    }

    public boolean isWagonWheelDotBallOn() {
        synchronized (AppManager.class) {
            return sharedPreferences.getBoolean(getString(R.string.key_wagon_wheel_dot_ball_input), false);
        }
    }

    public boolean isWagonWheelOn() {
        synchronized (AppManager.class) {
            return sharedPreferences.getBoolean(getString(R.string.key_wagon_wheel_input_preference), false);
        }
    }

    public boolean isPitchMapOn() {
        synchronized (AppManager.class) {
            return sharedPreferences.getBoolean(getString(R.string.key_pitch_map_input), false);
        }
    }

    public boolean isFinishLandingActivity() {
        synchronized (AppManager.class) {
            return sharedPreferences.getBoolean(PREFS_FINISH_LANDING_ACTIVITY, false);
        }
    }

    /**
     * Integer.MIN_VALUE means no location version has been saved.
     */
    public int getLocationVersion() {
        synchronized (AppManager.class) {
            return sharedPreferences.getInt(PREFS_LOCATION_VERSION, Integer.MIN_VALUE);
        }
    }

    /**
     * An empty string means no registration id is stored.
     */
    public String getGcmRegistrationId() {
        synchronized (AppManager.class) {
            return sharedPreferences.getString(PREFS_GCM_REGISTRATION_ID, "");
        }
    }

    /**
     * Integer.MIN_VALUE until saveCurrentBuildVersion is first called; getBuildVersion asks the
     * package manager instead of preferences.
     */
    public int getCurrentBuildVersion() {
        synchronized (AppManager.class) {
            return sharedPreferences.getInt(PREFS_CURRENT_BUILD_VERSION, Integer.MIN_VALUE);
        }
    }

    /**
     * Defaults to true, so notifications count as on until the user turns them off.
     */
    public boolean isPushNotificationsOn() {
        synchronized (AppManager.class) {
            return sharedPreferences.getBoolean(getString(R.string.key_push_notifications_preference), true);
        }
    }

    /**
     * Stored as the enum ordinal, defaulting to OFFICIAL; reordering or removing MatchLevel
     * constants changes which level a saved number maps to, and a saved ordinal past the end of
     * values() throws.
     */
    public MatchLevel getMcFilterMatchLevel() {
        synchronized (AppManager.class) {
            int matchLevelOrdinal = sharedPreferences.getInt(PREFS_MC_FILTER_MATCH_LEVEL, MatchLevel.OFFICIAL.ordinal());
            return MatchLevel.values()[matchLevelOrdinal];
        }
    }

    @Nullable
    public Integer getMcFilterLocationId() {
        synchronized (AppManager.class) {
            // Integer.MIN_VALUE marks no filter and becomes null; a saved id of 7 comes back as 7,
            // while saving Integer.MIN_VALUE itself reads back as null.
            final int locationId = sharedPreferences.getInt(PREFS_MC_FILTER_LOCATION_ID, Integer.MIN_VALUE);
            return locationId == Integer.MIN_VALUE ? null : locationId;
        }
    }

    /**
     * commit writes synchronously; this method, saveUserLoggedIn and saveLocationVersion discard
     * its success flag, while the other savers return it.
     */
    public void saveUserBackendId(long userBackendId) {
        synchronized (AppManager.class) {
            preferencesEditor.putLong(PREFS_BACKEND_ID, userBackendId);
            preferencesEditor.commit();
        }
    }

    public void saveUserLoggedIn(boolean userLoggedIn) {
        synchronized (AppManager.class) {
            preferencesEditor.putBoolean(PREFS_LOGGED_IN_KEY, userLoggedIn);
            preferencesEditor.commit();
        }
    }

    /**
     * Returns the result of commit: true when the new value was written to storage.
     */
    public boolean saveWagonWheelDotBallOn(boolean wagonWheelDotBallOn) {
        synchronized (AppManager.class) {
            preferencesEditor.putBoolean(getString(R.string.key_wagon_wheel_dot_ball_input), wagonWheelDotBallOn);
            return preferencesEditor.commit();
        }
    }

    public boolean saveLiveStatus(boolean isLiveOn) {
        synchronized (AppManager.class) {
            preferencesEditor.putBoolean(PREFS_LIVE_ON_KEY, isLiveOn);
            return preferencesEditor.commit();
        }
    }

    public boolean saveWagonWheelOn(boolean wagonWheelOn) {
        synchronized (AppManager.class) {
            preferencesEditor.putBoolean(getString(R.string.key_wagon_wheel_input_preference), wagonWheelOn);
            return preferencesEditor.commit();
        }
    }

    public boolean savePitchMapOn(boolean pitchMapOn) {
        synchronized (AppManager.class) {
            preferencesEditor.putBoolean(getString(R.string.key_pitch_map_input), pitchMapOn);
            return preferencesEditor.commit();
        }
    }

    public boolean savePlayCricketOn(boolean playCricketOn) {
        synchronized (AppManager.class) {
            preferencesEditor.putBoolean(getString(R.string.key_play_cricket_preference), playCricketOn);
            return preferencesEditor.commit();
        }
    }

    public void saveLocationVersion(int locationVersion) {
        synchronized (AppManager.class) {
            preferencesEditor.putInt(PREFS_LOCATION_VERSION, locationVersion);
            preferencesEditor.commit();
        }
    }

    public boolean saveFinishLandingActivity(boolean finishLandingActivity) {
        synchronized (AppManager.class) {
            preferencesEditor.putBoolean(PREFS_FINISH_LANDING_ACTIVITY, finishLandingActivity);
            return preferencesEditor.commit();
        }
    }

    public boolean saveGcmRegistrationId(String regId) {
        synchronized (AppManager.class) {
            preferencesEditor.putString(PREFS_GCM_REGISTRATION_ID, regId);
            return preferencesEditor.commit();
        }
    }

    public boolean saveCurrentBuildVersion(int buildVersion) {
        synchronized (AppManager.class) {
            preferencesEditor.putInt(PREFS_CURRENT_BUILD_VERSION, buildVersion);
            return preferencesEditor.commit();
        }
    }

    /**
     * Saves the ordinal that getMcFilterMatchLevel uses to index values().
     */
    public boolean saveMcFilterMatchLevel(MatchLevel matchLevel) {
        synchronized (AppManager.class) {
            preferencesEditor.putInt(PREFS_MC_FILTER_MATCH_LEVEL, matchLevel.ordinal());
            return preferencesEditor.commit();
        }
    }

    /**
     * Any int is stored, but Integer.MIN_VALUE is read back as null by getMcFilterLocationId.
     */
    public boolean saveMcFilterLocationId(int locationId) {
        synchronized (AppManager.class) {
            preferencesEditor.putInt(PREFS_MC_FILTER_LOCATION_ID, locationId);
            return preferencesEditor.commit();
        }
    }

    /**
     * Neither locks nor persists; the value is visible only within this process.
     */
    public void setCurrentAuditAction(CEOverAction auditAction) {
        currentAuditAction = auditAction;
    }

    public CEOverAction getCurrentAuditAction() {
        return currentAuditAction;
    }

    public Match getCurrentMatch() {
        return currentMatch;
    }

    public void setCurrentMatch(Match currentMatch) {
        this.currentMatch = currentMatch;
    }
}
