/*
 * Immutable weather record of four enum categories and an integer cloud cover, built from prefixed
 * JSON or directly from values. It behaves as a value: equals compares all five fields and
 * hashCode combines the same five, so equal records hash alike.
 */
package nz.co.dalrelin.android.crichq.engine.stats.gamestats;

import nz.co.dalrelin.android.crichq.engine.CEConstants;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class CEWeather {
    private static final String WEATHER_CLASS_JSON_KEY = "CEWeather";

    private static final String WEATHER_WIND_SPEED_JSON_KEY = WEATHER_CLASS_JSON_KEY + ".windSpeedType";
    private static final String WEATHER_RAIN_JSON_KEY = WEATHER_CLASS_JSON_KEY + ".rainType";
    private static final String WEATHER_TEMPERATURE_JSON_KEY = WEATHER_CLASS_JSON_KEY + ".temperatureType";
    private static final String WEATHER_HUMIDITY_JSON_KEY = WEATHER_CLASS_JSON_KEY + ".humidityType";
    private static final String WEATHER_CLOUD_COVER_JSON_KEY = WEATHER_CLASS_JSON_KEY + ".cloudCover";

    private final CEConstants.CEWindSpeedType windSpeedType;
    private final CEConstants.CERainType rainType;
    private final CEConstants.CETemperatureType temperatureType;
    private final CEConstants.CEHumidityType humidityType;
    private final int cloudCover;

    public CEWeather(@NotNull JSONObject weatherJson) {
        // optInt gives 0 for a missing key, so each missing category is whatever lookup returns
        // for 0.
        this.windSpeedType = CEConstants.CEWindSpeedType.lookup(weatherJson.optInt(WEATHER_WIND_SPEED_JSON_KEY));
        this.rainType = CEConstants.CERainType.lookup(weatherJson.optInt(WEATHER_RAIN_JSON_KEY));
        this.temperatureType = CEConstants.CETemperatureType.lookup(weatherJson.optInt(WEATHER_TEMPERATURE_JSON_KEY));
        this.humidityType = CEConstants.CEHumidityType.lookup(weatherJson.optInt(WEATHER_HUMIDITY_JSON_KEY));
        // Cloud cover is kept as a raw int with no range check.
        this.cloudCover = weatherJson.optInt(WEATHER_CLOUD_COVER_JSON_KEY);
    }

    /**
     * Arguments are stored as given, nulls included; equals and hashCode both accept null
     * categories.
     */
    public CEWeather(final CEConstants.CEWindSpeedType windSpeedType, final CEConstants.CERainType rainType,
                     final CEConstants.CETemperatureType temperatureType, final CEConstants.CEHumidityType humidityType, final int cloudCover) {
        this.windSpeedType = windSpeedType;
        this.rainType = rainType;
        this.temperatureType = temperatureType;
        this.humidityType = humidityType;
        this.cloudCover = cloudCover;
    }

    public CEConstants.CEWindSpeedType getWindSpeedType() {
        return windSpeedType;
    }

    public CEConstants.CERainType getRainType() {
        return rainType;
    }

    public CEConstants.CETemperatureType getTemperatureType() {
        return temperatureType;
    }

    public CEConstants.CEHumidityType getHumidityType() {
        return humidityType;
    }

    public int getCloudCover() {
        return cloudCover;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // getClass is used rather than instanceof, so a subclass instance never equals a plain
        // CEWeather.
        if (o == null || getClass() != o.getClass()) return false;

        final CEWeather cEWeather = (CEWeather) o;

        // Enum constants are singletons, so == compares the four categories by identity.
        return cloudCover == cEWeather.cloudCover
                && windSpeedType == cEWeather.windSpeedType
                && rainType == cEWeather.rainType
                && temperatureType == cEWeather.temperatureType
                && humidityType == cEWeather.humidityType;
    }

    @Override
    public int hashCode() {
        // 31-multiplier hash that uses 0 for a null field; with all four categories null and a
        // cloud cover of 3 the result is 3. Enum hash codes are identity based, so results can
        // change between runs and should not be stored.
        int result = windSpeedType != null ? windSpeedType.hashCode() : 0;
        result = 31 * result + (rainType != null ? rainType.hashCode() : 0);
        result = 31 * result + (temperatureType != null ? temperatureType.hashCode() : 0);
        result = 31 * result + (humidityType != null ? humidityType.hashCode() : 0);
        result = 31 * result + cloudCover;
        return result;
    }
}
