/*
 * Callback for the success or failure of an event upload.
 */
package nz.co.dalrelin.android.crichq.networking;

import com.android.volley.VolleyError;

public interface EventUploadListener {

    void success();

    void failure(VolleyError errorResponse, String message);
}
