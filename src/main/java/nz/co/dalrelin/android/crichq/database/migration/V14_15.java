/*
 * Brings the schema from version 14 to 15 by adding two TEXT columns to the user table and one
 * INTEGER column to the match table, one ALTER TABLE statement each, then returns 15.
 */
package nz.co.dalrelin.android.crichq.database.migration;

import android.database.sqlite.SQLiteDatabase;

import org.jetbrains.annotations.NotNull;

/**
 * Adds image url columns to the user table and the sent event count to the match table.
 */
public class V14_15
{
    private static final String USER_TABLE_NAME = "user";
    private static final String MATCH_TABLE_NAME = "match";

    private static final String COVER_IMAGE_URL_COLUMN_NAME = "coverImageUrl";
    private static final String PROFILE_IMAGE_URL_COLUMN_NAME = "profileImageUrl";
    private static final String SENT_EVENT_COUNT_COLUMN_NAME = "sentEventCount";

    /**
     * String.format fills in the table and then the column, so user and coverImageUrl give ALTER
     * TABLE user ADD COLUMN coverImageUrl TEXT; SQLite leaves the new column NULL in rows already
     * stored.
     */
    private static final String ALTER_TABLE = "ALTER TABLE %s ADD COLUMN %s TEXT";
    private static final String ALTER_TABLE_INTEGER = "ALTER TABLE %s ADD COLUMN %s INTEGER";

    public static int upgrade(@NotNull SQLiteDatabase db)
    {
        String addCoverImageUrlCol = String.format(ALTER_TABLE, USER_TABLE_NAME, COVER_IMAGE_URL_COLUMN_NAME);
        db.execSQL(addCoverImageUrlCol);

        String addProfileImageUrlCol = String.format(ALTER_TABLE, USER_TABLE_NAME, PROFILE_IMAGE_URL_COLUMN_NAME);
        db.execSQL(addProfileImageUrlCol);

        String addSentEventCountCol = String.format(ALTER_TABLE_INTEGER, MATCH_TABLE_NAME, SENT_EVENT_COUNT_COLUMN_NAME);
        db.execSQL(addSentEventCountCol);

        return 15;
    }
}
