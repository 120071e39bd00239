/*
 * Volley error listener for feed requests. It is tied to an activity through a weak reference, so
 * a pending request does not keep that activity in memory. Auth failures start a claim-token
 * request, and any other error is shown to the user as a long toast.
 */
package nz.co.dalrelin.android.crichq.networking;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

/**
 * Feed error listener. Shows toast with error.
 * Requests a claim token in case of auth failure.
 */
public class ToastFeedErrorListener implements Response.ErrorListener {

    private final WeakReference<FragmentActivity> activityWeakReference;
    private ClaimTokenListener claimTokenListener;

    public ToastFeedErrorListener(
            final FragmentActivity activity, final ClaimTokenListener claimTokenListener) {
        this.activityWeakReference = new WeakReference<>(activity);
        this.claimTokenListener = claimTokenListener;
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        final FragmentActivity activity = activityWeakReference.get();
        // If the activity has already been collected, the error is dropped without any message.
        if (activity != null) {
            if (VolleyErrorHelper.isAuthFailure(error)) {
                // Nothing is shown to the user here; the claim token is requested through
                // VolleyErrorHelper and its result goes to claimTokenListener.
                VolleyErrorHelper.getClaimToken(activity, claimTokenListener);
            } else {
                String message = VolleyErrorHelper.getMessage(error, activity);
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        }
    }

}
