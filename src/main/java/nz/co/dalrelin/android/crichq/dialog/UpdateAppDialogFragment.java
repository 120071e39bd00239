/*
 * Stores an optional message in the fragment arguments and shows it in an AlertDialog, or shows
 * the stock incompatible-version string when the message is null. The Update button sends an
 * ACTION_VIEW intent for a market URI built from the running app's package name.
 */
package nz.co.dalrelin.android.crichq.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import nz.co.dalrelin.android.crichq.R;

/**
 * Tells the user that this version of the app is no longer supported. Update opens the app's own
 * store listing; cancel just closes the dialog.
 */
public class UpdateAppDialogFragment extends DialogFragment {

    /**
     * Bundle key for the optional message.
     */
    private static final String EXTRA_ERROR_MESSAGE = "EXTRA_ERROR_MESSAGE";

    /**
     * @param errorMessage the message to show; null shows the standard incompatible-version text
     */
    public static UpdateAppDialogFragment newInstance(final String errorMessage) {
        UpdateAppDialogFragment f = new UpdateAppDialogFragment();
        Bundle args = new Bundle();
        // A null message is stored as null, and getString later returns null for it, which selects
        // the stock text.
        args.putString(EXTRA_ERROR_MESSAGE, errorMessage);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read from the arguments rather than a field, so the same message comes back when the
        // fragment is recreated.
        final String errorMessage = getArguments().getString(EXTRA_ERROR_MESSAGE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (errorMessage != null) {
            builder.setMessage(errorMessage);
        } else {
            builder.setMessage(R.string.service_error_incompatible_version);
        }
        builder.setPositiveButton(R.string.update_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Activity activity = getActivity();
                // The store listing is found by the app's package name.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
                activity.startActivity(intent);
            }
        });
        // A null listener just closes the dialog.
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }
}
