/*
 * Shows a dialog that cannot be cancelled, where the user types an issue description, and passes
 * the trimmed text to the hosting activity once it is long enough. The OK button's click handling
 * is replaced after the dialog is shown, so a short entry puts an error on the text field and the
 * dialog stays open. Only a valid entry dismisses the dialog and reaches the activity. The hosting
 * activity must implement ReportIssueTextCompleteListener, because the confirm path casts
 * getActivity() to it.
 */
package nz.co.dalrelin.android.crichq.help;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

public class ReportIssueDialogFragment extends DialogFragment {

    /**
     * Applies to the trimmed text, so surrounding whitespace does not count toward the minimum.
     */
    private static final int ISSUE_DESCRIPTION_MIN_CHARACTERS = 5;

    public static ReportIssueDialogFragment newInstance() {
        return new ReportIssueDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final LinearLayout dialogLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.dialog_report_issue, null);
        ButterKnife.bind(this, dialogLayout);
        // The OK button gets a null listener here, and its real handler is attached below.
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.alert_title_report_issue)
                .setView(dialogLayout)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // getButton returns the button only once the dialog is shown. The replacement listener
        // also skips AlertDialog's automatic dismiss on click, which is what lets validation keep
        // the dialog open.
        alertDialog.show();
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText editText = (EditText) dialogLayout.findViewById(R.id.editText);
                String descriptionStr = editText.getText().toString().trim();
                // For example, "  abc  " trims to "abc", which has length 3 and is below 5, so the
                // error is shown. "abcde" passes.
                if (descriptionStr.length() < ISSUE_DESCRIPTION_MIN_CHARACTERS) {
                    editText.setError(getString(R.string.description_required_error));
                } else {
                    // The dialog is dismissed before the activity is called back with the trimmed
                    // text.
                    alertDialog.dismiss();
                    ((ReportIssueTextCompleteListener) getActivity()).onReportIssueTextComplete(descriptionStr);
                }
            }
        });
        return alertDialog;
    }

    public interface ReportIssueTextCompleteListener {
        void onReportIssueTextComplete(String issueText);
    }
}
