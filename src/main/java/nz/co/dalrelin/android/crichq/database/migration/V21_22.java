/*
 * Adds an isPostAction column to the umpire review event table that V20_21 creates, then returns
 * 22. SQLite matches table names without regard to case, so the mixed-case constant still finds
 * the table.
 */
package nz.co.dalrelin.android.crichq.database.migration;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;

import org.jetbrains.annotations.NotNull;

public class V21_22 {
    public static final String TABLE_UMPIRE_REVIEW_EVENT = "CEUmpireReviewEvent";
    public static final String COLUMN_IS_POST_ACTION = "isPostAction";

    public static int upgrade(ConnectionSource connectionSource, @NotNull SQLiteDatabase database) {
        // Add post action flag to Umpire Review Event
        MigrationUtils.addColumn(database, TABLE_UMPIRE_REVIEW_EVENT, COLUMN_IS_POST_ACTION);
        return 22;
    }
}
