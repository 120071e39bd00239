/*
 * Two-outcome callback. Success carries no data, and failure carries the Volley error.
 */
package nz.co.dalrelin.android.crichq.networking;

import com.android.volley.VolleyError;

/**
 * Callback for the outcome of an entity download, upload or sync batch.
 */
public interface SyncListener {

    void success();

    void failure(VolleyError error);
}
