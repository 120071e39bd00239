/*
 * Holds either a literal message or a string resource id and turns it into an AlertDialog for the
 * given activity. Each constructor fills exactly one of the two fields, and build picks the
 * resource id whenever it is nonzero, otherwise the text.
 */
package nz.co.dalrelin.android.crichq.dialog;

import android.app.Activity;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds a dialog that only shows a message, e.g. an error or a success, with an OK button that
 * closes it.
 */
public class AcknowledgeDialogBuilder {

    /**
     * Null when the dialog was built from a resource id, or when null was passed to the text
     * constructor.
     */
    @Nullable
    private final String message;

    /**
     * 0 when the message was given as text.
     */
    @StringRes
    private final int messageResId;

    public AcknowledgeDialogBuilder(@Nullable final String message) {
        this.message = message;
        this.messageResId = 0;
    }

    public AcknowledgeDialogBuilder(@StringRes final int messageResId) {
        this.message = null;
        this.messageResId = messageResId;
    }

    @NotNull
    public AlertDialog build(@NotNull final Activity context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The String constructor stores 0 here, so the text is used only when that constructor was
        // called.
        if (messageResId != 0) {
            builder.setMessage(messageResId);
        } else {
            builder.setMessage(message);
        }
        // A null listener just closes the dialog.
        builder.setPositiveButton(android.R.string.ok, null);
        // Each call makes a new dialog, which the caller still has to show.
        return builder.create();
    }
}
