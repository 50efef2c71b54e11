/*
 * Read-only view of one station's readings. PWSOverlayItemImpl reads the wind speed and direction
 * to draw the barb, and it uses the id as the item's description.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

/**
 * Represents a single physical Personal Weather Station with its parameters.
 */
public interface PersonalWeatherStation extends SinglePointGeoObject {

	public static final String ICAO_TYPE_STR = "ICAO";
	public static final String PWS_TYPE_STR = "PWS";
	public static final String BUOY_TYPE_STR = "BUOY";

	public String getId();

	public String getType();

	public float getElevationFeets();

	public long getUpdatedMillis();

	public String getCity();

	public String getState();

	public String getNeighborhood();

	public float getTemperatureF();

	public int getHumidity();

	/**
	 * The overlay reads this as degrees and subtracts 90 before rotating the barb.
	 */
	public int getWindDirection();

	public float getWindSpeedMph();

	public float getWindGustMph();

	public float getPressureInches();

	public float getDewPointF();

	public float getRainInches();

	public float getDailyRainInches();
}
