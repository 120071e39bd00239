/*
 * Identifies a syncable entity by its entity class plus either a positive back-end id or a
 * temporary id. Keys are built from explicit values or from a JSON object. They are compared by a
 * rule that uses the back-end ids when both keys have a positive one and the temporary ids
 * otherwise. They travel between Android components as a Parcelable whose write and read order
 * must stay in step.
 */
package nz.co.dalrelin.android.crichq.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class SyncableEntityKey implements Parcelable {

    /**
     * Counts as assigned only when above zero; zero or a negative value sends equality to the
     * temporary id.
     */
    private final long backEndId;
    private final String temporaryId;

    @NotNull
    private final Class<? extends SyncableEntity> entityClass;

    public SyncableEntityKey(long backEndId, @NotNull Class<? extends SyncableEntity> entityClass) {
        this.backEndId = backEndId;
        this.entityClass = entityClass;
        // Keys built this way carry the literal "-1" as temporary id, so two of them of the same
        // class without a positive back-end id compare equal.
        this.temporaryId = "-1";
    }

    public SyncableEntityKey(long backEndId, @NotNull String temporaryId, @NotNull Class<? extends SyncableEntity> entityClass) {
        this.backEndId = backEndId;
        this.entityClass = entityClass;
        this.temporaryId = temporaryId;
    }

    public SyncableEntityKey(@NotNull Class<? extends SyncableEntity> entityClass, @NotNull JSONObject jObj) {
        this.entityClass = entityClass;
        // optInt yields 0 when "id" is absent, which makes this key compare by temporary id.
        this.backEndId = jObj.optInt("id");
        this.temporaryId = jObj.optString("temporary_id");
    }

    public long getBackEndId() {
        return backEndId;
    }

    public String getTemporaryId() {
        return temporaryId;
    }

    @NotNull
    public Class getEntityClass() {
        return entityClass;
    }

    @Override
    public int hashCode() {
        // Hashes only the class because two equal keys may share either the back-end id or the
        // temporary id, so neither id can feed the hash without breaking the hashCode contract;
        // all keys of one class therefore share a hash.
        return entityClass.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        boolean result = true;
        if (this != other) {
            if (!(other instanceof SyncableEntityKey)) {
                result = false;
            } else {
                SyncableEntityKey otherKey = (SyncableEntityKey) other;
                if (!entityClass.equals(otherKey.entityClass)) {
                    result = false;
                } else {
                    long otherBackEndId = otherKey.backEndId;
                    // Example: back-end ids 5 and 5 match whatever the temporary ids are, while
                    // ids 5 and 0 fall through to the temporary-id comparison below.
                    if (backEndId > 0 && otherBackEndId > 0) {
                        if (backEndId != otherBackEndId) {
                            result = false;
                        }
                    } else {
                        // Two null temporary ids count as equal; a null on only one side does not.
                        if (temporaryId != null) {
                            result = temporaryId.equals(otherKey.getTemporaryId());
                        } else if (otherKey.temporaryId != null) {
                            result = false;
                        }
                    }
                }
            }
        }
        return result;
    }

    protected SyncableEntityKey(@NotNull Parcel in) {
        // Reads must follow the order used by writeToParcel: long, then string, then the class
        // value.
        backEndId = in.readLong();
        temporaryId = in.readString();
        entityClass = (Class) in.readValue(getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel dest, int flags) {
        dest.writeLong(backEndId);
        dest.writeString(temporaryId);
        dest.writeValue(entityClass);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<SyncableEntityKey> CREATOR = new Parcelable.Creator<SyncableEntityKey>() {
        @NotNull
        @Override
        public SyncableEntityKey createFromParcel(@NotNull Parcel in) {
            return new SyncableEntityKey(in);
        }

        @NotNull
        @Override
        public SyncableEntityKey[] newArray(int size) {
            return new SyncableEntityKey[size];
        }
    };

}
