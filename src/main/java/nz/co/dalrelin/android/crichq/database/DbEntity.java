package nz.co.dalrelin.android.crichq.database;

import com.j256.ormlite.field.DatabaseField;

/**
 * Base of the ORMLite row classes. dbId is the local SQLite primary key, column "_id": it stays 0
 * until the row is inserted, when ORMLite writes the generated id back into the object.
 */
public abstract class DbEntity {

    @DatabaseField(generatedId = true, columnName = "_id")
    protected long dbId;

    public long getDbId() {
        return dbId;
    }
}
