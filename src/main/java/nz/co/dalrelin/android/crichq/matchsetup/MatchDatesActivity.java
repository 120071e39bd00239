/*
 * Lets the user edit the date-times of the match days. The list arrives as an ArrayList of
 * GregorianCalendar under EXTRA_DATES and goes back under the same key. Each row's date and time
 * buttons open pickers. Their listeners write into the shared currentDate field. Date picks are
 * checked against the neighbouring rows, and then setDateInList puts currentDate back at
 * selectedDate's position. The date picker is also bounded: the first date is capped at tomorrow,
 * and any other date is limited to the days between its neighbours. Back returns the adapter's
 * contents with RESULT_OK, and the menu adds a date one day after the last.
 */
package nz.co.dalrelin.android.crichq.matchsetup;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsListActivity;
import nz.co.dalrelin.android.crichq.util.LogManager;
import nz.co.dalrelin.android.crichq.util.helpers.DateHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MatchDatesActivity extends GoogleAnalyticsListActivity {

    /**
     * The same key carries the dates in through the starting Intent and out through the result
     * Intent.
     */
    public static final String EXTRA_DATES = "EXTRA_DATES";
    @NotNull
    private final FixedDatePickerListener dateListener = new FixedDatePickerListener();
    @NotNull
    private final FixedTimePickerListener timeListener = new FixedTimePickerListener();
    @Nullable
    private ArrayAdapter<GregorianCalendar> datesAdapter;
    /**
     * The date being edited. After a row button is clicked it is the adapter's own item, so
     * setting it changes the listed entry directly. That is why a rejected pick has to be undone
     * with setDateBackToPrevious.
     */
    @Nullable
    private GregorianCalendar currentDate = new GregorianCalendar();
    /**
     * The entry being replaced. setDateInList uses it to find the position where currentDate goes
     * back in.
     */
    @Nullable
    private GregorianCalendar selectedDate = new GregorianCalendar();
    /**
     * Neighbouring dates that bound the edited one. null means there is no neighbour on that side.
     */
    @Nullable
    private GregorianCalendar dateAfterCurrentDate;
    @Nullable
    private GregorianCalendar dateBeforeCurrentDate;
    /**
     * The year, month and day of the edited date, taken when a picker opens. They restore a
     * rejected pick and give the day for a time pick.
     */
    private int tempYear = 0;
    private int tempMonth = 0;
    private int tempDate = 0;
    /**
     * Set only by the date button. The date listener reads it to decide whether the first-date,
     * last-date or middle-date rule applies.
     */
    private int selectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_dates);
        Intent intent = getIntent();
        @SuppressWarnings("unchecked")
        ArrayList<GregorianCalendar> matchDates = (ArrayList<GregorianCalendar>)intent.getSerializableExtra(EXTRA_DATES);

        datesAdapter = new ArrayAdapter<GregorianCalendar>(this, R.layout.list_item_matchdates, matchDates) {
            @Override
            public View getView(final int position, View view, ViewGroup parent) {
                ViewHolder viewHolder;
                View tempView = view;

                if (tempView == null) {
                    LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    tempView = inflater.inflate(R.layout.list_item_matchdates, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.buttonDate = (Button)tempView.findViewById(R.id.button_date);
                    viewHolder.buttonTime = (Button)tempView.findViewById(R.id.button_time);
                    viewHolder.buttonDeleteMatchDate = (ImageButton)tempView.findViewById(R.id.button_delete_match_date);
                    tempView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder)tempView.getTag();
                }

                // The second is set to 0 on the listed object itself on every draw, so stored
                // dates lose their seconds.
                GregorianCalendar date = getItem(position);
                //noinspection MagicConstant
                date.set(GregorianCalendar.SECOND, 0);
                // The first row has no delete button, so the list always keeps its first date.
                if (isFirstPosition(date)) {
                    viewHolder.buttonDeleteMatchDate.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.buttonDeleteMatchDate.setVisibility(View.VISIBLE);
                }

                viewHolder.buttonDate.setText(DateHelper.getCricHQDateString(date.getTime()));
                viewHolder.buttonTime.setText(DateHelper.getCricHQTimeString(date.getTime()));
                viewHolder.buttonDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedPosition = position;
                        currentDate = getDateByPosition(position);
                        selectedDate = getDateByPosition(position);
                        showDatePicker(currentDate, position);
                    }
                });

                viewHolder.buttonTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        currentDate = getDateByPosition(position);
                        selectedDate = getDateByPosition(position);
                        showTimePicker(currentDate);
                    }
                });

                viewHolder.buttonDeleteMatchDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // position is captured when the row is drawn. Reused rows are drawn again,
                        // so each click removes the entry currently at that row.
                        datesAdapter.remove(getDateByPosition(position));
                    }
                });

                viewHolder.buttonDeleteMatchDate.setTag(position);

                return tempView;
            }
        };

        getListView().setAdapter(datesAdapter);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Nullable
    private GregorianCalendar getDateByPosition(int position) {
        // The item is taken through the ListView rather than the adapter. It is the same object
        // the adapter holds, not a copy.
        return (GregorianCalendar)getListView().getItemAtPosition(position);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_new, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        boolean returnVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_new:
                // Appends a copy of the last date moved forward one day. For example, a last date
                // of 10 March 14:00 adds 11 March 14:00. A lenient calendar rolls month ends over,
                // so 31 January becomes 1 February.
                GregorianCalendar lastDate = datesAdapter.getItem(datesAdapter.getCount() - 1);
                GregorianCalendar tempDate = (GregorianCalendar)lastDate.clone();
                tempDate.add(Calendar.DAY_OF_MONTH, 1);
                dateListener.resetFired();
                addDateTime(tempDate);

                break;
            default:
                returnVal = super.onOptionsItemSelected(item);
                break;
        }

        return returnVal;
    }

    /**
     * Stores the date's year, month and day in the temp fields that are later used to restore or
     * rebuild currentDate.
     */
    private void setTempDateValues(@NotNull GregorianCalendar date) {
        //noinspection MagicConstant
        tempYear = date.get(GregorianCalendar.YEAR);
        //noinspection MagicConstant
        tempMonth = date.get(GregorianCalendar.MONTH);
        //noinspection MagicConstant
        tempDate = date.get(GregorianCalendar.DAY_OF_MONTH);
    }

    /**
     * The picker works on a clone, so opening it does not change the listed date. Clearing the
     * fired flag first lets the new dialog's callback through.
     */
    private void showDatePicker(@NotNull GregorianCalendar date, int selectedDatePosition) {
        dateListener.resetFired();
        GregorianCalendar newDate = (GregorianCalendar)date.clone();
        setTempDateValues(newDate);
        DatePickerDialog dialog = new DatePickerDialog(this, dateListener, tempYear, tempMonth, tempDate);

        if (isFirstPosition(newDate)) {
            showFirstPositionDatePicker(dialog);
        } else {
            showNormalPositionDatePicker(dialog, selectedDatePosition, newDate);
        }

        dialog.show();
    }

    /**
     * Before this runs, the neighbour fields are set from the adapter. The last row gets only the
     * previous date. Any other row gets both neighbours.
     */
    private void showNormalPositionDatePicker(@NotNull DatePickerDialog dialog, int selectedDatePosition, GregorianCalendar date) {
        // The minimum is always 1 day after the date before this one. The last date has no
        // maximum, otherwise the maximum is 1 day before the date after this one.
        if (isLastPosition(date)) {
            dateBeforeCurrentDate = datesAdapter.getItem(selectedDatePosition - 1);
            // noinspection ConstantConditions
            dateAfterCurrentDate = null;
        } else {
            setDateAfterBeforeDates(selectedDatePosition);
        }

        DatePicker datePicker = dialog.getDatePicker();
        // The minimum is midnight of the day after the previous date. For example, 10 March 14:30
        // gives 11 March 00:00:00. The lenient calendar rolls day 32 over into the next month.
        GregorianCalendar tempMinDate = (GregorianCalendar)dateBeforeCurrentDate.clone();
        //noinspection MagicConstant
        tempMinDate.set(tempMinDate.get(Calendar.YEAR), tempMinDate.get(Calendar.MONTH), tempMinDate.get(Calendar.DAY_OF_MONTH) + 1, 0, 0, 0);
        datePicker.setMinDate(tempMinDate.getTimeInMillis());
        if(!isLastPosition(date)) {
            // The maximum is the next date minus one day at that date's time. For example, 15
            // March 10:00 gives 14 March 10:00.
            GregorianCalendar tempMaxDate = (GregorianCalendar)dateAfterCurrentDate.clone();
            //noinspection MagicConstant
            tempMaxDate.add(Calendar.DATE, -1);
            //noinspection MagicConstant
            tempMaxDate.set(GregorianCalendar.SECOND, 0);
            datePicker.setMaxDate(tempMaxDate.getTimeInMillis());
        }
        datePicker.setCalendarViewShown(false);
    }

    private void setFirstPositionDateAfterCurrentDate() {
        // With a single date there is no next date, and the neighbour fields are left as they are.
        if (datesAdapter.getCount() > 1) {
            dateAfterCurrentDate = datesAdapter.getItem(1);
            // noinspection ConstantConditions
            dateBeforeCurrentDate = null;
        }
    }

    /**
     * The first date gets no minimum, only a maximum of this moment plus one day.
     */
    private void showFirstPositionDatePicker(@NotNull DatePickerDialog dialog) {
        // The first date may be at most 1 day after today
        dateBeforeCurrentDate = null;
        // noinspection ConstantConditions
        dateAfterCurrentDate = null;

        setFirstPositionDateAfterCurrentDate();

        Calendar date = Calendar.getInstance();
        DatePicker datePicker = dialog.getDatePicker();
        date.add(Calendar.DATE, 1);
        datePicker.setMaxDate(date.getTimeInMillis());
    }

    /**
     * The time picker opens at the date's hour and minute in 12-hour mode. The temp day values are
     * taken so the listener keeps the same day.
     */
    private void showTimePicker(@NotNull GregorianCalendar date) {
        timeListener.resetTimeFired();
        GregorianCalendar newDate = (GregorianCalendar)date.clone();
        setTempDateValues(newDate);
        //noinspection MagicConstant
        new TimePickerDialog(this, timeListener, newDate.get(GregorianCalendar.HOUR_OF_DAY), newDate.get(GregorianCalendar.MINUTE), false).show();
    }

    @Override
    public void onBackPressed() {
        // The current adapter contents are returned with RESULT_OK whether or not anything was
        // changed.
        ArrayList<GregorianCalendar> array = getArrayListFromArrayAdapter(datesAdapter);
        Intent data = new Intent();
        data.putExtra(EXTRA_DATES, array);
        setResult(RESULT_OK, data);

        super.onBackPressed();
    }

    @NotNull
    public static <T> ArrayList<T> getArrayListFromArrayAdapter(@NotNull ArrayAdapter<T> adapter) {
        ArrayList<T> arrayList = new ArrayList<>();
        int numDates = adapter.getCount();

        for (int i = 0; i < numDates; i++) {
            T date = adapter.getItem(i);
            arrayList.add(date);
        }

        return arrayList;
    }

    private void addDateTime(GregorianCalendar date) {
        datesAdapter.add(date);
        datesAdapter.notifyDataSetChanged();
    }

    private boolean isLastPosition(int selectedDate) {
        return selectedDate == datesAdapter.getCount() - 1;
    }

    private boolean isLastPosition(GregorianCalendar selectedDate) {
        // getPosition returns -1 for a date not in the list, which never matches, so that date
        // counts as neither first nor last.
        return datesAdapter.getPosition(selectedDate) == datesAdapter.getCount() - 1;
    }

    private boolean isFirstPosition(GregorianCalendar selectedDate) {
        return datesAdapter.getPosition(selectedDate) == 0;
    }

    private void setDateInList() {
        // pos stays -1 when selectedDate is null or no longer in the list. currentDate is then
        // appended instead of replacing an entry.
        int pos = -1;

        if (selectedDate != null) {
            pos = datesAdapter.getPosition(selectedDate);
            datesAdapter.remove(selectedDate);
        }

        if (pos >= 0) {
            datesAdapter.insert(currentDate, pos);
            datesAdapter.notifyDataSetChanged();
            resetMaxMinDates(pos);
        } else {
            datesAdapter.add(currentDate);
            datesAdapter.notifyDataSetChanged();
            resetMaxMinDates(pos);
        }
    }

    /**
     * Recomputes the neighbour fields around the date's new position, using the same
     * first/last/middle split as the pickers.
     */
    private void resetMaxMinDates(int position) {
        if (isFirstPosition(currentDate)) {
            setFirstPositionDateAfterCurrentDate();
        } else if (isLastPosition(currentDate)) {
            dateBeforeCurrentDate = datesAdapter.getItem(position - 1);
            // noinspection ConstantConditions
            dateAfterCurrentDate = null;
        } else {
            setDateAfterBeforeDates(position);
        }
    }

    private void setDateAfterBeforeDates(int selectedPosition) {
        dateBeforeCurrentDate = datesAdapter.getItem(selectedPosition - 1);
        dateAfterCurrentDate = datesAdapter.getItem(selectedPosition + 1);
    }

    private void setFirstDate() {
        // With more than one date, the first date must be no later than today and on an earlier
        // day than the second date. With one date, only the first rule applies. An empty list does
        // nothing.
        if (datesAdapter.getCount() > 1) {
            // Checks if (1) currentDate is not after system date, (2) currentDate is not after dateAfterCurrentDate and (3) currentDate is not equal to dateAfterCurrentDate
            if (isCurrentDateValid() && !currentDate.after(dateAfterCurrentDate) && !isDatesEqual(currentDate, dateAfterCurrentDate)) {
                setDateInList();
            } else {
                showInvalidToast();
            }
        } else if (datesAdapter.getCount() == 1) {
            if (isCurrentDateValid()) {
                setDateInList();
            } else {
                showInvalidToast();
            }
        }
    }

    /**
     * Accepts any moment before now, or any time today, because isDatesEqual ignores the time of
     * day. For example, 23:00 today is valid when checked at 09:00.
     */
    private boolean isCurrentDateValid() {
        Calendar cal = Calendar.getInstance();
        return (currentDate.before(cal) || isDatesEqual(currentDate, (GregorianCalendar)cal));
    }

    /**
     * Shows the first-date error message and restores the day the picker opened with.
     */
    private void showInvalidToast() {
        Toast.makeText(this, getString(R.string.first_match_date_invalid), Toast.LENGTH_LONG).show();
        setDateBackToPrevious();
    }

    private void setLastDate() {
        // The new date must fall on a later day than the previous one. If the previous date is 10
        // March 18:00, then 11 March 09:00 is accepted, but 10 March 20:00 is rejected because it
        // is the same day.
        if (currentDate.after(dateBeforeCurrentDate) && !isDatesEqual(currentDate, dateBeforeCurrentDate)) {
            setDateInList();
        } else {
            Toast.makeText(this, getString(R.string.match_dates_invalid), Toast.LENGTH_LONG).show();
            setDateBackToPrevious();
        }
    }

    private void setNormalDate() {
        // Checks that currentDate falls on a day strictly between dateBeforeCurrentDate and dateAfterCurrentDate
        if (currentDate.after(dateBeforeCurrentDate) && currentDate.before(dateAfterCurrentDate) && !isDatesEqual(currentDate, dateBeforeCurrentDate) && !isDatesEqual(currentDate, dateAfterCurrentDate)) {
            setDateInList();
        } else {
            Toast.makeText(this, getString(R.string.match_dates_invalid), Toast.LENGTH_LONG).show();
            setDateBackToPrevious();
        }
    }

    private void setDateBackToPrevious() {
        // Only year, month and day are restored, which is all a date pick changes. Because
        // currentDate is the listed item, this also reverts the list entry.
        currentDate.set(tempYear, tempMonth, tempDate);
    }

    private static boolean isDatesEqual(@NotNull GregorianCalendar date, @NotNull GregorianCalendar date2) {
        // Both calendars are cloned and set to midnight with zero milliseconds, so only the day is
        // compared and the arguments are left unchanged.
        GregorianCalendar tempDate = (GregorianCalendar)date.clone();
        tempDate.set(tempDate.get(GregorianCalendar.YEAR), tempDate.get(GregorianCalendar.MONTH), tempDate.get(GregorianCalendar.DAY_OF_MONTH), 0, 0, 0);
        tempDate.set(GregorianCalendar.MILLISECOND, 0);
        GregorianCalendar tempDate2 = (GregorianCalendar)date2.clone();
        tempDate2.set(tempDate2.get(GregorianCalendar.YEAR), tempDate2.get(GregorianCalendar.MONTH), tempDate2.get(GregorianCalendar.DAY_OF_MONTH), 0, 0, 0);
        tempDate2.set(GregorianCalendar.MILLISECOND, 0);

        return tempDate.equals(tempDate2);
    }

    private static class ViewHolder {
        private Button buttonDate;
        private ImageButton buttonDeleteMatchDate;
        private Button buttonTime;
    }

    private class FixedTimePickerListener implements TimePickerDialog.OnTimeSetListener {
        /**
         * Ignores a second onTimeSet from the same dialog. showTimePicker clears the flag for the
         * next dialog.
         */
        private boolean fired = false;

        public void resetTimeFired() {
            fired = false;
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minutesOfHour) {
            if (fired) {
                LogManager.i("TimePicker", "Double fire occurred. Ignored.");
            } else {
                fired = true;
                //noinspection MagicConstant
                currentDate.set(tempYear, tempMonth, tempDate, hourOfDay, minutesOfHour);
                setDateInList();
            }
        }
    }

    private class FixedDatePickerListener implements DatePickerDialog.OnDateSetListener {
        /**
         * Ignores a second onDateSet until resetFired is called, which happens when a picker is
         * opened or a date is added from the menu.
         */
        private boolean fired = false;

        public void resetFired() {
            fired = false;
        }

        @Override
        public void onDateSet(DatePicker dp, int year, int month, int day) {
            if (fired) {
                LogManager.i("DatePicker", "Double fire occurred. Ignored.");
            } else {
                fired = true;
                // This changes the day of the listed object itself. The rule chosen next then
                // either keeps it through setDateInList or reverts it.
                currentDate.set(year, month, day);

                if (selectedPosition == 0) {
                    setFirstDate();
                } else if (isLastPosition(selectedPosition)) {
                    setLastDate();
                } else {
                    setNormalDate();
                }
            }
        }
    }
}
