/*
 * Generic Gson model for one page of a feed; T comes from the type given to Gson, and meta gives
 * the page count.
 */
package nz.co.dalrelin.android.crichq.notifications;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * One page of a feed list, with the paging details.
 */
public class Items<T> {
    @Expose
    private List<T> items;
    @Expose
    private Meta meta;

    public List<T> getItems() {
        return items;
    }

    public Meta getMeta() {
        return meta;
    }
}
