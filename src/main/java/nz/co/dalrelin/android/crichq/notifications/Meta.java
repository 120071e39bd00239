/*
 * Gson model of a feed's paging data; totalPages comes from the key total_pages and stays 0 when
 * that key is missing.
 */
package nz.co.dalrelin.android.crichq.notifications;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Paging details of a feed list.
 */
public class Meta {
    @Expose
    @SerializedName("total_pages")
    private int totalPages;

    public int getTotalPages() {
        return totalPages;
    }
}
