/*
 * Implements ORMLite's ObjectCache with one concurrent map per registered class, keyed by id, so
 * DAOs reuse loaded objects. A class must be registered before anything is cached for it. On an
 * unregistered class every operation does nothing or answers null or 0. Entries stay until
 * removed, cleared or moved by updateId.
 */
package nz.co.dalrelin.android.crichq.database;

import com.j256.ormlite.dao.ObjectCache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Object cache that keeps a strong reference to every object put into it, so nothing is evicted
 * until it is removed or the cache is cleared. DAOs are used from the main thread and from the
 * database worker thread, so every map is concurrent.
 */
public class StrongReferenceCache implements ObjectCache {

    /**
     * Maps each registered class to its own id-to-object map.
     */
    private final ConcurrentHashMap<Class<?>, Map<Object, Object>> classMaps = new ConcurrentHashMap<>();

    public StrongReferenceCache() {
    }

    @Override
    public <T> void registerClass(Class<T> clazz) {
        // putIfAbsent keeps a class's existing entries if it is registered again.
        classMaps.putIfAbsent(clazz, new ConcurrentHashMap<Object, Object>());
    }

    @Override
    public <T, ID> T get(Class<T> clazz, ID id) {
        Map<Object, Object> objectMap = classMaps.get(clazz);
        // An unregistered class and a null id both answer like a miss.
        if (objectMap == null || id == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        T castObject = (T) objectMap.get(id);
        return castObject;
    }

    @Override
    public <T, ID> void put(Class<T> clazz, ID id, T data) {
        Map<Object, Object> objectMap = classMaps.get(clazz);
        // The concurrent map takes no null keys or values; such an entry is simply not cached.
        if (objectMap != null && id != null && data != null) {
            objectMap.put(id, data);
        }
    }

    @Override
    public <T, ID> void remove(Class<T> clazz, ID id) {
        Map<Object, Object> objectMap = classMaps.get(clazz);
        // A null id is skipped, since the concurrent map takes no null keys.
        if (objectMap != null && id != null) {
            objectMap.remove(id);
        }
    }

    @Override
    public <T, ID> T updateId(Class<T> clazz, ID oldId, ID newId) {
        Map<Object, Object> objectMap = classMaps.get(clazz);
        if (objectMap == null || oldId == null || newId == null) {
            return null;
        }
        // Example: an object cached under id 0 and moved to id 7 is then found only under 7; when
        // nothing was cached under the old id, nothing is added and null is returned.
        Object data = objectMap.remove(oldId);
        if (data == null) {
            return null;
        }
        objectMap.put(newId, data);
        @SuppressWarnings("unchecked")
        T castObject = (T) data;
        return castObject;
    }

    @Override
    public <T> void clear(Class<T> clazz) {
        Map<Object, Object> objectMap = classMaps.get(clazz);
        if (objectMap != null) {
            objectMap.clear();
        }
    }

    @Override
    public void clearAll() {
        // Only the entries are cleared; the classes stay registered, so later puts still cache.
        for (Map<Object, Object> objectMap : classMaps.values()) {
            objectMap.clear();
        }
    }

    @Override
    public <T> int size(Class<T> clazz) {
        Map<Object, Object> objectMap = classMaps.get(clazz);
        // An unregistered class counts as 0.
        return objectMap == null ? 0 : objectMap.size();
    }

    @Override
    public int sizeAll() {
        int size = 0;
        // Example: two classes holding 3 and 4 objects give 7.
        for (Map<Object, Object> objectMap : classMaps.values()) {
            size += objectMap.size();
        }
        return size;
    }
}
