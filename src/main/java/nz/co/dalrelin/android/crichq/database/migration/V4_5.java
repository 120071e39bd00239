/*
 * Adds new columns to three existing tables, using one ALTER TABLE ... ADD COLUMN statement per
 * column. Every EventCol becomes an INTEGER column on event with DEFAULT 0, and every
 * ClubPlayerCol is added to clubplayer with no default. A TEXT initials column is also added to
 * matchplayer. upgrade returns 5, the schema version reached.
 */
package nz.co.dalrelin.android.crichq.database.migration;

import android.database.sqlite.SQLiteDatabase;

import org.jetbrains.annotations.NotNull;

public class V4_5 {
    private static final String EVENT_TABLE_NAME = "event";
    private static final String CLUB_PLAYER_TABLE_NAME = "clubplayer";
    private static final String MATCH_PLAYER_TABLE_NAME = "matchplayer";
    /**
     * Placeholders are table, column, type and a trailing clause, e.g. "ALTER TABLE event ADD
     * COLUMN wagonWheel INTEGER DEFAULT 0".
     */
    private static final String ALTER_TABLE = "ALTER TABLE %s ADD COLUMN %s %s %s";
    /**
     * Fills the trailing clause when no default is wanted, so rows that already exist hold NULL in
     * the new column.
     */
    private static final Object EMPTY_STRING = "";
    private static final String DEFAULT_INT_ZERO = "DEFAULT 0";

    public static int upgrade(final @NotNull SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        int length = EventCol.values().length;
        for (int i = 0; i < length; i++) {
            EventCol col = EventCol.values()[i];
            // ALTER TABLE table_name ADD column_name datatype;
            sql.setLength(0);
            // type.name() supplies the SQL type directly, because the DbColType constant names are
            // the type keywords.
            String execString = sql.append(String.format(ALTER_TABLE, EVENT_TABLE_NAME, col.name, col.type.name(), DEFAULT_INT_ZERO)).toString();
            db.execSQL(execString);
        }

        sql.setLength(0);
        length = ClubPlayerCol.values().length;
        for (int i = 0; i < length; i++) {
            ClubPlayerCol col = ClubPlayerCol.values()[i];
            // ALTER TABLE table_name ADD column_name datatype;
            sql.setLength(0);
            // With EMPTY_STRING the statement ends in a space, e.g. "ALTER TABLE clubplayer ADD
            // COLUMN phone TEXT ", which SQLite accepts.
            String execString = sql.append(String.format(ALTER_TABLE, CLUB_PLAYER_TABLE_NAME, col.name, col.type.name(), EMPTY_STRING)).toString();
            db.execSQL(execString);
        }

        sql.setLength(0);
        // matchplayer gets its own initials column, the same name and type as
        // ClubPlayerCol.INITIALS.
        sql.append(String.format(ALTER_TABLE, MATCH_PLAYER_TABLE_NAME, "initials", DbColType.TEXT.name(), EMPTY_STRING)).toString();
        db.execSQL(sql.toString());

        return 5;
    }

    private enum DbColType {
        INTEGER,
        TEXT
    }

    /**
     * Columns added to event; all are INTEGER and get DEFAULT 0, so existing events read 0 rather
     * than NULL.
     */
    private enum EventCol {
        WAGON_WHEEL("wagonWheel", DbColType.INTEGER),
        HIT_ANGLE_RADS("hitAngleRads", DbColType.INTEGER),
        HEIGHT_SLIDER_PROPORTION("heightSliderProportion", DbColType.INTEGER),
        CUT_SLIDER_PROPORTION("cutSliderProportion", DbColType.INTEGER),
        ELLIPSE_PROPORTION("ellipseProportion", DbColType.INTEGER),
        ARC_SECTOR("arcSector", DbColType.INTEGER ),
        WAGON_WHEEL_TYPE("wagonWheelType", DbColType.INTEGER),
        PITCH_MAP("pitchMap", DbColType.INTEGER),
        PITCH_SQUARE("pitchSquare", DbColType.INTEGER),
        BACK_SQUARE("backSquare", DbColType.INTEGER),
        BAD_BOWL("badBowl", DbColType.INTEGER);

        private final String name;
        private final DbColType type;

        EventCol(String name, DbColType type) {
            this.name = name;
            this.type = type;
        }
    }

    /**
     * Columns added to clubplayer, with no default value.
     */
    private enum ClubPlayerCol {
        INITIALS("initials", DbColType.TEXT),
        PHONE("phone", DbColType.TEXT),
        EMAIL("email", DbColType.TEXT),
        GENDER("gender", DbColType.INTEGER),
        DATE_OF_BIRTH("dateOfBirth", DbColType.TEXT),
        BATTING_HAND("battingHand", DbColType.INTEGER),
        BOWLING_HAND("bowlingHand", DbColType.INTEGER),
        BOWLING_TYPE("bowlingType", DbColType.INTEGER),
        KEEPER("keeper", DbColType.INTEGER),
        PHOTO_URI("photoUri", DbColType.TEXT);

        final String name;
        final DbColType type;

        ClubPlayerCol(String name, DbColType type) {
            this.name = name;
            this.type = type;
        }
    }
}
