/*
 * Two-outcome callback: success arrives through onNewClaimToken with no arguments, and failure
 * through the inherited Volley onErrorResponse with its VolleyError.
 */
package nz.co.dalrelin.android.crichq.networking;

import com.android.volley.Response;

/**
 * Callback for a claim token request: onNewClaimToken once the new token has been stored on the
 * current user, so the feed request can be repeated, or onErrorResponse if the request failed.
 */
public interface ClaimTokenListener extends Response.ErrorListener {

    void onNewClaimToken();
}
