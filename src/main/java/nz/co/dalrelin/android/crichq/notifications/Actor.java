/*
 * Gson model holding an actor's display name and picture; Gson is the only thing that sets the
 * fields, so both stay null when the JSON lacks them.
 */
package nz.co.dalrelin.android.crichq.notifications;

import com.google.gson.annotations.Expose;

/**
 * The one who did an activity.
 */
public class Actor {
    @Expose
    private String displayName;
    @Expose
    private Image image;

    public String getDisplayName() {
        return displayName;
    }

    public Image getImage() {
        return image;
    }
}
