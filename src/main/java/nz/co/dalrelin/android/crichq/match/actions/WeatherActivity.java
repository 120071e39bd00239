/*
 * Records weather with five spinners whose positions map to engine values in both directions:
 * setSelection(getValue()) when loading and lookup(position) when saving. Only the cloud-cover
 * spinner's rows are built here, nine of them for 0 to 8 eighths. On start the spinners take the
 * engine's current weather, if any. Done builds one CEWeatherEvent from all five positions, pushes
 * it to the engine and closes the screen.
 */
package nz.co.dalrelin.android.crichq.match.actions;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CEWeatherEvent;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEWeather;

import org.jetbrains.annotations.NotNull;

/**
 * Records the current weather. The pickers start at the engine's last weather, if any; Done pushes
 * the readings as one weather event. Each picker position is the engine value of its type.
 */
public class WeatherActivity extends GoogleAnalyticsAppCompatActivity
{
    /**
     * Cloud cover is counted in eighths of the sky, 0 (clear) to 8 (overcast).
     */
    private static final int MAX_CLOUD_COVER = 8;

    /**
     * Kept as fields because pushWeather reads their positions after onCreate has returned.
     */
    private Spinner windSpeedSpinner;
    private Spinner rainSpinner;
    private Spinner temperatureSpinner;
    private Spinner humiditySpinner;
    private Spinner cloudCoverSpinner;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        setTitle(R.string.title_weather);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        windSpeedSpinner = (Spinner)findViewById(R.id.spinner_wind_speed);
        rainSpinner = (Spinner)findViewById(R.id.spinner_rain);
        temperatureSpinner = (Spinner)findViewById(R.id.spinner_temperature);
        humiditySpinner = (Spinner)findViewById(R.id.spinner_humidity);
        cloudCoverSpinner = (Spinner)findViewById(R.id.spinner_cloud_cover);

        final List<String> cloudCovers = new ArrayList<>();
        // The bound is inclusive, giving nine rows, so position i is i eighths; for example
        // position 3 reads as 3 eighths.
        for (int i = 0; i <= MAX_CLOUD_COVER; i++)
        {
            cloudCovers.add(getString(R.string.cloud_cover_eighths, i));
        }
        final ArrayAdapter<String> cloudCoverAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, cloudCovers);
        cloudCoverAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cloudCoverSpinner.setAdapter(cloudCoverAdapter);

        final CEWeather weather = CricEngine.getInstance().getWeather();
        // With no weather recorded yet, every spinner stays on its first row, position 0.
        if (weather != null)
        {
            windSpeedSpinner.setSelection(weather.getWindSpeedType().getValue());
            rainSpinner.setSelection(weather.getRainType().getValue());
            temperatureSpinner.setSelection(weather.getTemperatureType().getValue());
            humiditySpinner.setSelection(weather.getHumidityType().getValue());
            // Cloud cover is a plain count and is used as the position directly, with no type
            // lookup.
            cloudCoverSpinner.setSelection(weather.getCloudCover());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        getMenuInflater().inflate(R.menu.done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull final MenuItem item)
    {
        boolean result = true;

        switch (item.getItemId())
        {
            case android.R.id.home: onBackPressed(); break;
            // The event is pushed before the screen closes; no result is set, because the engine
            // is the only place the reading goes.
            case R.id.done:
                pushWeather();
                finish();
                break;
            default: result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void pushWeather()
    {
        // Each lookup turns a position back into its type, the inverse of the getValue calls in
        // onCreate; the cloud cover position is passed as the count itself.
        final CEWeatherEvent weatherEvent = new CEWeatherEvent(
                CEConstants.CEWindSpeedType.lookup(windSpeedSpinner.getSelectedItemPosition()),
                CEConstants.CERainType.lookup(rainSpinner.getSelectedItemPosition()),
                CEConstants.CETemperatureType.lookup(temperatureSpinner.getSelectedItemPosition()),
                CEConstants.CEHumidityType.lookup(humiditySpinner.getSelectedItemPosition()),
                cloudCoverSpinner.getSelectedItemPosition());
        CricEngine.getInstance().pushEvent(weatherEvent);
    }
}
