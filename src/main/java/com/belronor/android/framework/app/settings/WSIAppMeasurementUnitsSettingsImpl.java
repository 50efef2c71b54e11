/*
 * Extends the map-level units settings so that, after the base class handles a shared-preference
 * change, a change to one of the five unit keys also notifies the weather data service helper. The
 * helper is supplied after construction through setWeatherServiceHelper.
 */
package com.belronor.android.framework.app.settings;

import android.content.SharedPreferences;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.weather.WeatherDataServiceHelper;
import com.belronor.android.framework.map.WSIAppMapMeasurementUnitsSettingsImpl;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;

/**
 * App-level measurement units settings: a change of any unit is also a configuration change for
 * the weather data service, which redraws the widgets in the new units.
 */
class WSIAppMeasurementUnitsSettingsImpl extends WSIAppMapMeasurementUnitsSettingsImpl {

	/**
	 * Volatile, so the preference callback sees the helper once it is set, without locking.
	 */
	private volatile WeatherDataServiceHelper mWeatherServiceHelper;

	WSIAppMeasurementUnitsSettingsImpl(final WSIApp wsiApp, final WSIMapSettingsManager settingsManager) {
		super(wsiApp, settingsManager);
	}

	void setWeatherServiceHelper(final WeatherDataServiceHelper weatherServiceHelper) {
		mWeatherServiceHelper = weatherServiceHelper;
	}

	@Override
	protected void processSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
		// The base class runs first, so the helper is told only after the base class has processed
		// the change.
		super.processSharedPreferenceChanged(sharedPreferences, key);
		if (isUnitKey(key)) {
			// The helper is set after the settings are created, so it may still be null.
			final WeatherDataServiceHelper helper = mWeatherServiceHelper;
			if (helper != null) {
				helper.onConfigChanged();
			}
		}
	}

	private boolean isUnitKey(final String key) {
		// Any other preference key causes no notification.
		return mTemperatureUnitKey.equals(key) || mSpeedUnitKey.equals(key) || mDistanceUnitKey.equals(key)
				|| mHeightUnitKey.equals(key) || mPressureUnitKey.equals(key);
	}
}
