/*
 * Copies an Integer-keyed map into a SparseArray once at construction. After that, append, put,
 * delete, setValueAt, removeAt and remove throw UnsupportedOperationException, so those calls
 * cannot change its contents.
 */
package nz.co.dalrelin.android.crichq.util;

import android.util.SparseArray;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A SparseArray that allows no modifications.
 * @see java.util.Collections#unmodifiableMap(Map)
 */
public class UnmodifiableSparseArray<E> extends SparseArray<E> {

    public UnmodifiableSparseArray(@NotNull Map<Integer, E> map) {
        super();
        for (Map.Entry<Integer, E> integerEEntry : map.entrySet()) {
            // super.put is needed because this class's own put throws. A null map key fails here
            // when it is unboxed to int.
            super.put(integerEEntry.getKey(), integerEEntry.getValue());
        }
    }

    /**
     * Each override throws before touching the array.
     */
    @Override
    public void append(int key, E value) {
        throw new UnsupportedOperationException("This SparseArray is unmodifiable.");
    }

    @Override
    public void put(int key, E value) {
        throw new UnsupportedOperationException("This SparseArray is unmodifiable.");
    }

    @Override
    public void delete(int key) {
        throw new UnsupportedOperationException("This SparseArray is unmodifiable.");
    }

    @Override
    public void setValueAt(int index, E value) {
        throw new UnsupportedOperationException("This SparseArray is unmodifiable.");
    }

    @Override
    public void removeAt(int index) {
        throw new UnsupportedOperationException("This SparseArray is unmodifiable.");
    }

    @Override
    public void remove(int key) {
        throw new UnsupportedOperationException("This SparseArray is unmodifiable.");
    }
}
