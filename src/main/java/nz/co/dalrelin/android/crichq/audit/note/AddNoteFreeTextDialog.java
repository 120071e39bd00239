/*
 * Alert dialog holding one multi-line text box, prefilled with the fragment's current free text,
 * for writing a free-text note. OK closes the dialog only once the trimmed text is non-empty, and
 * it stores that text in the fragment. Cancel switches the fragment's selection back to the
 * new-ball note. The keyboard is opened for the text box just after the dialog is built.
 */
package nz.co.dalrelin.android.crichq.audit.note;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import nz.co.dalrelin.android.crichq.R;

import org.jetbrains.annotations.NotNull;

/**
 * The dialog to support entering of the free text.
 *
 */
public class AddNoteFreeTextDialog extends AlertDialog implements DialogInterface.OnClickListener {

    @NotNull
    private final AddNotesFragment addNotesFragment;
    private final Activity activity;
    private final EditText textInput;

    public AddNoteFreeTextDialog(@NotNull AddNotesFragment addNotesFragment) {
        // The dialog is themed on the fragment's activity, so the fragment must already be
        // attached.
        super(addNotesFragment.getActivity());

        setTitle(addNotesFragment.getString(R.string.title_add_notes_free_text));
        // Both buttons route to this class's onClick; the positive one is later replaced in show.
        setButton(AlertDialog.BUTTON_NEGATIVE, addNotesFragment.getString(android.R.string.cancel), this);
        setButton(AlertDialog.BUTTON_POSITIVE, addNotesFragment.getString(android.R.string.ok), this);

        this.addNotesFragment = addNotesFragment;
        activity = addNotesFragment.getActivity();
        textInput = initText(activity, addNotesFragment.getFreeText());
        LinearLayout mainLayout = new LinearLayout(activity);

        // Layout filling the dialog content area
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The text box keeps the layout params set in initText.
        mainLayout.addView(textInput);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams.weight = 1.0f;
        layoutParams.setMargins(0, 0, 0, 20);
        setView(mainLayout);

        // open the keyboard shortly after the dialog is created
        textInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager keyboard = (InputMethodManager)
                        activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Flag 0 asks for the keyboard without extra show options.
                keyboard.showSoftInput(textInput, 0);
            }
        }, 50);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // Positive falls through to nothing here, since show replaces that button's listener
            // with the validating one.
            case AlertDialog.BUTTON_POSITIVE:
            default:
                break;

            case AlertDialog.BUTTON_NEGATIVE:
                negativeButtonClick();
                break;
        }
    }

    @Override
    public void show() {
        // getButton only returns the button once the dialog is shown, so the listener swap must
        // follow super.show().
        super.show();

        // Altering onclick listeners
        Button dialogPositiveButton = getButton(BUTTON_POSITIVE);

        // Replacing the listener stops the default auto-dismiss, so an empty entry leaves the
        // dialog open.
        dialogPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean canDismissDialog = isFreeTextValid();
                if (canDismissDialog) {
                    dismiss();
                }
            }
        });
    }

    /**
     * Checks to see if the free text is a valid entry
     */
    private boolean isFreeTextValid() {

        boolean retValue = false;
        // Trimmed first, so text of only spaces counts as empty, and the stored note has no
        // leading or trailing whitespace.
        String text = textInput.getText().toString().trim();
        if (text.isEmpty()) {
            Toast.makeText(activity,
                    R.string.title_add_notes_free_text_empty, Toast.LENGTH_SHORT).show();
        } else {
            // setFreeText also shows the text as the free-text option's summary.
            addNotesFragment.setFreeText(text);
            retValue = true;
        }

        return retValue;
    }

    /**
     * Make the default selection in the main menu as 'New Ball'
     */
    private void negativeButtonClick() {
        // Cancel unticks free text and re-selects new ball, which also resets the fragment's note
        // type to NEW_BALL.
        addNotesFragment.setFreeTextPreference(false);
        addNotesFragment.setTakeNewBallPreference(true);
    }

    /**
     * Creates and initialises the EditText.
     */
    private static EditText initText(Context context, String default_text) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        float dimension = context.getResources().getDimension(R.dimen.keyline_1);
        // getDimension gives pixels as a float; the cast truncates, so 16.8 becomes 16.
        int margin = (int) dimension;
        layoutParams.setMargins(margin, margin, margin, margin);
        EditText editText = new EditText(context);
        editText.setText(default_text);
        editText.setSingleLine(false);
        // Wraps onto several lines, capped at five visible lines.
        editText.setMaxLines(5);
        editText.setLayoutParams(layoutParams);

        return editText;
    }
}
