/*
 * Rebuilds the matchtypetemplate table inside one transaction. The old table is renamed aside, a
 * new table is created from the DBCOLS list, every row is copied across with INSERT ... SELECT,
 * and the renamed table is dropped. DBCOLS drives both the CREATE and the copy, and it pairs each
 * new column with the old column that fills it. Because of that pairing, one old
 * non-legal-delivery setting can fill both a wide column and a no-ball column. upgrade returns 4,
 * the schema version reached.
 */
package nz.co.dalrelin.android.crichq.database.migration;

import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import nz.co.dalrelin.android.crichq.util.LogManager;

import org.jetbrains.annotations.NotNull;

public class V3_4 {

    /**
     * Marker in DBCOLS meaning the new column is filled from an old column of the same name;
     * upgrade replaces it with the column's own name before building the SELECT list.
     */
    private static final String SAME_NAME = "SAME_NAME";
    /**
     * Old single columns shared by wides and no-balls; each one feeds two new columns in DBCOLS.
     */
    private static final String DBCOL_ALWAYSREBOWLNLDELIVERIES = "alwaysrebowlnldeliveries";
    private static final String DBCOL_REBOWLLASTBALL = "rebowllastball";
    private static final String DBCOL_REBOWLLASTOVER = "rebowllastover";
    private static final String DBCOL_NONLEGALDELIVERYVALUE = "nonlegaldeliveryvalue";

    /**
     * If any statement throws before setTransactionSuccessful, endTransaction rolls back the
     * rename, create and copy together, and the exception reaches the caller instead of a version
     * number.
     */
    public static int upgrade(final @NotNull SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // Renaming first frees the original name for the new table while keeping the old rows
            // readable for the copy below.
            String sql = "ALTER TABLE matchtypetemplate RENAME TO oldmatchtypetemplate;";
            LogManager.d(V3_4.class, sql);
            db.execSQL(sql);

            String cols = "";
            // Builds the column definitions in enum declaration order, e.g. "_id INTEGER PRIMARY
            // KEY, fk INTEGER, ..." and ending with "playersperteam INTEGER" with no trailing
            // comma.
            for (int i = 0, columnsLength = DBCOLS.values().length; i < columnsLength; i++) {
                DBCOLS col = DBCOLS.values()[i];
                if (i == columnsLength - 1) { // If this is the last entry then don't need a ','
                    // %s calls DBCOLTYPE.toString(), which gives the SQL text such as "INTEGER
                    // PRIMARY KEY" rather than the constant name INTEGER_PRIMARY_KEY.
                    cols += String.format(Locale.US, "%s %s", col.getColName(), col.getColType());
                } else {
                    cols += String.format(Locale.US, "%s %s, ", col.getColName(), col.getColType());
                }
            }
            sql = String.format(Locale.US, "CREATE TABLE %s(%s);", "matchtypetemplate", cols);
            LogManager.d(V3_4.class, sql);
            db.execSQL(sql);

            String newCols = "";
            String oldCols = "";
            // Both lists are built in the same order, so the i-th new column receives the i-th
            // selected old column; e.g. widevalue and noballvalue both select
            // nonlegaldeliveryvalue.
            for (int i = 0, columnsLength = DBCOLS.values().length; i < columnsLength; i++) {
                DBCOLS col = DBCOLS.values()[i];
                String copyCol = col.getCopyColumn();
                if (copyCol.equals(SAME_NAME)) {
                    copyCol = col.getColName();
                }

                if (i == columnsLength - 1) { // If this is the last entry then don't need a ','
                    newCols += String.format(Locale.US, "%s", col.getColName());
                    oldCols += String.format(Locale.US, "%s", copyCol);
                } else {
                    newCols += String.format(Locale.US, "%s, ", col.getColName());
                    oldCols += String.format(Locale.US, "%s, ", copyCol);
                }
            }
            // Yields "INSERT INTO matchtypetemplate(_id, fk, ...) SELECT _id, fk, ... FROM
            // oldmatchtypetemplate;" so every old row becomes one new row.
            sql = String.format(Locale.US, "INSERT INTO %s(%s) SELECT %s FROM %s;", "matchtypetemplate", newCols, oldCols, "oldmatchtypetemplate");
            LogManager.d(V3_4.class, sql);
            db.execSQL(sql);

            // Dropped only after the copy, since the INSERT reads from this table.
            sql = "DROP TABLE oldmatchtypetemplate;";
            LogManager.d(V3_4.class, sql);
            db.execSQL(sql);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return 4;
    }

    private enum DBCOLTYPE {
        INTEGER_PRIMARY_KEY("INTEGER PRIMARY KEY"),
        INTEGER("INTEGER"),
        TEXT("TEXT"),
        DATE("DATE");

        /**
         * The CREATE statement depends on this text through %s, so it must be valid SQLite type
         * syntax.
         */
        @Override
        public String toString() {
            return name;
        }

        private final String name;

        DBCOLTYPE(String name) {
            this.name = name;
        }
    }

    /**
     * Columns of the rebuilt table, in creation and copy order; each entry gives the new name, its
     * SQL type, and the old column that fills it or SAME_NAME.
     */
    private enum DBCOLS {
        ID(0, "_id", DBCOLTYPE.INTEGER_PRIMARY_KEY, SAME_NAME),
        FKID(1, "fk", DBCOLTYPE.INTEGER, SAME_NAME),
        ORDER(2, "ord", DBCOLTYPE.INTEGER, SAME_NAME),
        BACKEND_ID(3, "id", DBCOLTYPE.TEXT, SAME_NAME),
        TIMESTAMPID(4, "temporary_id", DBCOLTYPE.TEXT, SAME_NAME),
        VERSION(5, "lock_version", DBCOLTYPE.TEXT, SAME_NAME),
        SOURCETYPE(6, "sourcetype", DBCOLTYPE.INTEGER, SAME_NAME),
        SYNCTYPE(7, "synctype", DBCOLTYPE.TEXT, SAME_NAME),
        NAME(8, "name", DBCOLTYPE.TEXT, "name"),
        /**
         * Filled from the old column spelled predefinedType.
         */
        PREDEFINED_MATCH_TYPE(9, "predefinedtype", DBCOLTYPE.INTEGER, "predefinedType"),
        BALLSPEROVER(10, "ballsperover", DBCOLTYPE.INTEGER, SAME_NAME),
        CAPDELIVERIES(11, "capdeliveries", DBCOLTYPE.INTEGER, SAME_NAME),
        MAXDELIVERIESPEROVER(12, "maxdeliveriesperover", DBCOLTYPE.INTEGER, SAME_NAME),
        INNINGS1OVERS(13, "innings1overs", DBCOLTYPE.INTEGER, SAME_NAME),
        INNINGS2OVERS(14, "innings2overs", DBCOLTYPE.INTEGER, SAME_NAME),
        ALLOWBATAGAIN(15, "allowbatagain", DBCOLTYPE.INTEGER, SAME_NAME),
        LASTMANSTANDS(16, "lastmanstands", DBCOLTYPE.INTEGER, SAME_NAME),
        MAXRUNSBATTING(17, "maxrunsbatting", DBCOLTYPE.INTEGER, SAME_NAME),
        MAXOVERSBATTING(18, "maxoversbatting", DBCOLTYPE.INTEGER, SAME_NAME),
        MAXOVERSBOWLING(19, "maxoversbowling", DBCOLTYPE.INTEGER, SAME_NAME),
        UNLIMITEDLASTOVER(20, "unlimitedlastover", DBCOLTYPE.INTEGER, SAME_NAME),

        /**
         * The old non-legal-delivery settings are split here: each of the four old columns is
         * selected twice, once for wides and once for no-balls, so both start with the same value.
         */
        ALWAYS_REBOWL_WIDES(21, "alwaysrebowlwides", DBCOLTYPE.INTEGER, DBCOL_ALWAYSREBOWLNLDELIVERIES),
        REBOWL_WIDES_LAST_BALL(22, "rebowlwideslastball", DBCOLTYPE.INTEGER, DBCOL_REBOWLLASTBALL),
        REBOWL_WIDES_LAST_OVER(23, "rebowlwideslastover", DBCOLTYPE.INTEGER, DBCOL_REBOWLLASTOVER),
        WIDE_VALUE(24, "widevalue", DBCOLTYPE.INTEGER, DBCOL_NONLEGALDELIVERYVALUE),
        ALWAYS_REBOWL_NO_BALLS(25, "alwaysrebowlnoballs", DBCOLTYPE.INTEGER, DBCOL_ALWAYSREBOWLNLDELIVERIES),
        REBOWL_NO_BALLS_LAST_BALL(26, "rebowlnoballslastball", DBCOLTYPE.INTEGER, DBCOL_REBOWLLASTBALL),
        REBOWL_NO_BALLS_LAST_OVER(27, "rebowlnoballslastover", DBCOLTYPE.INTEGER, DBCOL_REBOWLLASTOVER),
        NO_BALL_VALUE(28, "noballvalue", DBCOLTYPE.INTEGER, DBCOL_NONLEGALDELIVERYVALUE),

        WICKETVALUE(29, "wicketvalue", DBCOLTYPE.INTEGER, SAME_NAME),
        WICKETISDISMISAL(30, "wicketisdismisal", DBCOLTYPE.INTEGER, SAME_NAME),
        WICKETTYPES(31, "wickettypes", DBCOLTYPE.TEXT, SAME_NAME),
        PLAYERSPERTEAM(32, "playersperteam", DBCOLTYPE.INTEGER, SAME_NAME);

        final int index;
        final String name;
        final DBCOLTYPE colType;
        final String copyColumn;

        DBCOLS(int index, String name, DBCOLTYPE colType, String copyColum) {
            this.index = index;
            this.name = name;
            this.colType = colType;
            this.copyColumn = copyColum;
        }

        public String getColName() {
            return name;
        }

        public DBCOLTYPE getColType() {
            return colType;
        }

        public String getCopyColumn() { return copyColumn; }
    }
}
