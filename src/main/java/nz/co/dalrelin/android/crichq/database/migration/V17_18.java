package nz.co.dalrelin.android.crichq.database.migration;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import nz.co.dalrelin.android.crichq.match.model.Toss;

import org.jetbrains.annotations.NotNull;

/**
 * Add Toss table, move toss data to Toss table then delete toss data from Match table
 */
public class V17_18 {

    /**
     * The order matters. Toss rows are copied from match before the toss columns are dropped, and
     * toss_id is added only after the drop.
     */
    public static int upgrade(ConnectionSource connectionSource, @NotNull SQLiteDatabase db) throws SQLException {
        // Create new Toss table
        TableUtils.createTableIfNotExists(connectionSource, Toss.class);

        // Copy data from Match table to Toss table
        db.execSQL("INSERT INTO toss(_id, decision, teamWon) SELECT _id, tossElect, tossTeamWon FROM match");

        // Drop toss data from Match table
        MigrationUtils.dropColumns(db, "match", new String[] {"tossTeamWon", "tossElect"});

        // Add Toss FK to Match table
        MigrationUtils.addColumn(db, "match", "toss_id");

        // Update new Match column to point to new Toss data
        db.execSQL("UPDATE match SET toss_id = _id");

        return 18;
    }
}
