/*
 * Rewrites two retired-batsman event type names in the event table, then returns 3; a row holding
 * RETIRE_BATSMAN becomes RETIRE_BATSMAN_OUT.
 */
package nz.co.dalrelin.android.crichq.database.migration;

import android.database.sqlite.SQLiteDatabase;

import org.jetbrains.annotations.NotNull;

/**
 * Renamed various retire events
 */
public final class V2_3 {
    public static int upgrade(@NotNull SQLiteDatabase db) {
        // The bind arguments fill the placeholders in order: first the new name, then the old name
        // matched by WHERE.
        db.execSQL("UPDATE event SET eventType = ? where eventType = ?", new String[]{"RETIRE_BATSMAN_OUT", "RETIRE_BATSMAN"});
        db.execSQL("UPDATE event SET eventType = ? where eventType = ?", new String[]{"RETIRE_BATSMAN_NOT_OUT_HURT", "RETIRE_BATSMAN_HURT"});
        return 3;
    }
}
