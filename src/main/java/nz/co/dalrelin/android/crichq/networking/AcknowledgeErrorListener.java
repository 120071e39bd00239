/*
 * Reports a failed Volley request to the user: it dismisses any progress dialog it was given, then
 * shows the shared network-error dialog on the activity. The activity is held weakly, so a request
 * still pending does not keep it alive. The dialog is skipped when the activity is gone or
 * finishing.
 */
package nz.co.dalrelin.android.crichq.networking;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AcknowledgeErrorListener implements Response.ErrorListener {

    private final LoginListener loginListener;
    @Nullable
    private final WeakReference<FragmentActivity> activityWeakReference;
    @Nullable
    private ProgressDialog progressDialog;

    public AcknowledgeErrorListener(@Nullable FragmentActivity activity, LoginListener loginListener) {
        // A null activity leaves the reference null rather than wrapping null, so onErrorResponse
        // has two ways to find no activity.
        this.activityWeakReference = (activity == null) ? null : new WeakReference<FragmentActivity>(activity);
        this.loginListener = loginListener;
    }

    public AcknowledgeErrorListener(@Nullable FragmentActivity activity, @Nullable ProgressDialog progressDialog, LoginListener loginListener) {
        this(activity, loginListener);
        this.progressDialog = progressDialog;
    }

    /**
     * Dismisses the progress dialog first so it never stays up behind the error dialog. An
     * activity that has been collected or is finishing gets no dialog, because showing one there
     * could fail.
     */
    @Override
    public void onErrorResponse(@NotNull VolleyError volleyError) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        FragmentActivity activity = (activityWeakReference == null) ? null : activityWeakReference.get();
        if ((activity != null) && (!activity.isFinishing())) {
            NetworkErrorDialogHelper.showDialog(volleyError, activity, loginListener);
        }
    }
}
