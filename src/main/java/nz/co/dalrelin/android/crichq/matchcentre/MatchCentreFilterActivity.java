/*
 * Lets the user choose match centre filters (match level, official or unofficial, country and
 * date) and hands them back to the caller. onCreate fills the screen from the level and location
 * id stored in AppManager and from a Date passed in EXTRA_DATE. Taps open dialog fragments, whose
 * pick callbacks update the fields matchLevel, country and calendar along with their labels. The
 * clear icons reset those fields. Only the done menu item saves the level and country to
 * AppManager and returns the date as a result. Leaving through up navigation discards the changes.
 */
package nz.co.dalrelin.android.crichq.matchcentre;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.Date;
import java.util.GregorianCalendar;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;
import nz.co.dalrelin.android.crichq.dialog.CountryDialogFragment;
import nz.co.dalrelin.android.crichq.dialog.DateDialogFragment;
import nz.co.dalrelin.android.crichq.dialog.MatchLevelDialogFragment;
import nz.co.dalrelin.android.crichq.fixture.MatchLevel;
import nz.co.dalrelin.android.crichq.location.Country;
import nz.co.dalrelin.android.crichq.util.LocationManager;
import nz.co.dalrelin.android.crichq.util.helpers.DateHelper;

import org.jetbrains.annotations.Nullable;

/**
 * The activity itself acts as the listener for all three dialogs, so their picks arrive through
 * the callbacks in the receive data section.
 */
public class MatchCentreFilterActivity extends GoogleAnalyticsAppCompatActivity implements DateDialogFragment.DatePickerDialogListener, CountryDialogFragment.CountryDialogListener, MatchLevelDialogFragment.MatchLevelDialogListener {

    private static final String TAG_DATE_DIALOG = "TAG_DATE_DIALOG";
    private static final String TAG_COUNTRY_DIALOG = "TAG_COUNTRY_DIALOG";
    private static final String TAG_MATCH_LEVEL_DIALOG = "TAG_MATCH_LEVEL_DIALOG";

    /**
     * The key is used both ways but with different types. On the way in it carries a Date; on the
     * way out done() puts a long of epoch milliseconds, or -1 for no date.
     */
    public static final String EXTRA_DATE = "EXTRA_DATE";

    private MatchLevel matchLevel;
    /**
     * Null means no filter for that choice; the clear icons set these fields back to null.
     */
    @Nullable private Country country;
    @Nullable private GregorianCalendar calendar;

    @Bind(R.id.tv_date) TextView dateTextView;
    @Bind(R.id.tv_country) TextView countryTextView;
    @Bind(R.id.tv_match_level) TextView matchLevelTextView;
    @Bind(R.id.iv_clear_date) ImageView clearDateImageView;
    @Bind(R.id.iv_clear_country) ImageView clearCountryImageView;
    @Bind(R.id.tv_match_level_official_filter)TextView matchFilterSwitchText;
    @Bind(R.id.match_level_official_filter_switch) SwitchCompat matchFilterSwitch;

    ////////////////////////////////////////////////////////
    ///////////// BETWEEN LIFE CYCLE METHODS ///////////////
    ////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_centre_filter);
        // This must follow setContentView so the bound ids exist in the inflated layout.
        ButterKnife.bind(this);

        //set the up button to be enabled.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //set the the match level
        matchLevel = AppManager.getInstance().getMcFilterMatchLevel();
        // The switch is set in the next step, before its listener is attached at the end of
        // onCreate. That ordering keeps the initial state from calling matchLevelSwitchChanged and
        // overwriting the stored level.
        setMatchLevelText(matchLevel);

        //set the official match level switch
        setMatchLevelOfficialSwitch(matchLevel != MatchLevel.UNOFFICIAL);

        //set the country location
        Integer locationId =  AppManager.getInstance().getMcFilterLocationId();
        // When no location id is stored, the country label keeps its layout default and the clear
        // icon keeps its layout visibility.
        if(locationId != null) {
            country = LocationManager.INSTANCE.getCountry(locationId);
            setCountryText(country);
        }

        //set the date
        Date date = (Date) getIntent().getSerializableExtra(EXTRA_DATE);
        // The date only comes from the launching intent and is not read from AppManager.
        if(date != null) {
            calendar = new GregorianCalendar();
            calendar.setTime(date);
            setDateText(calendar);
        }

        //listen to switch
        matchFilterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                matchLevelSwitchChanged(isChecked);
            }
        });
    }

    ////////////////////////////////////////////////////////
    //////////////////// MENU METHODS //////////////////////
    ////////////////////////////////////////////////////////

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;
            case R.id.done:
                done();
                break;
            default:
                // Items other than home and done go to the superclass, and its answer becomes the
                // return value.
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * With no country chosen, Integer.MIN_VALUE is stored as the location id. With no date, -1 is
     * returned as EXTRA_DATE. Callers must read those values as "no filter".
     */
    private void done() {
        //save match level
        AppManager.getInstance().saveMcFilterMatchLevel(matchLevel);

        //save the selected country
        AppManager.getInstance().saveMcFilterLocationId(country != null ? country.getBackendId() : Integer.MIN_VALUE);

        //create the result intent
        Intent returnIntent = new Intent();

        //set the date extra on the intent
        returnIntent.putExtra(EXTRA_DATE, calendar != null ? calendar.getTimeInMillis() : -1);

        setResult(RESULT_OK, returnIntent);
        finish();
    }

    ////////////////////////////////////////////////////////
    //////////////////// CLICK METHODS /////////////////////
    ////////////////////////////////////////////////////////

    @OnClick(R.id.tv_match_level)
    public void matchLevelClick() {
        // The current level is passed in so the dialog can open on it. The answer comes back
        // through onMatchLevelPicked.
        MatchLevelDialogFragment newFragment = MatchLevelDialogFragment.newInstance(matchLevel);
        newFragment.show(getFragmentManager(), TAG_MATCH_LEVEL_DIALOG);
    }

    /**
     * Turning the switch on sets OFFICIAL, replacing any specific level picked before. Turning it
     * off sets UNOFFICIAL. setChecked with the state the switch already has does not fire the
     * listener again, so calling it here does not recurse.
     */
    public void matchLevelSwitchChanged(boolean isChecked) {
        setMatchLevelOfficialSwitch(isChecked);

        if(isChecked) {
            onMatchLevelPicked(MatchLevel.OFFICIAL);
        } else {
            onMatchLevelPicked(MatchLevel.UNOFFICIAL);
        }
    }

    @OnClick(R.id.tv_date)
    public void dateClick() {
        DialogFragment newFragment;
        // With no date chosen, the picker opens on the current date and time.
        if(calendar == null) {
            newFragment = DateDialogFragment.newInstance(new GregorianCalendar());
        } else {
            newFragment = DateDialogFragment.newInstance(calendar);
        }

        newFragment.show(getFragmentManager(), TAG_DATE_DIALOG);
    }

    @OnClick(R.id.tv_country)
    public void countryClick() {
        // country may be null here when no country has been chosen or it was cleared.
        CountryDialogFragment newFragment = CountryDialogFragment.newInstance(country);
        newFragment.show(getFragmentManager(), TAG_COUNTRY_DIALOG);
    }

    ////////////////////////////////////////////////////////
    //////////////////// RECEIVE DATA //////////////////////
    ////////////////////////////////////////////////////////

    @Override
    public void onMatchLevelPicked(MatchLevel matchLevel) {
        this.matchLevel = matchLevel;
        setMatchLevelText(matchLevel);
    }

    private void setMatchLevelText(MatchLevel matchLevel) {
        matchLevelTextView.setText(MatchLevel.getFilterText(matchLevel));
    }

    /**
     * Disabling the level label also stops its tap handler, so a specific level can only be picked
     * while the switch is on.
     */
    private void setMatchLevelOfficialSwitch(boolean checked) {
        matchFilterSwitch.setChecked(checked);
        matchLevelTextView.setEnabled(checked);
        int textResId = checked ? R.string.match_level_official : R.string.match_level_unofficial;
        matchFilterSwitchText.setText(textResId);
    }

    @Override
    public void onDatePicked(GregorianCalendar calendar) {
        // The calendar from the dialog is kept as given and read later by done().
        this.calendar = calendar;
        setDateText(calendar);
    }

    private void setDateText(GregorianCalendar calendar) {
        String dateText = DateHelper.getCricHQDateString(calendar.getTime());
        dateTextView.setText(dateText);
        // Showing the clear icon lets the user remove the date again through clearDateClick.
        clearDateImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCountryPicked(Country country) {
        this.country = country;
        setCountryText(country);
    }

    private void setCountryText(Country country) {
        // country must not be null here, because getName is called on it directly.
        countryTextView.setText(country.getName());
        clearCountryImageView.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.iv_clear_date)
    public void clearDateClick() {
        // After this, done() returns -1 for the date and dateClick opens the picker on today.
        calendar = null;
        dateTextView.setText(getString(R.string.match_centre_filter_default_date));
        clearDateImageView.setVisibility(View.GONE);
    }

    @OnClick(R.id.iv_clear_country)
    public void clearCountryClick() {
        // After this, done() stores Integer.MIN_VALUE as the location id.
        country = null;
        countryTextView.setText(getString(R.string.match_centre_filter_default_country));
        clearCountryImageView.setVisibility(View.GONE);
    }
}
