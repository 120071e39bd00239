package nz.co.dalrelin.android.crichq.database.migration;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Provides helpful methods for upgrading databases/tables using ALTER TABLE commands
 *
 */
public class MigrationUtils {

    /**
     * Example: dropping b from t(a INTEGER PRIMARY KEY, b TEXT, c TEXT) renames t to t_old,
     * creates t(a INTEGER PRIMARY KEY,c TEXT), copies a,c across and drops t_old. The column list
     * is read before the rename because afterwards tableName no longer exists.
     */
    public static void dropColumns(@NotNull final SQLiteDatabase db, final String tableName, final String[] colsToRemove) throws SQLException {
        // If a table with this suffixed name already exists, the rename step fails before the
        // original table is changed.
        String oldTableName = tableName + "_old";
        List<Column> columns = getNewColumns(db, tableName, colsToRemove);

        //Get comma separated list of columns with definitions
        String columnDefinitionList = TextUtils.join(",", columns);

        //Get a list of column names
        List<String> columnNames = new ArrayList<>();
        for (Column column : columns) {
            columnNames.add(column.getName());
        }
        String columnNameList = TextUtils.join(",", columnNames);

        String alterTable = "ALTER TABLE " + tableName + " RENAME TO " + oldTableName;
        db.execSQL(alterTable);

        String createTable = "CREATE TABLE " + tableName + "(" + columnDefinitionList + ")";
        db.execSQL(createTable);

        String insertValues = "INSERT INTO " + tableName + "(" + columnNameList + ") SELECT " + columnNameList + " FROM " + oldTableName;
        db.execSQL(insertValues);

        String dropTable = "DROP TABLE " + oldTableName;
        db.execSQL(dropTable);
    }

    private static List<Column> getNewColumns(@NotNull final SQLiteDatabase db, String tableName, String[] colsToRemove) {
        List<Column> columns = new ArrayList<>();
        String tablePragma = "PRAGMA table_info(" + tableName + ");";
        Cursor cursor = db.rawQuery(tablePragma, null);

        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String dataType = cursor.getString(cursor.getColumnIndex("type"));
            boolean isPrimaryKey = false;

            if (cursor.getInt(cursor.getColumnIndex("pk")) != 0)
                isPrimaryKey = true;

            boolean addColumn = true;

            for (String removedColName : colsToRemove) {
                // Matching is exact and case-sensitive; an empty colsToRemove keeps every column.
                if (removedColName.equals(name)) {
                    addColumn = false;
                    break;
                }
            }

            if (addColumn) {
                columns.add(new Column(name, dataType, isPrimaryKey));
            }
        }

        //Cleanup
        cursor.close();

        return columns;
    }

    public static void addColumn(@NotNull final SQLiteDatabase db, final String tableName, String newColumnName) {
        String query = "ALTER TABLE " + tableName + " ADD COLUMN " + newColumnName;
        db.execSQL(query);
    }

    public static void addColumn(@NotNull final SQLiteDatabase db, final String tableName, String newColumnName, String columnType, String defaultValue) {
        // defaultValue is inserted verbatim, so a text default must include its own SQL quotes.
        String query = "ALTER TABLE " + tableName + " ADD COLUMN " + newColumnName + " " + columnType + " DEFAULT " + defaultValue ;
        db.execSQL(query);
    }

    private static class Column{
        private String name;
        private String dataType;
        private boolean isPrimaryKey;

        public Column(String name, String dataType, boolean isPrimaryKey){
            this.name= name;
            this.dataType = dataType;
            this.isPrimaryKey = isPrimaryKey;
        }

        @Override
        public String toString() {
            // TextUtils.join calls this for each column, so the result is the column's definition
            // inside CREATE TABLE, such as "a INTEGER PRIMARY KEY".
            String column = this.name + " " + this.dataType;

            if(this.isPrimaryKey){
                column += " PRIMARY KEY";
            }

            return column;
        }

        public String getName(){
            return this.name;
        }
    }
}
