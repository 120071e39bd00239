/*
 * Captures match weather conditions as one event: four enum categories plus an integer cloud
 * cover, set together by the full constructor or filled by ORMLite through the no-arg one. The
 * enums are stored by ordinal, and toJSON appends each enum's getValue code and the raw cloud
 * cover to the base event's JSON.
 */
package nz.co.dalrelin.android.crichq.engine.events.highperformance;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.events.CEEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class CEWeatherEvent extends CEEvent {
	private static final String WEATHER_CLASS_JSON_KEY = "CEWeatherEvent";
	private static final String WEATHER_EVENT_WIND_SPEED_JSON_KEY = WEATHER_CLASS_JSON_KEY
			+ ".windSpeedType";
	private static final String WEATHER_EVENT_RAIN_JSON_KEY = WEATHER_CLASS_JSON_KEY
			+ ".rainType";
	private static final String WEATHER_EVENT_TEMPERATURE_JSON_KEY = WEATHER_CLASS_JSON_KEY
			+ ".temperatureType";
	private static final String WEATHER_EVENT_HUMIDITY_JSON_KEY = WEATHER_CLASS_JSON_KEY
			+ ".humidityType";
	private static final String WEATHER_EVENT_CLOUD_COVER_JSON_KEY = WEATHER_CLASS_JSON_KEY
			+ ".cloudCover";
	@DatabaseField(dataType = DataType.ENUM_INTEGER)
	private CEConstants.CEWindSpeedType windSpeedType;
	@DatabaseField(dataType = DataType.ENUM_INTEGER)
	private CEConstants.CERainType rainType;
	@DatabaseField(dataType = DataType.ENUM_INTEGER)
	private CEConstants.CETemperatureType temperatureType;
	@DatabaseField(dataType = DataType.ENUM_INTEGER)
	private CEConstants.CEHumidityType humidityType;
	/**
	 * No range is checked, so whatever int the caller passes is stored and serialized unchanged;
	 * it stays 0 when the object is built through the no-arg constructor and never loaded.
	 */
	@DatabaseField
	private int cloudCover = 0;

	public CEWeatherEvent() {

	};

	public CEWeatherEvent(CEConstants.CEWindSpeedType windSpeedType,
			CEConstants.CERainType rainType,
			CEConstants.CETemperatureType temperatureType,
			CEConstants.CEHumidityType humidityType, int cloudCover) {
		this.windSpeedType = windSpeedType;
		this.rainType = rainType;
		this.temperatureType = temperatureType;
		this.humidityType = humidityType;
		this.cloudCover = cloudCover;
	}

	@Override
	public CEConstants.CEEventType getEventType() {
		return CEConstants.CEEventType.CE_EVENT_TYPE_WEATHER;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		// Every enum field must be non-null here, since each is dereferenced for getValue, while
		// cloud cover is a primitive and needs no such check. Keys follow the pattern
		// "CEWeatherEvent.rainType".
		JSONObject jObj = super.toJSON();
		jObj.put(WEATHER_EVENT_WIND_SPEED_JSON_KEY,
				windSpeedType.getValue());
		jObj.put(WEATHER_EVENT_RAIN_JSON_KEY, rainType.getValue());
		jObj.put(WEATHER_EVENT_TEMPERATURE_JSON_KEY,
				temperatureType.getValue());
		jObj.put(WEATHER_EVENT_HUMIDITY_JSON_KEY, humidityType.getValue());
		jObj.put(WEATHER_EVENT_CLOUD_COVER_JSON_KEY, cloudCover);

		return jObj;
	}
}
