/*
 * Weather screens report appearing and disappearing, each passing itself as a
 * WeatherViewAdapterHolder, so the listener can send weather updates to the one currently on
 * display.
 */
package com.belronor.android.framework.app.ui.fragment;

import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapterHolder;

/**
 * Told by the weather screens when they come on display and leave it, so that it hands the
 * screen on display the weather updates.
 */
public interface WeatherFragmentAppearanceListener {

    void onWeatherFragmentAppeared(WeatherViewAdapterHolder weatherFragment);

    void onWeatherFragmentDisappeared(WeatherViewAdapterHolder weatherFragment);
}
