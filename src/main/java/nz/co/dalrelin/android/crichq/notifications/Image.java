/*
 * Gson model with a single url field, which stays null when the JSON omits it.
 */
package nz.co.dalrelin.android.crichq.notifications;

import com.google.gson.annotations.Expose;

/**
 * An image, by its address.
 */
public class Image {
    @Expose
    private String url;

    public String getUrl() {
        return url;
    }
}
