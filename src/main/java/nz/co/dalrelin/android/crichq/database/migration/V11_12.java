/*
 * Upgrade step from schema version 11 to 12, run through both ORMLite and the raw SQLite handle.
 * It first creates four event tables and the user table through TableUtils. It then adds columns
 * to match, matchPlayer, matchTeam and the engine set-team and set-player event tables with
 * unconditional ALTER statements, and fills matchType backend ids for three predefined types.
 * Finally it adds three user columns only where ORMLite's User table info lacks them, and returns
 * 12, the version reached.
 */
package nz.co.dalrelin.android.crichq.database.migration;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableInfo;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import nz.co.dalrelin.android.crichq.account.User;
import nz.co.dalrelin.android.crichq.account.UserDao;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.engine.events.notes.CEAddPauseNoteEvent;
import nz.co.dalrelin.android.crichq.engine.events.notes.CEResumeMatchEvent;
import nz.co.dalrelin.android.crichq.match.actions.powerplay.CEAddPowerPlayEvent;
import nz.co.dalrelin.android.crichq.match.actions.powerplay.CERemovePowerPlayEvent;

import org.jetbrains.annotations.NotNull;

public class V11_12 {

    /**
     * The following are changes made by this upgrade:
     * - Add support for resuming matches, adding/removing powerplays, adding pause notes
     * - Add support for user authentication
     * - Add support for live scoring (new column in match table)
     * - Add support for matchPlayer notes (new column in matchPlayer table)
     * - Add support for team keeper querying (new column in match team table)
     * - Add support for sortable match players (new column in matchPlayer table)
     *
     * @param connectionSource the database connection source
     * @param db the database to operate on
     * @throws SQLException
     */

    private static final String MATCH_IS_LIVE_SCORING_ENABLED_COLUMN_NAME = "isLiveScoringEnabled";
    private static final String MATCH_TABLE_NAME = "match";
    private static final String MATCH_PLAYER_NOTES_COLUMN_NAME = "notes";
    private static final String MATCH_PLAYER_TABLE_NAME = "matchPlayer";
    private static final String MATCH_TEAM_TABLE_NAME = "matchTeam";
    private static final String MATCH_TEAM_KEEPER_COLUMN_NAME = "keeper";
    private static final String MATCH_PLAYER_ORDER_COLUMN_NAME = "battingOrder";
    private static final String ENGINE_SET_TEAM_EVENT_TABLE_NAME = "engineSetTeamEvent";
    private static final String ENGINE_SET_TEAM_EVENT_TEAM_BACKEND_ID_COLUMN_NAME = "teamBackendReference";
    private static final String ENGINE_SET_TEAM_EVENT_CLUB_BACKEND_REFERENCE_COLUMN_NAME = "clubBackendReference";
    private static final String ENGINE_SET_PLAYER_EVENT_TABLE_NAME = "engineSetPlayerEvent";
    private static final String ENGINE_SET_PLAYER_EVENT_BACKEND_ID_COLUMN_NAME = "backendReference";
    private static final String MATCH_TYPE_TABLE_NAME = "matchType";
    private static final String MATCH_TYPE_BACKEND_ID_COLUMN_NAME = "backendId";
    private static final String MATCH_TYPE_PREDEFINED_MATCHTYPE_COLUMN_NAME = "predefinedMatchType";
    /**
     * Existing rows receive FALSE for the new column; the other templates have no DEFAULT, so
     * SQLite fills existing rows with NULL.
     */
    private static final String ALTER_TABLE_ADD_COLUMN_BOOL = "ALTER TABLE %s ADD COLUMN %s BOOL DEFAULT FALSE";
    private static final String ALTER_TABLE_ADD_COLUMN_INTEGER = "ALTER TABLE %s ADD COLUMN %s INTEGER";
    private static final String ALTER_TABLE_ADD_COLUMN_TEXT = "ALTER TABLE %s ADD COLUMN %s TEXT";
    private static final String ALTER_TABLE_ADD_COLUMN_STRING = "ALTER TABLE %s ADD COLUMN %s STRING";
    /**
     * Both placeholders are bound on each call: the first sets backendId, the second selects rows
     * by predefinedMatchType.
     */
    private static final String UPDATE_MATCH_TYPE_BACKEND_ID = "UPDATE %s SET %s = ? where %s = ?";
    /**
     * Only these three codes are updated; rows with any other predefinedMatchType keep their
     * backendId.
     */
    private static final int FIFTY_OVER_MATCH = 1;
    private static final int TWO_INNINGS_MATCH = 3;
    private static final int TWENTY_20_MATCH = 4;

    private static final String USER_TABLE_NAME = "user";
    private static final String USER_CLAIM_TOKEN_COLUMN_NAME = "claimToken";
    private static final String USER_TOKEN_EXPIRY_DATE_COLUMN_NAME = "expiryDate";
    private static final String MATCH_HAS_CLAIMED_PLAYER_COLUMN_NAME = "hasClaimedPlayer";


    /**
     * db and connectionSource must refer to the same database, since the user table created
     * through one is altered through the other.
     */
    public static int upgrade(final ConnectionSource connectionSource, @NotNull final SQLiteDatabase db) throws SQLException {

        //New tables introduced in version 12
        TableUtils.createTableIfNotExists(connectionSource, CEResumeMatchEvent.class);
        TableUtils.createTableIfNotExists(connectionSource, CEAddPowerPlayEvent.class);
        TableUtils.createTableIfNotExists(connectionSource, CERemovePowerPlayEvent.class);
        TableUtils.createTableIfNotExists(connectionSource, CEAddPauseNoteEvent.class);
        TableUtils.createTableIfNotExists(connectionSource, User.class);


        //Update existing tables
        String alterTable = String.format(ALTER_TABLE_ADD_COLUMN_BOOL, MATCH_TABLE_NAME, MATCH_IS_LIVE_SCORING_ENABLED_COLUMN_NAME);
        // SQLite rejects adding a column that already exists, so these unconditional ALTERs expect
        // a version-11 schema and throw if the step is run a second time.
        db.execSQL(alterTable);

        alterTable = String.format(ALTER_TABLE_ADD_COLUMN_TEXT, MATCH_PLAYER_TABLE_NAME, MATCH_PLAYER_NOTES_COLUMN_NAME);
        db.execSQL(alterTable);

        alterTable = String.format(ALTER_TABLE_ADD_COLUMN_INTEGER, MATCH_TEAM_TABLE_NAME, MATCH_TEAM_KEEPER_COLUMN_NAME);
        db.execSQL(alterTable);

        alterTable = String.format(ALTER_TABLE_ADD_COLUMN_INTEGER, MATCH_PLAYER_TABLE_NAME, MATCH_PLAYER_ORDER_COLUMN_NAME);
        db.execSQL(alterTable);

        // Backend references on the set-team and set-player event tables are INTEGER columns, so
        // events already stored read NULL for them.
        alterTable = String.format(ALTER_TABLE_ADD_COLUMN_INTEGER, ENGINE_SET_TEAM_EVENT_TABLE_NAME, ENGINE_SET_TEAM_EVENT_TEAM_BACKEND_ID_COLUMN_NAME);
        db.execSQL(alterTable);

        alterTable = String.format(ALTER_TABLE_ADD_COLUMN_INTEGER, ENGINE_SET_TEAM_EVENT_TABLE_NAME, ENGINE_SET_TEAM_EVENT_CLUB_BACKEND_REFERENCE_COLUMN_NAME);
        db.execSQL(alterTable);

        alterTable = String.format(ALTER_TABLE_ADD_COLUMN_INTEGER, ENGINE_SET_PLAYER_EVENT_TABLE_NAME, ENGINE_SET_PLAYER_EVENT_BACKEND_ID_COLUMN_NAME);
        db.execSQL(alterTable);


        //Fill in the 'match type' backend IDs
        String updateTable = String.format(UPDATE_MATCH_TYPE_BACKEND_ID,
                MATCH_TYPE_TABLE_NAME,
                MATCH_TYPE_BACKEND_ID_COLUMN_NAME,
                MATCH_TYPE_PREDEFINED_MATCHTYPE_COLUMN_NAME);

        // Example: the row whose predefinedMatchType is 3 gets backendId 3; the arguments are
        // passed as strings and bound to the two ? markers.
        db.execSQL(updateTable, new String[]{String.valueOf(FIFTY_OVER_MATCH), String.valueOf(FIFTY_OVER_MATCH)});
        db.execSQL(updateTable, new String[]{String.valueOf(TWO_INNINGS_MATCH), String.valueOf(TWO_INNINGS_MATCH)});
        db.execSQL(updateTable, new String[]{String.valueOf(TWENTY_20_MATCH), String.valueOf(TWENTY_20_MATCH)});

        //Only add new columns if they don't exist
        UserDao userDao = DatabaseOrmManager.getInstance().getUserDao();
        TableInfo userTableInfo = new TableInfo(connectionSource, userDao,User.class);

        // Unlike the earlier ALTERs, these three are guarded by hasColumnName, so a column that
        // ORMLite already reports for User is not added again.
        if (!userTableInfo.hasColumnName(USER_CLAIM_TOKEN_COLUMN_NAME)){
            alterTable = String.format(ALTER_TABLE_ADD_COLUMN_STRING, USER_TABLE_NAME, USER_CLAIM_TOKEN_COLUMN_NAME);
            db.execSQL(alterTable);
        }

        if (!userTableInfo.hasColumnName(USER_TOKEN_EXPIRY_DATE_COLUMN_NAME)){
            alterTable = String.format(ALTER_TABLE_ADD_COLUMN_STRING, USER_TABLE_NAME, USER_TOKEN_EXPIRY_DATE_COLUMN_NAME);
            db.execSQL(alterTable);

        }

        // This boolean column goes into the user table despite the match prefix of its constant,
        // and existing rows get FALSE.
        if (!userTableInfo.hasColumnName(MATCH_HAS_CLAIMED_PLAYER_COLUMN_NAME)){
            alterTable = String.format(ALTER_TABLE_ADD_COLUMN_BOOL, USER_TABLE_NAME, MATCH_HAS_CLAIMED_PLAYER_COLUMN_NAME);
            db.execSQL(alterTable);
        }

        // The caller receives 12, the version this step brings the schema to.
        return 12;
    }
}
