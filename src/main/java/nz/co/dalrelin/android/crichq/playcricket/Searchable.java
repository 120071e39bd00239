/*
 * Callback through which SearchView hands over the typed query text.
 */
package nz.co.dalrelin.android.crichq.playcricket;

public interface Searchable {
    void search(String searchText);
}
