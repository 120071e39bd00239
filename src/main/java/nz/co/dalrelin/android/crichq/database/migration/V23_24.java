/*
 * Drops the notes column from the matchplayer table, adds eventsJson, locked and transferCode
 * columns to the match table, and returns 24.
 */
package nz.co.dalrelin.android.crichq.database.migration;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

public class V23_24 {
    private static final String TABLE_MATCH = "match";
    private static final String TABLE_MATCH_PLAYER = "matchplayer";

    private static final String COLUMN_NOTES = "notes";
    private static final String COLUMN_EVENTS_JSON = "eventsJson";
    private static final String COLUMN_LOCKED = "locked";
    private static final String COLUMN_TRANSFER_CODE = "transferCode";

    public static int upgrade(ConnectionSource connectionSource, @NotNull SQLiteDatabase database) throws SQLException {
        // Drop the notes column from matchplayer and add the new columns to match
        MigrationUtils.dropColumns(database, TABLE_MATCH_PLAYER, new String[] {COLUMN_NOTES});
        // These three match columns use the three-argument addColumn, so no type or default is
        // passed, as with nextBallFreeHit in V20_21.
        MigrationUtils.addColumn(database, TABLE_MATCH, COLUMN_EVENTS_JSON);
        MigrationUtils.addColumn(database, TABLE_MATCH, COLUMN_LOCKED);
        MigrationUtils.addColumn(database, TABLE_MATCH, COLUMN_TRANSFER_CODE);
        return 24;
    }
}
