/*
 * Carries a GregorianCalendar in the fragment arguments and opens a platform DatePickerDialog on
 * that year, month and day. The fragment is its own OnDateSetListener, so the date the user sets
 * comes back to onDateSet, which forwards it to the host activity. Months stay zero-based
 * throughout, because Calendar and DatePicker both count them that way.
 */
package nz.co.dalrelin.android.crichq.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Date picker that opens on the given date; the host activity must implement
 * DatePickerDialogListener or the cast on a picked date throws ClassCastException.
 */
public class DateDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Bundle key for the starting calendar, written in newInstance.
     */
    private static final String EXTRA_CALENDAR = "EXTRA_CALENDAR";

    public static DateDialogFragment newInstance(final GregorianCalendar calendar) {
        DateDialogFragment f = new DateDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_CALENDAR, calendar);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only the day of the calendar is shown; its time of day is not used.
        final GregorianCalendar calendar = (GregorianCalendar) getArguments().getSerializable(EXTRA_CALENDAR);

        // Calendar.MONTH is zero-based, which is the month DatePickerDialog expects, so no shift
        // is needed.
        return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The picked day reaches the activity as a calendar at midnight, local time.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        DatePickerDialogListener listener = (DatePickerDialogListener) getActivity();
        // The picker's month is zero-based, and GregorianCalendar takes it the same way: 15 March
        // arrives as (year, 2, 15) and is passed on unchanged.
        listener.onDatePicked(new GregorianCalendar(year, month, dayOfMonth));
    }

    /**
     * Receives the picked date once per confirmed pick.
     */
    public interface DatePickerDialogListener {
        void onDatePicked(GregorianCalendar calendar);
    }
}
