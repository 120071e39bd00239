package nz.co.dalrelin.android.crichq.database.migration;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import nz.co.dalrelin.android.crichq.engine.events.CEAuditModifyRetireEvent;

public class V10_11 {

    /**
     * Creates the table for audit modify/retire events
     *
     * @param connectionSource the database connection source
     * @param db the database to operate on
     * @throws SQLException
     */
    public static int upgrade(final ConnectionSource connectionSource, final SQLiteDatabase db) throws SQLException {

        //New table introduced in version 11
        TableUtils.createTableIfNotExists(connectionSource, CEAuditModifyRetireEvent.class);

        // Returns the version reached so the caller can chain the next step.
        return 11;
    }
}
