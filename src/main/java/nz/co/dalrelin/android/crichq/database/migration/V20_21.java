/*
 * Moves the schema to version 21 in three stages and then returns 21. First ORMLite creates
 * fifteen new event tables. Then MigrationUtils drops the columns the penalty event no longer
 * uses. Last, MigrationUtils adds columns to the ball, extra ball and wicket event tables. The
 * later steps name tables that earlier migrations created or renamed, so they assume the chain up
 * to version 20 has already run.
 */
package nz.co.dalrelin.android.crichq.database.migration;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import nz.co.dalrelin.android.crichq.engine.events.CEReplacePlayerEvent;
import nz.co.dalrelin.android.crichq.engine.events.CESetInjuredPlayerEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEUninjuredPlayerEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEUpdatePlayerEvent;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CEBoundaryRopeRegressionEvent;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CEPlayerOfTheMatchEvent;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CEPlayerOrder;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CESetBattingOrderEvent;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CESetDangerEvent;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CESetRunInEvent;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CESetTossEvent;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CETeamReviewEvent;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CETeamReviewOutcomeEvent;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CEUmpireReviewEvent;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CEWeatherEvent;

import org.jetbrains.annotations.NotNull;

public class V20_21 {
    /**
     * The three event tables renamed in V15_V16 that receive the new columns below; they are
     * reached by name, not through an ORMLite class.
     */
    private static final String TABLE_CE_BALL_EVENT = "ceballevent";
    private static final String TABLE_CE_WICKET_BALL_EVENT = "cewicketevent";
    private static final String TABLE_CE_EXTRA_BALL_EVENT = "ceextraballevent";

    private static final String COLUMN_BOWLER_APPROACH = "bowlerApproach";
    private static final String COLUMN_WICKET_KEEPER_POSITION = "wicketKeeperPosition";
    private static final String COLUMN_NEXT_BALL_FREE_HIT = "nextBallFreeHit";

    /**
     * The type and default passed to the five-argument addColumn overload for bowlerApproach and
     * wicketKeeperPosition. The default is handed to MigrationUtils as the string "0", not as a
     * Java int.
     */
    private static final String COLUMN_TYPE_INTEGER = "INTEGER";
    private static final String COLUMN_DEFAULT_ZERO = "0";


    public static int upgrade(ConnectionSource connectionSource, @NotNull SQLiteDatabase database) throws SQLException {
        // createTableIfNotExists skips any table that already exists, so these fifteen calls alone
        // can be repeated without failing. CEUmpireReviewEvent and CEUpdatePlayerEvent, created
        // here, are the tables that V21_22 and V22_23 later alter, so this migration must come
        // first.
        TableUtils.createTableIfNotExists(connectionSource, CEBoundaryRopeRegressionEvent.class);
        TableUtils.createTableIfNotExists(connectionSource, CEWeatherEvent.class);
        TableUtils.createTableIfNotExists(connectionSource, CEPlayerOfTheMatchEvent.class);
        TableUtils.createTableIfNotExists(connectionSource, CESetRunInEvent.class);
        TableUtils.createTableIfNotExists(connectionSource, CESetDangerEvent.class);
        TableUtils.createTableIfNotExists(connectionSource, CESetTossEvent.class);
        TableUtils.createTableIfNotExists(connectionSource, CESetBattingOrderEvent.class);
        TableUtils.createTableIfNotExists(connectionSource, CEPlayerOrder.class);
        TableUtils.createTableIfNotExists(connectionSource, CESetInjuredPlayerEvent.class);
        TableUtils.createTableIfNotExists(connectionSource, CEUninjuredPlayerEvent.class);
        TableUtils.createTableIfNotExists(connectionSource, CEUmpireReviewEvent.class);
        TableUtils.createTableIfNotExists(connectionSource, CETeamReviewEvent.class);
        TableUtils.createTableIfNotExists(connectionSource, CETeamReviewOutcomeEvent.class);
        TableUtils.createTableIfNotExists(connectionSource, CEUpdatePlayerEvent.class);
        TableUtils.createTableIfNotExists(connectionSource, CEReplacePlayerEvent.class);

        // Remove deprecated use cases for CEPenaltyEvent
        MigrationUtils.dropColumns(database, "cepenaltyevent", new String[]{"extraPoints", "extraType", "arcSector", "backSquare",
                        "badBowl", "boundary", "cutSliderProportion", "ellipseProportion", "hasPitchMap",
                        "hasWagonWheel", "heightSliderProportion", "hitAngleRads", "pitchSquare", "runs", "wagonWheelType"});

        // Add missing columns to Ball Event
        MigrationUtils.addColumn(database, TABLE_CE_BALL_EVENT, COLUMN_BOWLER_APPROACH, COLUMN_TYPE_INTEGER, COLUMN_DEFAULT_ZERO);
        // Each of the three ball-type tables gets the same pair of INTEGER columns with default
        // "0", so they share bowlerApproach and wicketKeeperPosition. Another table that needs
        // these fields would need both calls added alongside these.
        MigrationUtils.addColumn(database, TABLE_CE_BALL_EVENT, COLUMN_WICKET_KEEPER_POSITION, COLUMN_TYPE_INTEGER, COLUMN_DEFAULT_ZERO);
        // Add missing columns to Extra Ball Event
        MigrationUtils.addColumn(database, TABLE_CE_EXTRA_BALL_EVENT, COLUMN_BOWLER_APPROACH, COLUMN_TYPE_INTEGER, COLUMN_DEFAULT_ZERO);
        MigrationUtils.addColumn(database, TABLE_CE_EXTRA_BALL_EVENT, COLUMN_WICKET_KEEPER_POSITION, COLUMN_TYPE_INTEGER, COLUMN_DEFAULT_ZERO);
        // Add missing columns to Wicket Event
        MigrationUtils.addColumn(database, TABLE_CE_WICKET_BALL_EVENT, COLUMN_BOWLER_APPROACH, COLUMN_TYPE_INTEGER, COLUMN_DEFAULT_ZERO);
        MigrationUtils.addColumn(database, TABLE_CE_WICKET_BALL_EVENT, COLUMN_WICKET_KEEPER_POSITION, COLUMN_TYPE_INTEGER, COLUMN_DEFAULT_ZERO);

        // Add free hit columns to Extra Ball Event and Wicket Event
        MigrationUtils.addColumn(database, TABLE_CE_EXTRA_BALL_EVENT, COLUMN_NEXT_BALL_FREE_HIT);
        // nextBallFreeHit goes only to the extra ball and wicket tables, not to ceballevent. It
        // uses the three-argument addColumn, so unlike the calls above, no type or default is
        // passed.
        MigrationUtils.addColumn(database, TABLE_CE_WICKET_BALL_EVENT, COLUMN_NEXT_BALL_FREE_HIT);
        return 21;
    }
}
