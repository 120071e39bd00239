/*
 * Indexes sync entities under one of two keys: a positive backend id in serverEntities, or a
 * non-empty temporary id in deviceEntities while no backend id exists. add files an entity that
 * has a backend id under that id and drops any entry under its temporary id, so an entity is
 * normally held once and size is the sum of both maps. The two-id get moves a device entry into
 * the server map once a backend id is known. The Set methods, iteration and array copies all work
 * through these two maps.
 */
package nz.co.dalrelin.android.crichq.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nz.co.dalrelin.android.crichq.entity.SyncableEntity;
import nz.co.dalrelin.android.crichq.entity.SyncableEntityKey;
import nz.co.dalrelin.android.crichq.util.helpers.ThreadHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SyncableEntityMap implements Set<SyncableEntity>, Iterable<SyncableEntity> {

    /**
     * Entities with no positive backend id, keyed by their temporary id.
     */
    private final Map<String, SyncableEntity> deviceEntities = new HashMap<>();
    /**
     * Entities keyed by a positive backend id; they may still carry a temporary id, which get
     * scans for.
     */
    private final Map<Long, SyncableEntity> serverEntities = new HashMap<>();

    /**
     * Add an entry to this set.
     * @return always returns true.
     */
    @Override
    public boolean add(@NotNull SyncableEntity entity) {
        ThreadHelper.crashIfNotMainThread();
        final long serverId = entity.getBackendId();
        final String temporaryId = entity.getTemporaryId();
        // A backend id of zero or less counts as unset. Example: backend id 7 with temporary id
        // "t1" is stored under 7, and any entry under "t1" is dropped.
        if (serverId > 0) {
            serverEntities.put(serverId, entity);
            if (!TextUtils.isEmpty(temporaryId)) {
                // Remove the device entity, because it's a duplicate
                deviceEntities.remove(temporaryId);
            }
        } else if (!TextUtils.isEmpty(temporaryId)) {
            deviceEntities.put(temporaryId, entity);
        } else {
            // An entity with neither id cannot be keyed, so nothing is stored and the call fails.
            throw new IllegalArgumentException("You need at least one valid entity id.");
        }
        return true;
    }

    /**
     * Looks up by backend id first and then by temporary id; a lookup can move an entry between
     * the maps.
     */
    @Nullable
    public SyncableEntity get(long serverId, String deviceId) {
        ThreadHelper.crashIfNotMainThread();
        SyncableEntity info = null;
        if (serverId > 0) {
            info = serverEntities.get(serverId);
        }
        if (info == null && !TextUtils.isEmpty(deviceId)) {
            // Both ids are given but only the device entry exists, so the entry moves into
            // serverEntities under serverId and later lookups by serverId alone find it. The
            // entity object's own ids are not changed here.
            if (serverId > 0) {
                info = deviceEntities.remove(deviceId);
                if (info != null) {
                    serverEntities.put(serverId, info);
                }
            } else {
                info = deviceEntities.get(deviceId);
                // An entity that has since got its backend id keeps its temporary id.
                for (SyncableEntity entity : serverEntities.values()) {
                    // The info == null check keeps the first match, but the loop still visits
                    // every server entry.
                    if (info == null && deviceId.equals(entity.getTemporaryId())) {
                        info = entity;
                    }
                }
            }
        }
        return info;
    }

    /**
     * Remove an entry from this set.
     * @return true if the entry existed prior to calling this.
     * @throws IllegalArgumentException if the entity has no ids.
     */
    @Override
    public boolean remove(@NotNull Object object) {
        // A non-SyncableEntity argument throws ClassCastException, and null throws at the getter
        // call.
        SyncableEntity entity = (SyncableEntity) object;
        boolean found = false;
        ThreadHelper.crashIfNotMainThread();
        final long serverId = entity.getBackendId();
        final String temporaryId = entity.getTemporaryId();
        if (serverId > 0) {
            SyncableEntity info = serverEntities.remove(serverId);
            // The temporary-id map is tried only when the backend id finds nothing; add normally
            // leaves no temporary entry for an entity that has a backend id.
            if (info == null && !TextUtils.isEmpty(temporaryId)) {
                info = deviceEntities.remove(temporaryId);
            }
            found = (info != null);
        } else if (!TextUtils.isEmpty(temporaryId)) {
            found = deviceEntities.remove(temporaryId) != null;
        } else {
            throw new IllegalArgumentException("You need at least one valid entity id.");
        }
        return found;
    }

    @Nullable
    public SyncableEntity get(@NotNull SyncableEntityKey entity) {
        // Same lookup as the two-id get, so it can also move a device entry into the server map.
        return get(entity.getBackEndId(), entity.getTemporaryId());
    }

    @NotNull
    public Collection<SyncableEntity> values() {
        ThreadHelper.crashIfNotMainThread();
        // Returns a new list with server entries first and then device entries; changing the list
        // does not change this map.
        List<SyncableEntity> holder = new ArrayList<>(serverEntities.values());
        holder.addAll(deviceEntities.values());
        return holder;
    }

    @Override
    public boolean addAll(@NotNull Collection<? extends SyncableEntity> collection) {
        // Stops at the first entity with no ids and leaves the entities before it added.
        for (SyncableEntity info : collection) {
            add(info);
        }
        return true;
    }

    @Override
    public void clear() {
        deviceEntities.clear();
        serverEntities.clear();
    }

    /**
     * Checks for contains for all of the objects in the collection.
     * DOES not care if the objects are actually what you think they are.
     * @return true if all associated keys are present.
     */
    @Override
    public boolean containsAll(Collection<?> collection) {
        boolean all = true;
        // The first missing entity ends the scan; an empty collection yields true.
        for (SyncableEntity info : (Collection<SyncableEntity>) collection) {
            if (!contains(info)) {
                all = false;
                break;
            }
        }
        return all;
    }

    @Override
    public boolean contains(Object object) {
        SyncableEntity info = (SyncableEntity) object;
        final long serverId = info.getBackendId();
        final String temporaryId = info.getTemporaryId();
        // Matches by keys only, not by equals. Unlike the temporary-id lookup in get, this does
        // not scan server entries for a matching temporary id.
        return (serverId > 0 && serverEntities.containsKey(serverId)) || !TextUtils.isEmpty(temporaryId) && deviceEntities.containsKey(temporaryId);
    }

    /**
     * Is this map empty?
     * @return true if there are no entities in this map; otherwise false.
     */
    @Override
    public boolean isEmpty() {
        return deviceEntities.isEmpty() && serverEntities.isEmpty();
    }

    /**
     * @return true if the set was modified.
     */
    @Override
    public boolean removeAll(Collection<?> collection) {
        boolean changed = false;
        // The |= keeps true once any removal succeeds, and every element is still tried.
        for (SyncableEntity remove : (Collection<SyncableEntity>) collection) {
            changed |= remove(remove);
        }
        return changed;
    }

    /**
     * @return always true.
     */
    @Override
    public boolean retainAll(Collection<?> collection) {
        // Replaces the contents with the given entities instead of keeping an intersection:
        // anything missing from the collection is gone, and entities from the collection that were
        // not held before are added.
        clear();
        for (SyncableEntity retain : (Collection<SyncableEntity>) collection) {
            add(retain);
        }
        return true;
    }

    @Override
    public int size() {
        // Counts both maps; an entity is counted once as long as add's duplicate removal holds.
        return serverEntities.size() + deviceEntities.size();
    }

    @NonNull
    @Override
    public Object[] toArray() {
        ThreadHelper.crashIfNotMainThread();
        List<SyncableEntity> holder = new ArrayList<>(serverEntities.values());
        holder.addAll(deviceEntities.values());
        return holder.toArray();
    }

    @NonNull
    @Override
    public <T> T[] toArray(T[] array) {
        final List<SyncableEntity> holder = new ArrayList<>(serverEntities.values());
        holder.addAll(deviceEntities.values());
        return holder.toArray(array);
    }

    @NotNull
    @Override
    public Iterator<SyncableEntity> iterator() {
        return new Iterator<SyncableEntity>() {
            @NotNull
            final Iterator<SyncableEntity> valuesIterator = values().iterator();

            @Nullable
            SyncableEntity lastValue = null;

            @Override
            public boolean hasNext() {
                return valuesIterator.hasNext();
            }

            @Nullable
            @Override
            public SyncableEntity next() {
                lastValue = valuesIterator.next();
                return lastValue;
            }

            @Override
            public void remove() {
                // Removes the entity from the snapshot and then from the map by lastValue's ids;
                // if next has not been called, the snapshot iterator throws IllegalStateException
                // first.
                valuesIterator.remove();
                SyncableEntityMap.this.remove(lastValue);
            }
        };
    }

}
