/*
 * Lets a screen receive weather updates through one callback while exposing the adapter that draws
 * them.
 */
package com.belronor.android.framework.app.ui.adapter;

import com.belronor.android.framework.app.weather.WeatherInfo;

/**
 * A screen that shows weather through a WeatherViewAdapter and takes weather updates.
 */
public interface WeatherViewAdapterHolder {

    WeatherViewAdapter getWeatherViewAdapter();

    /**
     * @param weatherData the new weather, or null to reset the view
     */
    void onWeatherDataUpdated(WeatherInfo weatherData);
}
