package nz.co.dalrelin.android.crichq.database.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

/**
 * Add fielder engine id to the wicket fielder table
 */
public class V18_19 {

    /**
     * Depends on V15_V16 having renamed enginefielder to cewicketfielder.
     */
    public static int upgrade(@NotNull SQLiteDatabase db) throws SQLException {
        // Add Fielder FK to WicketFielder table
        MigrationUtils.addColumn(db, "cewicketfielder", "fielderEngineId");
        return 19;
    }
}
