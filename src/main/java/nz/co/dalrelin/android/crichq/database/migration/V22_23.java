/*
 * Adds a batting-hand column to each of two player event tables and returns 23. The set-player
 * table got its ce name in V15_V16, and the update-player table is created in V20_21. SQLite
 * ignores case in table names, so the mixed-case constants match. The column is
 * isBattingRightHanded on one table and battingHand on the other.
 */
package nz.co.dalrelin.android.crichq.database.migration;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;

import org.jetbrains.annotations.NotNull;

public class V22_23 {
    public static final String TABLE_SET_PLAYER_EVENT = "CESetPlayerEvent";
    public static final String COLUMN_PLAYER_IS_BATTING_RIGHT_HANDED = "isBattingRightHanded";

    public static final String TABLE_UPDATE_PLAYER_EVENT = "CEUpdatePlayerEvent";
    public static final String COLUMN_PLAYER_BATTING_HAND = "battingHand";

    public static int upgrade(ConnectionSource connectionSource, @NotNull SQLiteDatabase database) {
        // Add batting hand columns to the player events
        MigrationUtils.addColumn(database, TABLE_SET_PLAYER_EVENT, COLUMN_PLAYER_IS_BATTING_RIGHT_HANDED );
        MigrationUtils.addColumn(database, TABLE_UPDATE_PLAYER_EVENT, COLUMN_PLAYER_BATTING_HAND );
        return 23;
    }
}
