/*
 * Shows a dialog with a title, a PIN string and a message, all passed to newInstance and kept in
 * the arguments bundle. onCreate copies them into fields. onCreateDialog then inflates the layout,
 * binds the two text views with ButterKnife, fills them and wraps the view in an AlertDialog.
 */
package nz.co.dalrelin.android.crichq.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

@SuppressLint("InflateParams")
public class PinDialogFragment extends DialogFragment {
    private static final String EXTRA_TITLE_ID = "EXTRA_TITLE_ID";
    private static final String EXTRA_PIN = "EXTRA_PIN";
    private static final String EXTRA_MESSAGE_ID = "EXTRA_MESSAGE_ID";

    private int titleId;
    /**
     * pin is plain text shown as given, unlike the title and message, which are string resource
     * ids.
     */
    protected String pin;
    private int messageId;

    @Bind(R.id.text_msg)
    TextView messageView;

    @Bind(R.id.text_pin)
    TextView pinView;

    public static PinDialogFragment newInstance(final int titleId, final String pin, final int messageId) {
        PinDialogFragment f = new PinDialogFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_TITLE_ID, titleId);
        args.putString(EXTRA_PIN, pin);
        args.putInt(EXTRA_MESSAGE_ID, messageId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        titleId = args.getInt(EXTRA_TITLE_ID);
        pin = args.getString(EXTRA_PIN);
        messageId = args.getInt(EXTRA_MESSAGE_ID);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout dialogView = (LinearLayout) inflater.inflate(R.layout.layout_view_pin_dialog, null);

        // Binding must come before the setText calls below, because pinView and messageView are
        // null until it runs.
        ButterKnife.bind(this, dialogView);

        pinView.setText(pin);
        // setText(int) treats messageId as a resource id, so a value that is not a valid string id
        // throws when the dialog is built.
        messageView.setText(messageId);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(titleId);
        builder.setView(dialogView);

        return builder.create();
    }
}
