/*
 * Holds a caller's list and pairs each change to it with the matching RecyclerView notification,
 * so the view's positions follow the list. Subclasses read items through getItem and getItemCount.
 */
package nz.co.dalrelin.android.crichq.util;

import android.support.v7.widget.RecyclerView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * ArrayAdapter's list methods on a RecyclerView.Adapter. The list passed in is kept and changed in
 * place, so it must be modifiable. Every change notifies the observers, even when nothing was
 * added, because PageRecyclerView resets its paging and empty view on each notification.
 *
 * @param <VH> the view holder type
 * @param <T>  the item type
 */
public abstract class RecyclerViewListAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {

    @NotNull
    private final List<T> dataset;

    public RecyclerViewListAdapter(@NotNull List<T> dataset) {
        this.dataset = dataset;
    }

    public T getItem(int position) {
        // Throws IndexOutOfBoundsException for positions outside 0 to getItemCount() - 1.
        return dataset.get(position);
    }

    @Override
    public int getItemCount() {
        return dataset.size();
    }

    /**
     * Appends the item to the end of the list.
     */
    public void add(T item) {
        dataset.add(item);
        // After the add, size - 1 is the new item's position. For example, 4 items become 5, and
        // position 4 is notified.
        notifyItemInserted(dataset.size() - 1);
    }

    /**
     * Appends the items, in their order, to the end of the list.
     */
    public void addAll(@NotNull List<? extends T> items) {
        // Taken before adding, so it is the first new position.
        int positionStart = dataset.size();
        dataset.addAll(items);
        notifyItemRangeInserted(positionStart, items.size());
    }

    /**
     * Inserts the item at the position, so the item there and all later ones move down one place.
     */
    public void insert(T item, int position) {
        dataset.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Removes the first occurrence of the item; an item not in the list changes nothing.
     */
    public void remove(T item) {
        // indexOf compares with equals, so an equal but different object is removed too.
        int position = dataset.indexOf(item);
        if (position >= 0) {
            dataset.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        // Read before clear, which makes the size 0.
        int itemCount = dataset.size();
        dataset.clear();
        notifyItemRangeRemoved(0, itemCount);
    }

    public void sort(@NotNull Comparator<? super T> comparator) {
        Collections.sort(dataset, comparator);
        // A sort can move any item, so the whole set is reported as changed.
        notifyDataSetChanged();
    }
}
