/*
 * Lets the user pick an over and a legal delivery with two side-by-side number pickers and, on OK,
 * passes both values back to the AddNotesFragment that opened it. The pickers' upper limits come
 * from the engine's current over and the match's balls per over, each widened to include the
 * starting value. The fragment supplies the context and strings and receives the result, so it
 * must be attached to an activity while the dialog is built.
 */
package nz.co.dalrelin.android.crichq.audit.note;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.engine.CricEngine;

import org.jetbrains.annotations.NotNull;

/**
 * The dialog to pick the over and legal delivery a note belongs to, shown as over.ball.
 *
 */
public class OverSelectionDialog extends AlertDialog implements DialogInterface.OnClickListener {

    /**
     * Kept for the dialog's lifetime to build the pickers and to receive the chosen over and ball
     * on OK.
     */
    @NotNull
    private final AddNotesFragment addNotesFragment;
    private final NumberPicker overPicker;
    private final NumberPicker deliveryPicker;

    public OverSelectionDialog(@NotNull AddNotesFragment addNotesFragment, int overIndex, int overLegalDelivery) {
        super(addNotesFragment.getActivity());
        this.addNotesFragment = addNotesFragment;

        setTitle(addNotesFragment.getString(R.string.title_select_over));
        setButton(AlertDialog.BUTTON_NEGATIVE, addNotesFragment.getString(android.R.string.cancel), this);
        setButton(AlertDialog.BUTTON_POSITIVE, addNotesFragment.getString(android.R.string.ok), this);

        CricEngine cricEngine = CricEngine.getInstance();
        // Any over up to the one being bowled can be picked, and any ball from 0 to a full over.
        int lastOverIndex = Math.max(cricEngine.getCurrentEngineOver().getOverIndex(), overIndex);
        // Example: with 6 balls per over and a starting delivery of 7, the maximum becomes 7, so
        // the starting value always fits inside the range.
        int ballsPerOver = Math.max(cricEngine.getMatchType().getBallsPerOver(), overLegalDelivery);

        // Each picker opens on the note's current over or delivery, so pressing OK without
        // scrolling keeps them.
        overPicker = initPicker(lastOverIndex, overIndex);
        deliveryPicker = initPicker(ballsPerOver, overLegalDelivery);

        LinearLayout mainLayout = new LinearLayout(addNotesFragment.getActivity());
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        mainLayout.setGravity(Gravity.CENTER);
        mainLayout.addView(overPicker);
        mainLayout.addView(deliveryPicker);
        setView(mainLayout);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only OK changes the note's over; cancel leaves the earlier choice.
        if (which == AlertDialog.BUTTON_POSITIVE) {
            // Values are read only at this moment, so scrolling without pressing OK changes
            // nothing.
            addNotesFragment.updateOverDisplay(overPicker.getValue(), deliveryPicker.getValue());
        }
    }

    /**
     * Creates a picker from 0 to maxValue with value selected.
     */
    @NotNull
    private NumberPicker initPicker(int maxValue, int value) {
        // The picker is built with the fragment's activity as its context.
        NumberPicker picker = new NumberPicker(addNotesFragment.getActivity());
        picker.setMinValue(0);
        picker.setMaxValue(maxValue);
        picker.setValue(value);
        // With wrap off, scrolling stops at 0 and at the maximum instead of jumping from one end
        // to the other.
        picker.setWrapSelectorWheel(false);
        return picker;
    }
}
