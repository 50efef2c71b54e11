package com.belronor.android.framework.app.ui.adapter;

import android.util.Log;

import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.weather.WeatherInfo;

/**
 * Skeleton for weather views: subclasses fill in updateView and override reset to clear the view.
 */
public abstract class WeatherViewAdapter {
    /**
     * Updates view with actual data or reset it if passed data is null
     * 
     * @param weatherInfo
     *            already prepared for representation data
     * @param settingsManager
     *            application settings manager
     */
    public void update(WeatherInfo weatherInfo, WSIAppSettingsManager settingsManager) {
        if (AppConfigInfo.DEBUG) Log.d(getClass().getSimpleName(), "update");

        // A null weatherInfo resets the view rather than updating it, so updateView never receives
        // null data.
        if (weatherInfo == null) {
            reset();
        } else {
            if (AppConfigInfo.DEBUG) Log.d(getClass().getSimpleName(), "actual updateView");

            updateView(weatherInfo, settingsManager);
        }
    }

    /**
     * Used to reset the view to its initial state (will be called from update()
     * when data are null)
     */
    public void reset() {
        if (AppConfigInfo.DEBUG) Log.d(getClass().getSimpleName(), "reset");
    }

    /**
     * Used to actually update view with provided data
     * 
     * @param weatherInfo
     *            already prepared for representation data
     * @param settingsManager
     *            application settings manager
     */
    protected abstract void updateView(WeatherInfo weatherInfo, WSIAppSettingsManager settingsManager);
}
