/*
 * Thin logging layer over ORMLite's OpenHelperManager: getHelper and releaseHelper pass straight
 * through, and activityName serves only as log tag and message when
 * Constants.DEBUG_SHOW_DBHELPER_STATUS is on.
 */
package nz.co.dalrelin.android.crichq.database;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import nz.co.dalrelin.android.crichq.util.Constants;
import nz.co.dalrelin.android.crichq.util.LogManager;

public class OrmHelperManager extends OpenHelperManager {

    static public <T extends OrmLiteSqliteOpenHelper> T getHelper(String activityName, Context context, Class<T> openHelperClass) {
        if (Constants.DEBUG_SHOW_DBHELPER_STATUS) {
            LogManager.d(activityName, String.format("[ OrmHelperManager OPEN] %s", activityName));
        }

        return OpenHelperManager.getHelper(context, openHelperClass);
    }

    static public void releaseHelper(String activityName) {
        if (Constants.DEBUG_SHOW_DBHELPER_STATUS) {
            LogManager.d(activityName, String.format("[ OrmHelperManager CLOSE] %s", activityName));
        }

        // OpenHelperManager counts uses, so every getHelper call needs one matching release here.
        OpenHelperManager.releaseHelper();
    }

}
