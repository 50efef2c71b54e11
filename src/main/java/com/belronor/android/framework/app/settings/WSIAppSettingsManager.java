package com.belronor.android.framework.app.settings;

import com.belronor.android.framework.app.weather.WeatherDataServiceHelper;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;

/**
 * Map settings manager with app lifecycle and weather service hooks.
 */
public interface WSIAppSettingsManager extends WSIMapSettingsManager {

	/**
	 * Notifies <b>WSIAppSettingsManager</b> subclasses that WSIApp is close its work and further work isn't
	 * expected.
	 */
	void stop();

	/**
	 * Supplies the helper to be told about configuration changes.
	 */
	void setWeatherServiceHelper(WeatherDataServiceHelper weatherHelper);

}
