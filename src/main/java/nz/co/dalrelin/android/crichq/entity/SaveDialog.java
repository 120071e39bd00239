/*
 * Asks whether to save changes with a two-button alert. The dialog itself listens to both buttons
 * and forwards a positive click to save() and a negative click to cancel() on the
 * SaveDialogInterface given at construction.
 */
package nz.co.dalrelin.android.crichq.entity;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import nz.co.dalrelin.android.crichq.R;

import org.jetbrains.annotations.NotNull;

/**
 * Dialog for confirming whether to save changed information or not.
 */
public class SaveDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private final SaveDialogInterface saveInterface;

    public SaveDialog(@NotNull Context context, SaveDialogInterface saveInterface) {
        super(context);

        this.saveInterface = saveInterface;
        // The icon is taken from the theme's alertDialogIcon attribute.
        setIconAttribute(android.R.attr.alertDialogIcon);
        setTitle(context.getString(R.string.dialog_title_save));
        setMessage(context.getString(R.string.dialog_message_confirm_save));
        // Both buttons use this dialog as their listener, so onClick tells them apart by the which
        // code.
        setButton(BUTTON_POSITIVE, context.getString(R.string.dialog_btn_save), this);
        setButton(BUTTON_NEGATIVE, context.getString(R.string.dialog_btn_reset_cancel), this);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Only the positive and negative buttons are set, so each click reaches exactly one of the
        // two callbacks.
        if (which == BUTTON_POSITIVE) {
            saveInterface.save();
        } else if (which == BUTTON_NEGATIVE) {
            saveInterface.cancel();
        }
    }
}
