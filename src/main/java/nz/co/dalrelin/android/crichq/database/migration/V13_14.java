/*
 * Upgrade step from schema version 13 to 14 that issues plain ALTER TABLE ADD COLUMN statements
 * through SQLite. Each of seven tables gains modifiedDate and serverModifiedDate text columns
 * defaulting to the 1970 epoch timestamp, plus an imageUrl column. Then matchplayer gains unsure
 * and match gains unsureCount, and the method returns 14.
 */
package nz.co.dalrelin.android.crichq.database.migration;

import android.database.sqlite.SQLiteDatabase;

import org.jetbrains.annotations.NotNull;

public class V13_14 {

    /**
     * The following are changes made by this upgrade:
     * - Add modifiedDate, serverModifiedDate and imageUrl columns
     * - Add unsure column to matchplayer and unsureCount column to match
     *
     * @param db the database to operate on
     */

    private static final String ALTER_TABLE = "ALTER TABLE %s ADD COLUMN %s TEXT";
    private static final String ALTER_TABLE_INTEGER = "ALTER TABLE %s ADD COLUMN %s INTEGER";
    private static final String ALTER_TABLE_BOOLEAN = "ALTER TABLE %s ADD COLUMN %s BOOLEAN";
    private static final String MODIFIED_DATE_COLUMN_NAME = "modifiedDate";
    private static final String SERVER_MODIFIED_DATE_COLUMN_NAME = "serverModifiedDate";
    private static final String IMAGE_URL_COLUMN_NAME = "imageUrl";
    private static final String MATCH_PLAYER_TABLE_NAME = "matchplayer";
    private static final String UNSURE_COLUMN_NAME = "unsure";
    private static final String UNSURE_COUNT_COLUMN_NAME = "unsureCount";
    private static final String MATCH_TABLE_NAME = "match";
    /**
     * Appended after the TEXT type, giving for example ALTER TABLE club ADD COLUMN modifiedDate
     * TEXT followed by this default, so existing rows take the epoch string instead of NULL.
     */
    private static final String DEFAULT_DATE = " DEFAULT \"1970-01-01 00:00:00.000000\"";

    private static final String[] TABLE_NAMES = new String[]{"club",
            "ground",
            "match",
            "matchtype",
            "official",
            "player",
            "team"};



    public static int upgrade(@NotNull final SQLiteDatabase db) {
        // Seven tables times three columns gives 21 statements, plus two after the loop for 23 in
        // all.
        for (String tableName : TABLE_NAMES){
            String alterTable = String.format(ALTER_TABLE, tableName, MODIFIED_DATE_COLUMN_NAME) + DEFAULT_DATE;
            db.execSQL(alterTable);

            alterTable = String.format(ALTER_TABLE, tableName, SERVER_MODIFIED_DATE_COLUMN_NAME) + DEFAULT_DATE;
            db.execSQL(alterTable);

            alterTable = String.format(ALTER_TABLE, tableName, IMAGE_URL_COLUMN_NAME);
            db.execSQL(alterTable);
        }

        // No default is given, so existing matchplayer rows hold NULL for unsure and match rows
        // hold NULL for unsureCount.
        String alterTable = String.format(ALTER_TABLE_BOOLEAN, MATCH_PLAYER_TABLE_NAME, UNSURE_COLUMN_NAME);
        db.execSQL(alterTable);

        alterTable = String.format(ALTER_TABLE_INTEGER, MATCH_TABLE_NAME, UNSURE_COUNT_COLUMN_NAME);
        db.execSQL(alterTable);

        return 14;
    }
}
