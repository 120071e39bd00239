package nz.co.dalrelin.android.crichq.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.table.TableInfo;
import com.j256.ormlite.table.TableUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import nz.co.dalrelin.android.crichq.AppTest;
import nz.co.dalrelin.android.crichq.account.User;
import nz.co.dalrelin.android.crichq.club.Club;
import nz.co.dalrelin.android.crichq.club.ClubPlayer;
import nz.co.dalrelin.android.crichq.database.migration.MigrationUtils;
import nz.co.dalrelin.android.crichq.engine.events.CEWicketFielder;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CEPlayerOrder;
import nz.co.dalrelin.android.crichq.fixture.Competition;
import nz.co.dalrelin.android.crichq.fixture.CricHQFixture;
import nz.co.dalrelin.android.crichq.fixture.Draw;
import nz.co.dalrelin.android.crichq.fixture.FixtureDate;
import nz.co.dalrelin.android.crichq.fixture.Round;
import nz.co.dalrelin.android.crichq.ground.Ground;
import nz.co.dalrelin.android.crichq.location.Country;
import nz.co.dalrelin.android.crichq.location.Region;
import nz.co.dalrelin.android.crichq.match.model.Match;
import nz.co.dalrelin.android.crichq.match.model.MatchDate;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;
import nz.co.dalrelin.android.crichq.match.model.MatchResult;
import nz.co.dalrelin.android.crichq.match.model.MatchTeam;
import nz.co.dalrelin.android.crichq.match.model.Toss;
import nz.co.dalrelin.android.crichq.matchtype.MatchType;
import nz.co.dalrelin.android.crichq.matchtype.MatchTypePredicate;
import nz.co.dalrelin.android.crichq.permisson.PermissionMask;
import nz.co.dalrelin.android.crichq.person.official.MatchOfficial;
import nz.co.dalrelin.android.crichq.person.official.Official;
import nz.co.dalrelin.android.crichq.person.player.Player;
import nz.co.dalrelin.android.crichq.team.Team;
import nz.co.dalrelin.android.crichq.team.TeamPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Each test opens its own DatabaseOrmManager on a database file it prepares, as the app's helper
 * manager would, so the app's own instance is left alone.
 */
public class DatabaseOrmManagerTest extends AppTest {

    /** Every class the app stores in a table of its own. */
    private static final List<Class<?>> ENTITIES = new ArrayList<Class<?>>(DatabaseOrmManager.CRIC_ENGINE_EVENTS);

    static {
        // Starts from the engine event classes the manager itself lists and appends the rest by
        // hand; a stored class left off this list is neither created by oldDatabase nor checked by
        // missingColumns.
        ENTITIES.addAll(Arrays.asList(User.class, PermissionMask.class, CEWicketFielder.class, CEPlayerOrder.class,
                CricHQFixture.class, FixtureDate.class, Ground.class, Official.class, MatchOfficial.class,
                Competition.class, Draw.class, Round.class, Club.class, Team.class, Player.class, TeamPlayer.class,
                ClubPlayer.class, Match.class, MatchDate.class, MatchType.class, MatchResult.class, MatchTeam.class,
                MatchPlayer.class, Toss.class, Country.class, Region.class, MatchTypePredicate.class));
    }

    /**
     * oldDatabase writes to context.getDatabasePath(DB_NAME), the file the manager opens under
     * that name.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aFreshDatabaseHasEveryEntityTableAndThePredefinedMatchTypes() throws Exception {
        // Deleting the file first forces the create path instead of an upgrade, whatever an
        // earlier test left behind.
        context.deleteDatabase(DatabaseOrmManager.DB_NAME);
        DatabaseOrmManager manager = new DatabaseOrmManager(context);
        try {
            // Comparing with an empty list, rather than asserting a boolean, makes a failure print
            // every missing table.column.
            assertEquals(Collections.emptyList(), missingColumns(manager));
            // A non-empty result shows that creation also seeded the predefined match types, not
            // just the tables.
            assertFalse(manager.getMatchTypeDao().queryForAll().isEmpty());
        } finally {
            manager.close();
        }
    }

    /**
     * Version 21 is the oldest one whose steps all run: from 20 and before, V20_21 creates
     * CEUmpireReviewEvent with isPostAction and V21_22 then adds it again, which fails and drops
     * the tables.
     */
    @Test
    public void aVersion21DatabaseIsUpgradedToTheCurrentTablesKeepingItsRows() throws Exception {
        // Opening the manager on this file runs each step from 21 up. The club inserted by
        // oldDatabase must still be there afterwards, which shows the tables were altered and not
        // rebuilt.
        oldDatabase(21);

        DatabaseOrmManager manager = new DatabaseOrmManager(context);
        try {
            // 24 is the version expected after both the upgrade and the rebuild path.
            assertEquals(24, manager.getWritableDatabase().getVersion());
            assertEquals(Collections.emptyList(), missingColumns(manager));
            assertEquals("Old Boys", manager.getClubDao().queryForAll().get(0).getName());
        } finally {
            manager.close();
        }
    }

    /** A failed upgrade rebuilds every table, the engine events' too, in their current form. */
    @Test
    public void aVersion20DatabaseWhoseStepsFailIsRebuiltWithTheCurrentTables() throws Exception {
        // Only the end state is checked here, version and complete tables; the club row is not,
        // since a rebuild drops the tables that held it.
        oldDatabase(20);

        DatabaseOrmManager manager = new DatabaseOrmManager(context);
        try {
            assertEquals(24, manager.getWritableDatabase().getVersion());
            assertEquals(Collections.emptyList(), missingColumns(manager));
        } finally {
            manager.close();
        }
    }

    /** A database with every table as the version before steps 21 to 24, holding one club. */
    private void oldDatabase(int version) throws Exception {
        // Removes any database left by a previous test, so every table is created fresh from the
        // current entity classes.
        context.deleteDatabase(DatabaseOrmManager.DB_NAME);
        // Opened directly and not through the manager, so no create or upgrade logic runs while
        // the old shape is built.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DatabaseOrmManager.DB_NAME), null);
        AndroidConnectionSource oldSource = new AndroidConnectionSource(old);
        for (Class<?> entity : ENTITIES) {
            TableUtils.createTableIfNotExists(oldSource, entity);
        }
        // take back what the steps from 21 to 24 change
        MigrationUtils.dropColumns(old, "ceumpirereviewevent", new String[]{"isPostAction"});
        MigrationUtils.dropColumns(old, "cesetplayerevent", new String[]{"isBattingRightHanded"});
        MigrationUtils.dropColumns(old, "ceupdateplayerevent", new String[]{"battingHand"});
        MigrationUtils.dropColumns(old, "match", new String[]{"eventsJson", "locked", "transferCode"});
        // notes goes the other way from the rest: the old schema has it and the 23 to 24 step
        // drops it, as MigrationTest checks.
        MigrationUtils.addColumn(old, "matchplayer", "notes");
        // Only name is given, so the other columns take their defaults; this row is what the
        // upgrade test looks for afterwards.
        old.execSQL("INSERT INTO club (name) VALUES (?)", new Object[]{"Old Boys"});
        // The stored version is what the manager compares with its own when it opens the file, so
        // the upgrade starts from here.
        old.setVersion(version);
        // Closed before the manager opens the same file.
        old.close();
    }

    /** The entity columns that the manager's database lacks, as table.column. */
    private static List<String> missingColumns(DatabaseOrmManager manager) throws Exception {
        List<String> missing = new ArrayList<>();
        SQLiteDatabase db = manager.getWritableDatabase();
        for (Class<?> entity : ENTITIES) {
            @SuppressWarnings({"unchecked", "rawtypes"})
            TableInfo<?, ?> table = ((BaseDaoImpl<?, ?>) manager.getDao((Class) entity)).getTableInfo();
            Set<String> columns = new HashSet<>();
            try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table.getTableName() + ")", null)) {
                while (cursor.moveToNext()) {
                    // Both sides are lower-cased because SQLite matches column names without
                    // regard to case, while entity field names mix cases, such as isPostAction.
                    columns.add(cursor.getString(cursor.getColumnIndex("name")).toLowerCase(Locale.US));
                }
            }
            for (FieldType field : table.getFieldTypes()) {
                // Foreign collections have no column of their own, since they are read through the
                // other table's foreign key, so they are skipped.
                if (!field.isForeignCollection() && !columns.contains(field.getColumnName().toLowerCase(Locale.US))) {
                    missing.add(table.getTableName() + "." + field.getColumnName());
                }
            }
        }
        return missing;
    }
}
