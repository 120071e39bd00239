/*
 * Opens the app's SQLite database through OrmLite, builds and upgrades its tables, and hands out
 * DAOs for the stored entity classes. One static helper is obtained from OpenHelperManager when
 * the class loads. Android then calls onCreate for a new file, or onUpgrade when the stored
 * version is below DB_VERSION. onUpgrade chains version-to-version migration steps and falls back
 * to dropAllTables, which drops the schema and rebuilds it through createTables. DAOs are built on
 * first request and kept in two concurrent maps until close clears them, while the Threaded
 * methods queue writes, refreshes and clears on one shared background thread so they run one at a
 * time, in the order submitted.
 */
package nz.co.dalrelin.android.crichq.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.ReferenceObjectCache;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.account.User;
import nz.co.dalrelin.android.crichq.account.UserDao;
import nz.co.dalrelin.android.crichq.club.Club;
import nz.co.dalrelin.android.crichq.club.ClubDao;
import nz.co.dalrelin.android.crichq.club.ClubPlayer;
import nz.co.dalrelin.android.crichq.database.migration.V10_11;
import nz.co.dalrelin.android.crichq.database.migration.V11_12;
import nz.co.dalrelin.android.crichq.database.migration.V12_13;
import nz.co.dalrelin.android.crichq.database.migration.V13_14;
import nz.co.dalrelin.android.crichq.database.migration.V14_15;
import nz.co.dalrelin.android.crichq.database.migration.V15_V16;
import nz.co.dalrelin.android.crichq.database.migration.V16_17;
import nz.co.dalrelin.android.crichq.database.migration.V17_18;
import nz.co.dalrelin.android.crichq.database.migration.V18_19;
import nz.co.dalrelin.android.crichq.database.migration.V19_20;
import nz.co.dalrelin.android.crichq.database.migration.V20_21;
import nz.co.dalrelin.android.crichq.database.migration.V21_22;
import nz.co.dalrelin.android.crichq.database.migration.V22_23;
import nz.co.dalrelin.android.crichq.database.migration.V23_24;
import nz.co.dalrelin.android.crichq.database.migration.V2_3;
import nz.co.dalrelin.android.crichq.database.migration.V3_4;
import nz.co.dalrelin.android.crichq.database.migration.V4_5;
import nz.co.dalrelin.android.crichq.database.migration.V6_7;
import nz.co.dalrelin.android.crichq.database.migration.V7_8;
import nz.co.dalrelin.android.crichq.database.migration.V8_9;
import nz.co.dalrelin.android.crichq.database.migration.V9_10;
import nz.co.dalrelin.android.crichq.engine.events.CEAuditAddBallEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEAuditModifyBallEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEAuditModifyRetireEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEAuditRemoveEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEBallEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEEndInningsEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEEndMatchEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEEndOverEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEExtraBallEvent;
import nz.co.dalrelin.android.crichq.engine.events.CENewBowlerEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEPenaltyEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEReplacePlayerEvent;
import nz.co.dalrelin.android.crichq.engine.events.CERetireEvent;
import nz.co.dalrelin.android.crichq.engine.events.CESetBatsmanEvent;
import nz.co.dalrelin.android.crichq.engine.events.CESetCaptainEvent;
import nz.co.dalrelin.android.crichq.engine.events.CESetInjuredPlayerEvent;
import nz.co.dalrelin.android.crichq.engine.events.CESetKeeperEvent;
import nz.co.dalrelin.android.crichq.engine.events.CESetMatchTypeEvent;
import nz.co.dalrelin.android.crichq.engine.events.CESetPlayerEvent;
import nz.co.dalrelin.android.crichq.engine.events.CESetTeamEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEStartInningsEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEStartMatchEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEStartOverEvent;
import nz.co.dalrelin.android.crichq.engine.events.CESwapBatsmanEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEUndoEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEUninjuredPlayerEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEUpdatePlayerEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEWicketEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEWicketFielder;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CEBounceLevelEvent;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CEBoundaryRopeRegressionEvent;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CEFieldAggressionEvent;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CEOutfieldSpeedEvent;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CEPlayerOfTheMatchEvent;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CEPlayerOrder;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CESetBattingOrderEvent;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CESetDangerEvent;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CESetRunInEvent;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CESetTossEvent;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CETeamReviewEvent;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CETeamReviewOutcomeEvent;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CETurnLevelEvent;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CEUmpireReviewEvent;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CEWeatherEvent;
import nz.co.dalrelin.android.crichq.engine.events.notes.CEAddNoteEvent;
import nz.co.dalrelin.android.crichq.engine.events.notes.CEAddPauseNoteEvent;
import nz.co.dalrelin.android.crichq.engine.events.notes.CERemoveNoteEvent;
import nz.co.dalrelin.android.crichq.engine.events.notes.CEResumeMatchEvent;
import nz.co.dalrelin.android.crichq.fixture.Competition;
import nz.co.dalrelin.android.crichq.fixture.CricHQFixture;
import nz.co.dalrelin.android.crichq.fixture.Draw;
import nz.co.dalrelin.android.crichq.fixture.FixtureDate;
import nz.co.dalrelin.android.crichq.fixture.Round;
import nz.co.dalrelin.android.crichq.ground.Ground;
import nz.co.dalrelin.android.crichq.ground.GroundDao;
import nz.co.dalrelin.android.crichq.location.Country;
import nz.co.dalrelin.android.crichq.location.CountryDao;
import nz.co.dalrelin.android.crichq.location.Region;
import nz.co.dalrelin.android.crichq.location.RegionDao;
import nz.co.dalrelin.android.crichq.match.actions.powerplay.CEAddPowerPlayEvent;
import nz.co.dalrelin.android.crichq.match.actions.powerplay.CERemovePowerPlayEvent;
import nz.co.dalrelin.android.crichq.match.model.Match;
import nz.co.dalrelin.android.crichq.match.model.MatchDao;
import nz.co.dalrelin.android.crichq.match.model.MatchDate;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayerDao;
import nz.co.dalrelin.android.crichq.match.model.MatchResult;
import nz.co.dalrelin.android.crichq.match.model.MatchTeam;
import nz.co.dalrelin.android.crichq.match.model.MatchTeamDao;
import nz.co.dalrelin.android.crichq.match.model.Toss;
import nz.co.dalrelin.android.crichq.matchtype.MatchType;
import nz.co.dalrelin.android.crichq.matchtype.MatchTypeDao;
import nz.co.dalrelin.android.crichq.matchtype.MatchTypePredicate;
import nz.co.dalrelin.android.crichq.permisson.PermissionMask;
import nz.co.dalrelin.android.crichq.permisson.PermissionMaskDao;
import nz.co.dalrelin.android.crichq.person.official.MatchOfficial;
import nz.co.dalrelin.android.crichq.person.official.Official;
import nz.co.dalrelin.android.crichq.person.official.OfficialDao;
import nz.co.dalrelin.android.crichq.person.player.Player;
import nz.co.dalrelin.android.crichq.person.player.PlayerDao;
import nz.co.dalrelin.android.crichq.team.Team;
import nz.co.dalrelin.android.crichq.team.TeamDao;
import nz.co.dalrelin.android.crichq.team.TeamPlayer;
import nz.co.dalrelin.android.crichq.util.LogManager;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.NotNull;

/**
 * Extends OrmLite's Android open helper, which supplies the connectionSource field, getDao and the
 * one-argument getRuntimeExceptionDao that the methods below build on.
 */
public class DatabaseOrmManager extends OrmLiteSqliteOpenHelper {
    public static final String DB_NAME_5 = "CricHQDB";
    public static final String DB_NAME_6 = "CricHQDB_6";
    /**
     * DB_NAME decides which file the constructor opens; this class never opens DB_NAME_5 itself.
     */
    public static final String DB_NAME = DB_NAME_6;
    public static final String M4V_EXT = ".m4v";
    public static final String MP4_EXT = ".mp4";
    /**
     * Appended after a column name in an ORDER BY clause. The leading space keeps it apart from
     * the name, and SQLite's NOCASE collation folds ASCII letters only, so "a" and "A" sort
     * together but accented letters keep their case order.
     */
    public static final String ORDER_BY_NO_CASE_ASC = " COLLATE NOCASE ASC";

    public static final String BATTING_SKILL = "batting_skill_";
    public static final String BOWLING_SKILL = "bowling_skill_";
    public static final String DRILL = "drill_";

    /**
     * HH is the 24-hour field, and every field is fixed-width and zero-padded, so strings in this
     * format sort as text in the same order as the times they hold.
     */
    public static final String DB_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Event classes that each get their own table; createTables and dropAllTables both walk this
     * list, so a class added here is created for a new database and dropped and recreated on a
     * reset. An existing install gets a new event table only through a migration step or a reset,
     * because onCreate runs only for a new database file.
     */
    public static final List<Class<? extends CEEvent>> CRIC_ENGINE_EVENTS = Collections.unmodifiableList(Arrays.asList(
            CEBallEvent.class,
            CEEndInningsEvent.class,
            CEEndMatchEvent.class,
            CEEndOverEvent.class,
            CEExtraBallEvent.class,
            CEAddPauseNoteEvent.class,
            CEResumeMatchEvent.class,
            CEPenaltyEvent.class,
            CERetireEvent.class,
            CESetBatsmanEvent.class,
            CENewBowlerEvent.class,
            CESetKeeperEvent.class,
            CESetMatchTypeEvent.class,
            CESetPlayerEvent.class,
            CESetTeamEvent.class,
            CEStartInningsEvent.class,
            CEStartMatchEvent.class,
            CEStartOverEvent.class,
            CESwapBatsmanEvent.class,
            CEUndoEvent.class,
            CEWicketEvent.class,
            CEAuditAddBallEvent.class,
            CEAuditRemoveEvent.class,
            CEAuditModifyBallEvent.class,
            CEAddNoteEvent.class,
            CERemoveNoteEvent.class,
            CESetCaptainEvent.class,
            CEAuditModifyRetireEvent.class,
            CEAddPowerPlayEvent.class,
            CERemovePowerPlayEvent.class,
            CEOutfieldSpeedEvent.class,
            CEBounceLevelEvent.class,
            CETurnLevelEvent.class,
            CEFieldAggressionEvent.class,
            CEBoundaryRopeRegressionEvent.class,
            CEWeatherEvent.class,
            CEPlayerOfTheMatchEvent.class,
            CESetRunInEvent.class,
            CESetDangerEvent.class,
            CESetTossEvent.class,
            CESetBattingOrderEvent.class,
            CESetInjuredPlayerEvent.class,
            CEUninjuredPlayerEvent.class,
            CEUpdatePlayerEvent.class,
            CEUninjuredPlayerEvent.class,
            CEUmpireReviewEvent.class,
            CETeamReviewEvent.class,
            CETeamReviewOutcomeEvent.class,
            CEReplacePlayerEvent.class

    ));
    /**
     * Tables built from this list in createTables; dropAllTables does not walk this list and names
     * the classes it drops itself.
     */
    private static final List<Class<? extends DbEntity>> ACCESS_CONTROL = Collections.unmodifiableList(Arrays.asList(
            User.class, PermissionMask.class));
    /**
     * One static worker thread shared by every Threaded method, so queued writes, refreshes and
     * clears never overlap and run in the order they were submitted.
     */
    private static final ExecutorService SINGLE_THREAD_EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Handed to SQLiteOpenHelper; raising it makes Android call onUpgrade with the stored version.
     * It has to equal the version the last migration branch returns, or the final check in
     * onUpgrade drops all tables.
     */
    private static final int DB_VERSION = 24;
    /**
     * Built once during class initialisation from the application object AppManager returns;
     * OpenHelperManager constructs the helper through the Context constructor below.
     */
    private static final DatabaseOrmManager INSTANCE = OpenHelperManager.getHelper(AppManager.getInstance(),
            DatabaseOrmManager.class);

    /**
     * DAOs built by getCustomDao, keyed by entity class, so each class's DAO and its object cache
     * are reused until close.
     */
    private final ConcurrentHashMap<Class<?>, DbEntityDao<?>> mapClassToDao = new ConcurrentHashMap<>();

    /**
     * Wrappers built by getRuntimeExceptionDao, held apart from mapClassToDao so the two lookups
     * never return each other's type.
     */
    private final ConcurrentHashMap<Class<?>, RuntimeExceptionDao<?, ?>> mapClassToRuntimeExceptionDao = new
            ConcurrentHashMap<>();

    /**
     * Uses the default cursor factory; SQLiteOpenHelper opens the file, and runs onCreate or
     * onUpgrade, on first use rather than here.
     */
    public DatabaseOrmManager(final Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @NotNull
    public static DatabaseOrmManager getInstance() {
        // INSTANCE is set during class initialisation, so this only fires if that produced no
        // helper, keeping the @NotNull promise.
        if (INSTANCE == null) {
            throw new RuntimeException("Database helper not initialized");
        }
        return INSTANCE;
    }

    @Override
    public void onCreate(final SQLiteDatabase sqLiteDatabase, final ConnectionSource connectionSource) {
        // Ignores both arguments and works through the inherited connectionSource field.
        createTables();
    }

    @Override
    public void onUpgrade(@NotNull final SQLiteDatabase database, final ConnectionSource connectionSource,
                          int oldVersion, final int newVersion) {
        LogManager.i(this, "onUpgrade oldVersion: " + oldVersion + " newVersion: " + newVersion);
        // Each migration step returns the version it reached, so the steps run one after another.
        try {
            // The checks are separate ifs, not else-ifs, so a database at 9 runs every step from
            // V9_10 through V23_24 in one call. Steps take the raw SQLiteDatabase, the
            // ConnectionSource, or both, as each one needs. A start version with no branch, such
            // as 1 or 5, skips every step; starting at 4, if V4_5 returns 5, no later branch
            // matches either.
            if (oldVersion == 2) {
                oldVersion = V2_3.upgrade(database);
            }
            if (oldVersion == 3) {
                oldVersion = V3_4.upgrade(database);
            }
            if (oldVersion == 4) {
                oldVersion = V4_5.upgrade(database);
            }
            if (oldVersion == 6) {
                oldVersion = V6_7.upgrade(connectionSource);
            }
            if (oldVersion == 7) {
                oldVersion = V7_8.upgrade(database);
            }
            if (oldVersion == 8) {
                oldVersion = V8_9.upgrade(connectionSource, database);
            }
            if (oldVersion == 9) {
                oldVersion = V9_10.upgrade(connectionSource, database);
            }
            if (oldVersion == 10) {
                oldVersion = V10_11.upgrade(connectionSource, database);
            }
            if (oldVersion == 11) {
                oldVersion = V11_12.upgrade(connectionSource, database);
            }
            if (oldVersion == 12) {
                oldVersion = V12_13.upgrade(connectionSource, database);
            }
            if (oldVersion == 13) {
                oldVersion = V13_14.upgrade(database);
            }
            if (oldVersion == 14) {
                oldVersion = V14_15.upgrade(database);
            }
            if (oldVersion == 15) {
                oldVersion = V15_V16.upgrade(database);
            }
            if (oldVersion == 16) {
                oldVersion = V16_17.upgrade(database);
            }
            if (oldVersion == 17) {
                oldVersion = V17_18.upgrade(connectionSource, database);
            }
            if (oldVersion == 18) {
                oldVersion = V18_19.upgrade(database);
            }
            if (oldVersion == 19) {
                oldVersion = V19_20.upgrade(connectionSource, database);
            }
            if (oldVersion == 20) {
                oldVersion = V20_21.upgrade(connectionSource, database);
            }
            if (oldVersion == 21) {
                oldVersion = V21_22.upgrade(connectionSource, database);
            }
            if (oldVersion == 22) {
                oldVersion = V22_23.upgrade(connectionSource, database);
            }
            if (oldVersion == 23) {
                oldVersion = V23_24.upgrade(connectionSource, database);
            }
        } catch (final SQLException | android.database.SQLException e) {
            // Only these two exception types are caught; any other exception thrown by a step
            // leaves onUpgrade.
            LogManager.e(this, e);
            // A failing step can leave the schema half changed, so every table but User is rebuilt
            // from the current entity classes.
            dropAllTables();
            // Marks the upgrade as done so the check below does not drop and recreate the tables a
            // second time.
            oldVersion = newVersion;
        }

        // Reached when the chain stopped short of newVersion. For example, a stored version of 1
        // matches no branch and stays 1, so the tables are dropped and rebuilt.
        if (oldVersion != newVersion) {
            LogManager.e(this, "No upgrade path from: " + oldVersion + " to " + newVersion + ". Dropping all tables");
            dropAllTables();
        }
    }

    /**
     * Creates each mapped table only where it is missing. Running it against a database that still
     * holds some tables, as dropAllTables does, leaves those tables and their rows as they are.
     */
    private void createTables() {
        try {

            for (final Class<? extends CEEvent> engineEventsClass : CRIC_ENGINE_EVENTS) {
                TableUtils.createTableIfNotExists(connectionSource, engineEventsClass);
            }
            for (final Class accessControlClass : ACCESS_CONTROL) {
                TableUtils.createTableIfNotExists(connectionSource, accessControlClass);
            }
            // These classes are in neither list, so they are created by name. A new entity table
            // has to be added both here and in dropAllTables.
            TableUtils.createTableIfNotExists(connectionSource, CEWicketFielder.class);
            TableUtils.createTableIfNotExists(connectionSource, CEPlayerOrder.class);
            TableUtils.createTableIfNotExists(connectionSource, CricHQFixture.class);
            TableUtils.createTableIfNotExists(connectionSource, FixtureDate.class);
            TableUtils.createTableIfNotExists(connectionSource, Ground.class);
            TableUtils.createTableIfNotExists(connectionSource, Official.class);
            TableUtils.createTableIfNotExists(connectionSource, MatchOfficial.class);
            TableUtils.createTableIfNotExists(connectionSource, Competition.class);
            TableUtils.createTableIfNotExists(connectionSource, Draw.class);
            TableUtils.createTableIfNotExists(connectionSource, Round.class);
            TableUtils.createTableIfNotExists(connectionSource, Club.class);
            TableUtils.createTableIfNotExists(connectionSource, Team.class);
            TableUtils.createTableIfNotExists(connectionSource, Player.class);
            TableUtils.createTableIfNotExists(connectionSource, TeamPlayer.class);
            TableUtils.createTableIfNotExists(connectionSource, ClubPlayer.class);
            TableUtils.createTableIfNotExists(connectionSource, Match.class);
            TableUtils.createTableIfNotExists(connectionSource, MatchDate.class);
            TableUtils.createTableIfNotExists(connectionSource, MatchType.class);
            TableUtils.createTableIfNotExists(connectionSource, MatchResult.class);
            TableUtils.createTableIfNotExists(connectionSource, MatchTeam.class);
            TableUtils.createTableIfNotExists(connectionSource, MatchPlayer.class);
            TableUtils.createTableIfNotExists(connectionSource, Toss.class);
            TableUtils.createTableIfNotExists(connectionSource, Country.class);
            TableUtils.createTableIfNotExists(connectionSource, Region.class);
            TableUtils.createTableIfNotExists(connectionSource, MatchTypePredicate.class);

        } catch (final SQLException e) {
            // The SQLException is logged here with its stack trace because the thrown
            // CreateTableErrorException carries only a fixed message.
            LogManager.e(this, "Unable to create ORM database tables", e);
            throw new CreateTableErrorException("Cannot create table for event objects");
        }
        // Placed after the try so it runs only once every table exists. It goes through the
        // MatchType DAO, which needs the MatchType table created above, and it caches that DAO in
        // mapClassToDao.
        getMatchTypeDao().createMatchTypeConstants();
    }

    /**
     * Drops every table that createTables builds except User, whose row keeps the signed-in
     * account and its token, and then rebuilds them through createTables.
     */
    private void dropAllTables() {
        try {
            // The true flag makes OrmLite ignore errors from each drop, such as a table that does
            // not exist yet, so a partly built schema can still be cleared.
            for (final Class<? extends CEEvent> engineEventsClass : CRIC_ENGINE_EVENTS) {
                TableUtils.dropTable(connectionSource, engineEventsClass, true);
            }
            TableUtils.dropTable(connectionSource, PermissionMask.class, true);
            TableUtils.dropTable(connectionSource, CEWicketFielder.class, true);
            TableUtils.dropTable(connectionSource, CEPlayerOrder.class, true);
            TableUtils.dropTable(connectionSource, CricHQFixture.class, true);
            TableUtils.dropTable(connectionSource, FixtureDate.class, true);
            TableUtils.dropTable(connectionSource, Ground.class, true);
            TableUtils.dropTable(connectionSource, Official.class, true);
            TableUtils.dropTable(connectionSource, MatchOfficial.class, true);
            TableUtils.dropTable(connectionSource, Competition.class, true);
            TableUtils.dropTable(connectionSource, Draw.class, true);
            TableUtils.dropTable(connectionSource, Round.class, true);
            TableUtils.dropTable(connectionSource, Club.class, true);
            TableUtils.dropTable(connectionSource, Team.class, true);
            TableUtils.dropTable(connectionSource, Player.class, true);
            TableUtils.dropTable(connectionSource, TeamPlayer.class, true);
            TableUtils.dropTable(connectionSource, ClubPlayer.class, true);
            TableUtils.dropTable(connectionSource, Match.class, true);
            TableUtils.dropTable(connectionSource, MatchDate.class, true);
            TableUtils.dropTable(connectionSource, MatchType.class, true);
            TableUtils.dropTable(connectionSource, MatchResult.class, true);
            TableUtils.dropTable(connectionSource, MatchTeam.class, true);
            TableUtils.dropTable(connectionSource, MatchPlayer.class, true);
            TableUtils.dropTable(connectionSource, Toss.class, true);
            TableUtils.dropTable(connectionSource, Country.class, true);
            TableUtils.dropTable(connectionSource, Region.class, true);
            TableUtils.dropTable(connectionSource, MatchTypePredicate.class, true);
        } catch (final SQLException e) {
            LogManager.e(this, "Unable to drop ORM database tables", e);
            // A failure here skips createTables. Because dropAllTables runs from inside
            // onUpgrade's catch block or after it, this exception leaves onUpgrade instead of
            // being caught there.
            throw UncheckedThrow.throwUnchecked(e);
        }
        // createTableIfNotExists finds the User table still in place and leaves its rows alone.
        createTables();
    }

    /**
     * Returns at once, and the clear runs later on SINGLE_THREAD_EXECUTOR after every task queued
     * before it. A write queued earlier is therefore wiped, while one queued afterwards survives.
     * An exception from clearTable ends the task on the worker thread and never reaches the
     * caller.
     */
    public void clearTableThreaded(@NotNull final Class<? extends DbEntity> dataClass) {
        SINGLE_THREAD_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                clearTable(dataClass);
            }
        });
    }

    /**
     * Deletes every row but keeps the table. It works through getConnectionSource() and turns the
     * SQLException into an unchecked one with UncheckedThrow.
     */
    public void clearTable(@NotNull final Class<? extends DbEntity> dataClass) {
        try {
            TableUtils.clearTable(getConnectionSource(), dataClass);
        } catch (final SQLException e) {
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
    }

    /**
     * Returns the cached DAO for tableClass, building it through OrmLite's getDao on the first
     * request and attaching the cache that cacheType names. cacheType only counts on that first
     * request: if MatchPlayer's DAO was first built with STRONG, a later SOFT request gets the
     * same STRONG-cached DAO. D is an unchecked cast, so it has to match the DAO class OrmLite
     * builds for tableClass, or the caller fails with ClassCastException.
     */
    @NotNull
    @SuppressWarnings("unchecked")
    public <D extends DbEntityDao<T>, T extends DbEntity> D getCustomDao(@NotNull final Class<T> tableClass, final CacheType
            cacheType) {
        D dao = (D) mapClassToDao.get(tableClass);

        try {
            if (dao == null) {
                dao = (D) getDao(tableClass);
                // A null cacheType throws NullPointerException at this switch, since Java switches
                // on an enum through its ordinal.
                switch (cacheType) {
                    case STRONG:
                        dao.setObjectCache(new StrongReferenceCache());
                        break;
                    case SOFT:
                        // With a soft cache the garbage collector may drop cached objects under
                        // memory pressure, so a later query can load a fresh instance rather than
                        // the one handed out earlier.
                        dao.setObjectCache(ReferenceObjectCache.makeSoftCache());
                        break;
                    default:
                }
                // If two threads built a DAO at the same moment, putIfAbsent keeps the one that
                // reached the map first.
                mapClassToDao.putIfAbsent(tableClass, dao);
            }
        } catch (final SQLException e) {
            // getDao's failure surfaces as an unchecked exception, so the method never returns
            // null.
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
        return dao;
    }

    /**
     * Same lazy caching as getCustomDao, for OrmLite's RuntimeExceptionDao wrappers, which rethrow
     * each SQLException as a RuntimeException. cacheDao adds a soft cache, but only when the
     * wrapper is first built.
     */
    @NotNull
    @SuppressWarnings("unchecked")
    private <D extends RuntimeExceptionDao<T, ?>, T> D getRuntimeExceptionDao(@NotNull final Class<T> tableClass,
                                                                              final boolean cacheDao) {
        D dao = (D) mapClassToRuntimeExceptionDao.get(tableClass);
        if (dao == null) {
            // With one argument this call resolves to the inherited OrmLite method rather than to
            // this overload, so it does not recurse.
            dao = getRuntimeExceptionDao(tableClass);
            if (cacheDao) {
                dao.setObjectCache(ReferenceObjectCache.makeSoftCache());
            }
            mapClassToRuntimeExceptionDao.putIfAbsent(tableClass, dao);
        }
        return dao;
    }

    /**
     * Each typed getter fixes the entity class and the concrete DAO type returned, and most of
     * them ask for a soft cache.
     */
    @NotNull
    public ClubDao getClubDao() {
        return getCustomDao(Club.class, CacheType.SOFT);
    }

    @NotNull
    public PlayerDao getPlayerDao() {
        return getCustomDao(Player.class, CacheType.SOFT);
    }

    @NotNull
    public TeamDao getTeamDao() {
        return getCustomDao(Team.class, CacheType.SOFT);
    }

    @NotNull
    public MatchTypeDao getMatchTypeDao() {
        return getCustomDao(MatchType.class, CacheType.SOFT);
    }

    @NotNull
    public CountryDao getCountryDao() {
        return getCustomDao(Country.class, CacheType.SOFT);
    }

    @NotNull
    public RegionDao getRegionDao() {
        return getCustomDao(Region.class, CacheType.SOFT);
    }

    @NotNull
    public UserDao getUserDao() {
        return getCustomDao(User.class, CacheType.SOFT);
    }

    @NotNull
    public MatchDao getMatchDao() {
        return getCustomDao(Match.class, CacheType.SOFT);
    }

    @NotNull
    public MatchPlayerDao getMatchPlayerDao() {
        // MatchPlayer and MatchTeam are the only getters here that ask for a StrongReferenceCache
        // rather than a soft cache.
        return getCustomDao(MatchPlayer.class, CacheType.STRONG);
    }

    @NotNull
    public MatchTeamDao getMatchTeamDao() {
        return getCustomDao(MatchTeam.class, CacheType.STRONG);
    }

    @NotNull
    public OfficialDao getOfficialDao() {
        return getCustomDao(Official.class, CacheType.SOFT);
    }

    @NotNull
    public GroundDao getGroundDao() {
        return getCustomDao(Ground.class, CacheType.SOFT);
    }

    @NotNull
    public PermissionMaskDao getPermissionMaskDao() {
        return getCustomDao(PermissionMask.class, CacheType.SOFT);
    }

    @NotNull
    public RuntimeExceptionDao<CricHQFixture, Long> getCricHQFixtureDao() {
        // These classes are reached through soft-cached RuntimeExceptionDao wrappers rather than a
        // custom DAO class. The Long id type comes only from the declared return type and is not
        // checked.
        return getRuntimeExceptionDao(CricHQFixture.class, true);
    }

    @NotNull
    public RuntimeExceptionDao<ClubPlayer, Long> getClubPlayerDao() {
        return getRuntimeExceptionDao(ClubPlayer.class, true);
    }

    @NotNull
    public RuntimeExceptionDao<MatchOfficial, Long> getMatchOfficialDao() {
        return getRuntimeExceptionDao(MatchOfficial.class, true);
    }

    @NotNull
    public RuntimeExceptionDao<MatchResult, Long> getMatchResultDao() {
        return getRuntimeExceptionDao(MatchResult.class, true);
    }

    @NotNull
    public RuntimeExceptionDao<MatchDate, Long> getMatchDateDao() {
        return getRuntimeExceptionDao(MatchDate.class, true);
    }

    @NotNull
    public RuntimeExceptionDao<TeamPlayer, Long> getTeamPlayerDao() {
        return getRuntimeExceptionDao(TeamPlayer.class, true);
    }

    @NotNull
    public RuntimeExceptionDao<CEWicketFielder, Long> getEngineFielderDao() {
        return getRuntimeExceptionDao(CEWicketFielder.class, true);
    }

    @NotNull
    public RuntimeExceptionDao<CEPlayerOrder, Long> getEnginePlayerOrderDao() {
        return getRuntimeExceptionDao(CEPlayerOrder.class, true);
    }

    /**
     * Queues the write and returns at once. The entity is held by reference, so the values it has
     * when the worker runs are the ones written, including changes made after this call.
     */
    public <D extends DbEntityDao<T>, T extends DbEntity> void createOrUpdateEntityThreaded(@NotNull final T entity,
                                                                                            @NotNull final
                                                                                            D dao) {
        SINGLE_THREAD_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Any exception from createOrUpdate ends this task on the worker thread; the
                // caller never sees it.
                dao.createOrUpdate(entity);
            }
        });
    }

    /**
     * createIfNotExists inserts only when no row has the entity's id, so queuing an entity that is
     * already stored leaves its row unchanged.
     */
    public <D extends RuntimeExceptionDao<T, ?>, T extends DbEntity> void createIfNotExistsEntityThreaded(@NotNull
                                                                                                          final T entity,
                                                                                                          @NotNull
                                                                                                          final D dao) {
        SINGLE_THREAD_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                dao.createIfNotExists(entity);
            }
        });
    }

    /**
     * Looks up the wrapper on the calling thread from the entity's runtime class, so a subclass
     * instance goes to its own class's DAO, and then queues the insert.
     */
    @SuppressWarnings("unchecked")
    public <D extends RuntimeExceptionDao<T, ?>, T extends DbEntity> void createIfNotExistsEntityThreaded(@NotNull final
                                                                                                          T entity) {
        final D dao = getRuntimeExceptionDao((Class<T>) entity.getClass(), true);
        createIfNotExistsEntityThreaded(entity, dao);
    }

    /**
     * The refresh runs right after the write within the same task, so no other queued task can
     * come between them. The entity then holds the values read back from its row.
     */
    public <D extends DbEntityDao<T>, T extends DbEntity> void createOrUpdateAndRefreshEntityThreaded(@NotNull final
                                                                                                      T entity, @NotNull
                                                                                                      final
                                                                                                      D dao) {
        SINGLE_THREAD_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                dao.createOrUpdate(entity);
                dao.refresh(entity);
            }
        });
    }

    /**
     * Reloads the entity's fields from its row once every task queued before it has finished, so
     * earlier queued writes are reflected.
     */
    public <D extends DbEntityDao<T>, T extends DbEntity> void refreshEntityThreaded(@NotNull final T entity, @NotNull
    final D dao) {
        SINGLE_THREAD_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                dao.refresh(entity);
            }
        });
    }

    /**
     * The DAO is fetched on the calling thread, creating it with a soft cache if this is its first
     * use, and only the write is deferred.
     */
    @SuppressWarnings("unchecked")
    public <T extends DbEntity> void createOrUpdateEntityThreaded(@NotNull final T entity) {
        createOrUpdateEntityThreaded(entity, getCustomDao((Class<T>) entity.getClass(), CacheType.SOFT));
    }

    @SuppressWarnings("unchecked")
    public <T extends DbEntity> void refreshEntityThreaded(@NotNull final T entity) {
        // Uses the same DAO lookup as the write above, so a class whose DAO was first built with
        // STRONG keeps that cache here.
        refreshEntityThreaded(entity, getCustomDao((Class<T>) entity.getClass(), CacheType.SOFT));
    }

    @SuppressWarnings("unchecked")
    public <T extends DbEntity> void createOrUpdateAndRefreshEntityThreaded(@NotNull final T entity) {
        // Combines the lookup above with the write-then-refresh task, so the entity ends up
        // matching its stored row.
        createOrUpdateAndRefreshEntityThreaded(entity, getCustomDao((Class<T>) entity.getClass(), CacheType.SOFT));
    }

    /**
     * Clears both maps after the parent closes, so later getters build new DAOs instead of handing
     * back ones built on the closed connection source. Tasks already queued on
     * SINGLE_THREAD_EXECUTOR are not cancelled by this method.
     */
    @Override
    public void close() {
        super.close();
        mapClassToDao.clear();
        mapClassToRuntimeExceptionDao.clear();
    }

    /**
     * Picks the object cache getCustomDao attaches when it first builds a DAO.
     */
    public enum CacheType {
        STRONG, SOFT
    }

    /**
     * Unchecked so createTables can throw it from onCreate, whose signature declares no checked
     * exceptions.
     */
    public static class CreateTableErrorException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public CreateTableErrorException(final String msg) {
            super(msg);
        }
    }
}
