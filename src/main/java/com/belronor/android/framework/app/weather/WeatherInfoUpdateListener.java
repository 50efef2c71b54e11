/*
 * Callbacks fired before a weather update, after it succeeds, and on failure.
 */
package com.belronor.android.framework.app.weather;

public interface WeatherInfoUpdateListener {
	
	void onWeatherInfoUpdated(WeatherInfo weatherInfo);
	
	void onPreWeatherInfoUpdate();
	
	void onWeatherInfoUpdateFailed();

}
