/*
 * Moves the schema to version 20. ORMLite creates four high-performance event tables and a
 * permission mask table, and the accesscontrollist and privilege tables are dropped. Before the
 * drops, false and an empty registration id are saved through AppManager. The method then returns
 * 20.
 */
package nz.co.dalrelin.android.crichq.database.migration;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CEBounceLevelEvent;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CEFieldAggressionEvent;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CEOutfieldSpeedEvent;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CETurnLevelEvent;
import nz.co.dalrelin.android.crichq.permisson.PermissionMask;

import org.jetbrains.annotations.NotNull;

public class V19_20 {

    public static int upgrade(ConnectionSource connectionSource, @NotNull SQLiteDatabase db) throws SQLException {
        // Create new High Performance Engine tables
        TableUtils.createTableIfNotExists(connectionSource, CEOutfieldSpeedEvent.class);
        TableUtils.createTableIfNotExists(connectionSource, CEBounceLevelEvent.class);
        TableUtils.createTableIfNotExists(connectionSource, CETurnLevelEvent.class);
        TableUtils.createTableIfNotExists(connectionSource, CEFieldAggressionEvent.class);

        // Logout and require user to log back in
        AppManager.getInstance().saveUserLoggedIn(false);
        AppManager.getInstance().saveGcmRegistrationId("");

        // Drop deprecated tables.
        db.execSQL("DROP TABLE accesscontrollist");
        // This DROP and the one above have no IF EXISTS, so both tables must exist or the
        // statement throws. The createTableIfNotExists calls, by contrast, skip tables that are
        // already present.
        db.execSQL("DROP TABLE privilege");

        // Add replacement permission mask table
        TableUtils.createTableIfNotExists(connectionSource, PermissionMask.class);
        return 20;
    }
}
