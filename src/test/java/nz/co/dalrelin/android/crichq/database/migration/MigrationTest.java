package nz.co.dalrelin.android.crichq.database.migration;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MigrationTest {
    private SQLiteDatabase db;

    @Before
    public void open() {
        // create(null) gives an in-memory database, so nothing carries over between tests.
        db = SQLiteDatabase.create(null);
    }

    @After
    public void close() {
        db.close();
    }

    private List<String> columns(String table) {
        List<String> names = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        return names;
    }

    @Test
    public void v23To24DropsPlayerNotesKeepsRowsAndAddsMatchColumns() throws Exception {
        db.execSQL("CREATE TABLE matchplayer (_id INTEGER PRIMARY KEY, match_id INTEGER, notes VARCHAR, name VARCHAR)");
        db.execSQL("CREATE TABLE match (_id INTEGER PRIMARY KEY, name VARCHAR)");
        db.execSQL("INSERT INTO matchplayer (_id, match_id, notes, name) VALUES (7, 3, 'gone', 'Smith')");

        // upgrade returns the version it leaves the database at, and here it runs with null as its
        // first argument.
        assertEquals(24, V23_24.upgrade(null, db));

        // The column lists show notes gone with the other columns in their old order, and the new
        // match columns appended at the end.
        assertEquals("[_id, match_id, name]", columns("matchplayer").toString());
        assertEquals("[_id, name, eventsJson, locked, transferCode]", columns("match").toString());
        // Reading the row back checks that removing notes kept the data: id 7, match 3, name
        // Smith.
        Cursor cursor = db.rawQuery("SELECT _id, match_id, name FROM matchplayer", null);
        cursor.moveToFirst();
        assertEquals(7, cursor.getInt(0));
        assertEquals(3, cursor.getInt(1));
        assertEquals("Smith", cursor.getString(2));
        cursor.close();
    }
}
