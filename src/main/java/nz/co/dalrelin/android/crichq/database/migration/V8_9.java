/*
 * Creates ORMLite tables for note removal, users and permission masks, then adds an integer
 * ownerId column with default 0 to seven tables through raw SQL. Afterwards it adds matchTypeId to
 * the match table only when ORMLite's metadata for Match lacks that column, and returns 9. The
 * steps run in order, and an exception at any point skips the rest.
 */
package nz.co.dalrelin.android.crichq.database.migration;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableInfo;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import nz.co.dalrelin.android.crichq.account.User;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.engine.events.notes.CERemoveNoteEvent;
import nz.co.dalrelin.android.crichq.match.model.Match;
import nz.co.dalrelin.android.crichq.match.model.MatchDao;
import nz.co.dalrelin.android.crichq.permisson.PermissionMask;

import org.jetbrains.annotations.NotNull;

/**
 * Install User table and PermissionMask table
 */
public class V8_9 {
	/**
	 * Filled as table, column, type, default. For example, "ALTER TABLE club ADD COLUMN ownerId
	 * integer DEFAULT 0".
	 */
	private static final String ALTER_TABLE = "ALTER TABLE %s ADD COLUMN %s %s %s";

	private static final String OWNER_ID_COLUMN_NAME = "ownerId";
	private static final String MATCH_TYPE_COLUMN_NAME = "matchTypeId";
	private static final String MATCH_TABLE_NAME = "match";

	private static final String[] TABLE_NAMES = {
			"club",
			"ground",
			"match",
			"matchtype",
			"official",
			"player",
			"team"
	};

	private static final String COLUMN_TYPE_INTEGER = "integer";
	private static final String DEFAULT_INT_ZERO = "DEFAULT 0";

	public static int upgrade(ConnectionSource connectionSource, @NotNull SQLiteDatabase db) throws SQLException {
		TableUtils.createTableIfNotExists(connectionSource, CERemoveNoteEvent.class);

		TableUtils.createTableIfNotExists(connectionSource, User.class);
		TableUtils.createTableIfNotExists(connectionSource, PermissionMask.class);

		// The tables are altered one at a time. If one already has ownerId, execSQL throws, and
		// the remaining tables and the matchTypeId step are skipped.
		for (String tableName : TABLE_NAMES) {
			String alterTable = String.format(ALTER_TABLE, tableName, OWNER_ID_COLUMN_NAME, COLUMN_TYPE_INTEGER, DEFAULT_INT_ZERO);
			db.execSQL(alterTable);
		}

		DatabaseOrmManager databaseOrmManager = DatabaseOrmManager.getInstance();
		MatchDao matchDao = databaseOrmManager.getMatchDao();
		// The TableInfo is built from the Match class and its DAO, so hasColumnName answers from
		// ORMLite's field configuration for Match.
		TableInfo<Match, Long> tableInfo= new TableInfo<>(connectionSource, matchDao, Match.class);
		// Guards the ALTER so that the match table gains matchTypeId only when that metadata does
		// not already list it.
		if (!tableInfo.hasColumnName(MATCH_TYPE_COLUMN_NAME)) {
			String addMatchTypeToMatchTable = String.format(ALTER_TABLE, MATCH_TABLE_NAME, MATCH_TYPE_COLUMN_NAME, COLUMN_TYPE_INTEGER, DEFAULT_INT_ZERO);
			db.execSQL(addMatchTypeToMatchTable);
		}

		return 9;
	}

}
