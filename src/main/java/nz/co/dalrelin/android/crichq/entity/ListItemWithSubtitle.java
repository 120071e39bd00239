package nz.co.dalrelin.android.crichq.entity;

/**
 * A list item that has a title and subtitle.
 */
public interface ListItemWithSubtitle {

    String getDisplayTitle();

    String getDisplaySubtitle();

    /**
     * This is a separate method from Comparable, so sorting must call it directly.
     */
    int compareTo(ListItemWithSubtitle another);
}
