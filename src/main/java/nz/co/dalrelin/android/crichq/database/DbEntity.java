/*
 * Gives every row class the generated local primary key and a comparison that treats two objects
 * as the same row when they are one instance or share a saved id.
 */
package nz.co.dalrelin.android.crichq.database;

import com.j256.ormlite.field.DatabaseField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the ORMLite row classes. dbId is the local SQLite primary key, column "_id": it stays 0
 * until the row is inserted, when ORMLite writes the generated id back into the object.
 */
public abstract class DbEntity {

    /**
     * ORMLite fills this on insert and on every read, so it is only 0 on objects never saved.
     */
    @DatabaseField(generatedId = true, columnName = "_id")
    protected long dbId;

    public long getDbId() {
        return dbId;
    }

    /**
     * The same instance, or the same row once it is saved.
     */
    protected static boolean isSameRow(@Nullable DbEntity linked, @NotNull DbEntity entity) {
        // Example: two unsaved objects both have dbId 0, so they match only if they are the same
        // instance; a saved object with dbId 5 matches any loaded copy with dbId 5, and a null
        // link never matches.
        return linked == entity || (linked != null && entity.getDbId() > 0 && linked.getDbId() == entity.getDbId());
    }
}
