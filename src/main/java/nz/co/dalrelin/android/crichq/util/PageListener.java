package nz.co.dalrelin.android.crichq.util;

/**
 * Loads a paged list one page at a time for {@link PageRecyclerView}: it asks whether there is a
 * next page when the list is scrolled near its end, and asks for the page again on retry.
 */
public interface PageListener {

    /**
     * Requests the current page; the listener moves on to the next page once it has arrived.
     */
    void getPage();

    /**
     * @return true while pages remain to be loaded.
     */
    boolean shouldGetNextPage();
}
