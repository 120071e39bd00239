/*
 * Chooses and shows the dialog for a Volley error. Auth failures open a login prompt wired to the
 * caller's LoginListener. Other errors show either an update-app fragment or a plain acknowledge
 * dialog, using the message and response code from VolleyErrorHelper. Only static methods are
 * declared, and the class is abstract so it is never instantiated.
 */
package nz.co.dalrelin.android.crichq.networking;

import android.support.v4.app.FragmentActivity;

import com.android.volley.VolleyError;

import nz.co.dalrelin.android.crichq.dialog.AcknowledgeDialogBuilder;
import nz.co.dalrelin.android.crichq.dialog.UpdateAppDialogFragment;

public abstract class NetworkErrorDialogHelper {

    private static final String UPDATE_DIALOG_TAG = "UPDATE_DIALOG_TAG";

    /**
     * An auth failure skips the message lookup entirely, and the login dialog reports back through
     * loginListener.
     */
    public static void showDialog(VolleyError volleyError, FragmentActivity activity, LoginListener loginListener) {
        if (VolleyErrorHelper.isAuthFailure(volleyError)) {
            VolleyErrorHelper.displayLoginDialog(activity, loginListener);
        } else {
            showDialogNoLogin(volleyError, activity);
        }
    }

    /**
     * Shows an error without ever offering login; an incompatible-version code gets the update
     * fragment under a fixed tag, and every other code gets the acknowledge dialog.
     */
    public static void showDialogNoLogin(VolleyError volleyError, FragmentActivity activity) {
        String errorMessage = VolleyErrorHelper.getMessage(volleyError, activity);
        ResponseCode responseCode = VolleyErrorHelper.getResponseCode(volleyError);

        if (responseCode.equals(ResponseCode.INCOMPATIBLE_VERSION)) {
            UpdateAppDialogFragment updateAppDialogFragment = UpdateAppDialogFragment.newInstance(errorMessage);
            updateAppDialogFragment.show(activity.getFragmentManager(), UPDATE_DIALOG_TAG);
        } else {
            AcknowledgeDialogBuilder dialogBuilder = new AcknowledgeDialogBuilder(errorMessage);
            dialogBuilder.build(activity)
                    .show();
        }
    }
}
