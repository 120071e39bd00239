/*
 * Adds an integer predefinedMatchType column defaulting to 0 to the engine set match type event
 * table and returns 8 as the new schema version.
 */
package nz.co.dalrelin.android.crichq.database.migration;

import android.database.sqlite.SQLiteDatabase;

import org.jetbrains.annotations.NotNull;

/**
 *  Add a predefined match type column into the engine set match type event table
 */
public class V7_8 {
	private static final String ALTER_TABLE = "ALTER TABLE %s ADD COLUMN %s %s %s";

	private static final String ENGINE_SET_MATCH_TYPE_EVENT_TABLE_NAME = "enginesetmatchtypeevent";

	private static final String PREDEFINED_MATCH_TYPE_COLUMN_NAME = "predefinedMatchType";

	private static final String COLUMN_TYPE_INTEGER = "integer";
	private static final String DEFAULT_INT_ZERO = "DEFAULT 0";

	public static int upgrade(@NotNull SQLiteDatabase db) {
		// Produces "ALTER TABLE enginesetmatchtypeevent ADD COLUMN predefinedMatchType integer
		// DEFAULT 0". Existing rows then read 0, and running it a second time makes SQLite reject
		// the duplicate column.
		String alterTable = String.format(ALTER_TABLE, ENGINE_SET_MATCH_TYPE_EVENT_TABLE_NAME, PREDEFINED_MATCH_TYPE_COLUMN_NAME, COLUMN_TYPE_INTEGER, DEFAULT_INT_ZERO);
		db.execSQL(alterTable);
		return 8;
	}
}
