/*
 * Passes the current regression in through fragment arguments and builds a NumberPicker from 0 to
 * 30 metres inside an AlertDialog. On OK it hands the picked number back to the host activity
 * through BoundaryRopeRegressionListener; cancel does nothing. Keeping the value in the arguments
 * lets the framework rebuild the dialog with the same starting value after the fragment is
 * recreated.
 */
package nz.co.dalrelin.android.crichq.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import nz.co.dalrelin.android.crichq.R;

/**
 * Picks how far, in whole metres, the boundary rope is brought in. The host activity must
 * implement BoundaryRopeRegressionListener or the cast on OK throws ClassCastException.
 */
public class BoundaryRopeRegressionDialogFragment extends DialogFragment {

    /**
     * Bundle key for the starting value, written in newInstance and read back in onCreateDialog.
     */
    private static final String EXTRA_CURRENT_REGRESSION = "EXTRA_CURRENT_REGRESSION";

    /**
     * The largest value offered, in metres; 0 means the rope is not brought in.
     */
    private static final int MAX_REGRESSION = 30;

    public static BoundaryRopeRegressionDialogFragment newInstance(final int currentRegression) {
        BoundaryRopeRegressionDialogFragment f = new BoundaryRopeRegressionDialogFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_CURRENT_REGRESSION, currentRegression);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Bundle.getInt gives 0 when the key is missing, so the picker then starts at no
        // regression.
        final int currentRegression = getArguments().getInt(EXTRA_CURRENT_REGRESSION);

        // Each value is shown with the metres symbol, e.g. "5m".
        String[] displayedValues = new String[MAX_REGRESSION + 1];
        // Index i holds the label for value i. This works only because the minimum is 0, and it
        // gives 31 labels for the values 0 to 30.
        for (int i = 0; i <= MAX_REGRESSION; i++) {
            displayedValues[i] = i + getString(R.string.meters_symbol);
        }

        final NumberPicker numberPicker = new NumberPicker(getActivity());
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(MAX_REGRESSION);
        // NumberPicker needs at least max - min + 1 labels, here 31, or it rejects the array.
        numberPicker.setDisplayedValues(displayedValues);
        // Without wrapping, scrolling past 30 stops there instead of jumping back to 0.
        numberPicker.setWrapSelectorWheel(false);
        // A value out of range is shown as the nearest end of the range.
        numberPicker.setValue(currentRegression);
        // The value is only scrolled, never typed, so no keyboard comes up.
        numberPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.title_boundary_rope_regression);
        builder.setView(numberPicker);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The cast happens at click time, so it reaches whichever activity hosts the
                // fragment at that moment.
                BoundaryRopeRegressionListener listener = (BoundaryRopeRegressionListener) getActivity();
                // getValue returns the number itself, not its label. The row shown as "12m" gives
                // 12.
                listener.onBoundaryRopeRegressionPicked(numberPicker.getValue());
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }

    /**
     * Called once per OK press, with the regression in whole metres from 0 to 30.
     */
    public interface BoundaryRopeRegressionListener {
        void onBoundaryRopeRegressionPicked(int regression);
    }
}
