/*
 * Renames the set-bowler event table to cenewbowlerevent, then adds the INTEGER columns
 * battingTeamEngineId and bowlingTeamEngineId to the start-innings event table, and returns 17.
 * Both tables carry the ce names given by V15_V16, so that migration must already have run; rows
 * already stored get NULL in the new columns.
 */
package nz.co.dalrelin.android.crichq.database.migration;

import android.database.sqlite.SQLiteDatabase;

import org.jetbrains.annotations.NotNull;

/**
 * Rename Set Bowler Event to New Bowler Event and add team engine ids to Start Innings Event
 */
public class V16_17 {
    private static final String OLD_TABLE_NAME = "cesetbowlerevent";
    private static final String NEW_TABLE_NAME = "cenewbowlerevent";
    private static final String START_INNINGS_EVENT_TABLE = "cestartinningsevent";

    private static final String ALTER_TABLE_INTEGER = "ALTER TABLE %s ADD COLUMN %s INTEGER";

    private static final String BOWLING_TEAM_ENGINE_ID_COL = "bowlingTeamEngineId";
    private static final String BATTING_TEAM_ENGINE_ID_COL = "battingTeamEngineId";

    public static int upgrade(@NotNull SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + OLD_TABLE_NAME + " RENAME TO " + NEW_TABLE_NAME);
        String addBattingTeamEngineIdCol = String.format(ALTER_TABLE_INTEGER, START_INNINGS_EVENT_TABLE, BATTING_TEAM_ENGINE_ID_COL);
        db.execSQL(addBattingTeamEngineIdCol);

        String addBowlingTeamEngineIdCol = String.format(ALTER_TABLE_INTEGER, START_INNINGS_EVENT_TABLE, BOWLING_TEAM_ENGINE_ID_COL);
        db.execSQL(addBowlingTeamEngineIdCol);
        return 17;
    }
}
