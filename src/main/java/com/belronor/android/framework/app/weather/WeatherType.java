package com.belronor.android.framework.app.weather;

/**
 * Integer codes for the kinds of weather data. The values are not contiguous: 5 to 8 are unused.
 */
public class WeatherType {

	/**
	 * Current conditions.
	 */
	public final static int CURRENT_CONDITIONS = 1;

	/**
	 * Historical averages.
	 */
	public final static int HISTORICAL_AVERAGES = 2;

	/**
	 * Hourly forecasts.
	 */
	public final static int HOURLY_FORECASTS = 3;

	/**
	 * Daily forecasts.
	 */
	public final static int DAILY_FORECASTS = 4;

	/**
	 * Weather alerts.
	 */
	public final static int WEATHER_ALERTS = 9;
	
	/**
	 * Buoy reports.
	 */
	public final static int BUOY_REPORTS = 10;
	
}
