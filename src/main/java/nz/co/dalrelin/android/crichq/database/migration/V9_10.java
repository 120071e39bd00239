/*
 * Creates ORMLite tables for the set captain event and the match type predicate, then runs three
 * raw SQL changes in order. It adds an integer matchTypePredicateId column to match and a
 * downloadedAllPlayCricketPlayers flag to club, both defaulting to 0, and renames the penalty
 * event table. It then returns 10. An exception from any statement skips the statements after it.
 */
package nz.co.dalrelin.android.crichq.database.migration;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import nz.co.dalrelin.android.crichq.engine.events.CESetCaptainEvent;
import nz.co.dalrelin.android.crichq.matchtype.MatchTypePredicate;

import org.jetbrains.annotations.NotNull;

/**
 * - Add column for the match type predicate
 * - Add club column to indicate all the players for that club have been downloaded from Play-Cricket
 * - Fix engine penalty event table name
 */
public class V9_10 {
	private static final String ALTER_TABLE = "ALTER TABLE %s ADD COLUMN %s %s %s";
	/**
	 * SQLite renames a table with this form. It fails if the source table is missing or the target
	 * name is already taken.
	 */
	private static final String RENAME_TABLE = "ALTER TABLE %s RENAME TO %s";

	private static final String COLUMN_TYPE_INTEGER = "integer";
	private static final String DEFAULT_INT_ZERO = "DEFAULT 0";

	private static final String MATCH_TYPE_PREDICATE_COLUMN_NAME = "matchTypePredicateId";
	private static final String CLUB_TABLE_NAME = "club";
	private static final String MATCH_TABLE_NAME = "match";

	private static final String DBCOL_DOWNLOADED_ALL_PC_PLAYERS_COLUMN_NAME = "downloadedAllPlayCricketPlayers";

	/**
	 * The old name carries an extra "t". The new name matches the lowercased EnginePenaltyEvent
	 * table name that V5_6 prints.
	 */
	private static final String OLD_ENGINE_PENALTY_EVENT_TABLE_NAME = "enginepenaltytevent";
	private static final String NEW_ENGINE_PENALTY_EVENT_TABLE_NAME = "enginepenaltyevent";

	public static int upgrade(ConnectionSource connectionSource, @NotNull SQLiteDatabase db) throws SQLException {
		TableUtils.createTableIfNotExists(connectionSource, CESetCaptainEvent.class);
		TableUtils.createTableIfNotExists(connectionSource, MatchTypePredicate.class);

		// Match type predicate
		String alterTable = String.format(ALTER_TABLE, MATCH_TABLE_NAME, MATCH_TYPE_PREDICATE_COLUMN_NAME, COLUMN_TYPE_INTEGER, DEFAULT_INT_ZERO);
		db.execSQL(alterTable);

		// Downloaded players for club
		alterTable = String.format(ALTER_TABLE, CLUB_TABLE_NAME, DBCOL_DOWNLOADED_ALL_PC_PLAYERS_COLUMN_NAME, COLUMN_TYPE_INTEGER, DEFAULT_INT_ZERO);
		db.execSQL(alterTable);

		// Rename penalty event table
		alterTable = String.format(RENAME_TABLE, OLD_ENGINE_PENALTY_EVENT_TABLE_NAME, NEW_ENGINE_PENALTY_EVENT_TABLE_NAME);
		// Runs last, after both columns are added, so a failed rename leaves those columns in
		// place but never returns 10.
		db.execSQL(alterTable);

		return 10;
	}
}
