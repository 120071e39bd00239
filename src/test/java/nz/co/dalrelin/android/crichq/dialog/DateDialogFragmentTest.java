/*
 * Opens the match-centre filter screen with a date extra, taps the date field, and checks that the
 * picker dialog starts on that day. It then checks that picking another day updates the field's
 * text. Once Done is chosen from the menu, the picked day must come back in the result intent as
 * milliseconds.
 */
package nz.co.dalrelin.android.crichq.dialog;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.GregorianCalendar;

import nz.co.dalrelin.android.crichq.AppTest;
import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.matchcentre.MatchCentreFilterActivity;
import nz.co.dalrelin.android.crichq.util.helpers.DateHelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DateDialogFragmentTest extends AppTest {

    @Test
    public void theFilterDateDialogOpensOnTheFilterDateAndHandsThePickedDayToTheScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchCentreFilterActivity.class);
        // Calendar and DatePicker both number months from zero, so the expected string keeps the
        // same month index that is passed here.
        intent.putExtra(MatchCentreFilterActivity.EXTRA_DATE, new GregorianCalendar(2016, 2, 5, 15, 30).getTime());
        MatchCentreFilterActivity activity =
                Robolectric.buildActivity(MatchCentreFilterActivity.class, intent).setup().get();

        activity.findViewById(R.id.tv_date).performClick();
        // The click shows the dialog fragment through a posted transaction, so the main looper is
        // idled before the fragment is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag("TAG_DATE_DIALOG");
        DatePickerDialog dialog = (DatePickerDialog) fragment.getDialog();
        DatePicker picker = dialog.getDatePicker();
        assertEquals("2016-2-5", picker.getYear() + "-" + picker.getMonth() + "-" + picker.getDayOfMonth());

        picker.updateDate(2016, 1, 29);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled again so that the picker's callback has reached the activity before the field's
        // text is read.
        shadowOf(Looper.getMainLooper()).idle();

        GregorianCalendar picked = new GregorianCalendar(2016, 1, 29);
        assertEquals(DateHelper.getCricHQDateString(picked.getTime()),
                ((TextView) activity.findViewById(R.id.tv_date)).getText().toString());
        shadowOf(activity).clickMenuItem(R.id.done);
        // The result holds the picked day at midnight, matching a calendar built with no time
        // fields, not the time of day carried by the original extra.
        assertEquals(picked.getTimeInMillis(),
                shadowOf(activity).getResultIntent().getLongExtra(MatchCentreFilterActivity.EXTRA_DATE, 0));
    }
}
