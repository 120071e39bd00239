package nz.co.dalrelin.android.crichq.database.migration;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import nz.co.dalrelin.android.crichq.account.User;

import org.jetbrains.annotations.NotNull;

public class V12_13 {

    /**
     * The following are changes made by this upgrade:
     * - Add support for associating accounts with players
     * - Add support for match results for individual match teams
     * - Remove duplicate ACLs
     *
     * @param connectionSource the database connection source
     * @param db the database to operate on
     * @throws SQLException
     */

    private static final String USER_PLAYER_ID_COLUMN_NAME = "playerId";
    private static final String USER_TABLE_NAME = "user";
    /**
     * Existing rows get 0 for the new integer columns.
     */
    private static final String ALTER_TABLE = "ALTER TABLE %s ADD COLUMN %s integer DEFAULT 0";
    private static final String MATCH_TABLE_NAME = "match";
    private static final String AWAY_TEAM_MATCH_RESULT_ID_COLUMN_NAME = "awayTeamMatchResultId";
    private static final String ACCESS_CONTROL_LIST_TABLE_NAME = "accesscontrollist";
    private static final String ACCESS_CONTROL_LIST_ENTITY_ID_COLUMN_NAME = "entityDbId";
    private static final String ACCESS_CONTROL_LIST_ENTITY_TYPE_COLUMN_NAME = "syncableEntityType";
    private static final String DELETE_DUPLICATES = "DELETE FROM %s WHERE rowid NOT IN (SELECT min(rowid) FROM %s GROUP BY %s)";
    private static final String GROUP_BY = "entityDbId,syncableEntityType";

    public static int upgrade(final ConnectionSource connectionSource, @NotNull final SQLiteDatabase db) throws SQLException {

        //Update existing tables
        TableUtils.createTableIfNotExists(connectionSource, User.class);

        String alterTable = String.format(ALTER_TABLE, USER_TABLE_NAME, USER_PLAYER_ID_COLUMN_NAME);
        db.execSQL(alterTable);

        alterTable = String.format(ALTER_TABLE, MATCH_TABLE_NAME, AWAY_TEAM_MATCH_RESULT_ID_COLUMN_NAME);
        db.execSQL(alterTable);

        // Keeps only the lowest rowid for each (entityDbId, syncableEntityType) pair, e.g. three
        // rows for one entity leave just the earliest.
        alterTable = String.format(DELETE_DUPLICATES, ACCESS_CONTROL_LIST_TABLE_NAME, ACCESS_CONTROL_LIST_TABLE_NAME, GROUP_BY);
        db.execSQL(alterTable);

        return 13;
    }
}
