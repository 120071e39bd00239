/*
 * Read-only Gson model of one feed activity, linking an Actor, a Verb, a timestamp and this
 * package's Object. createdAt is kept as the server's text and is not parsed here, and any field
 * missing from the JSON stays null.
 */
package nz.co.dalrelin.android.crichq.notifications;

import com.google.gson.annotations.Expose;

/**
 * What happened: who did it (the actor), what was done (the verb), when, and to what (the object).
 */
public class BroadcastActivity {
    @Expose
    private Actor actor;
    @Expose
    private Verb verb;
    /**
     * Server time, e.g. "2016-03-01T10:15:00.000Z".
     */
    @Expose
    private String createdAt;
    @Expose
    private Object object;

    public Actor getActor() {
        return actor;
    }

    public Verb getVerb() {
        return verb;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public Object getObject() {
        return object;
    }
}
