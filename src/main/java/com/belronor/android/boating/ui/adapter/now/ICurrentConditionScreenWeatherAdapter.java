/*
 * Contract for one current-conditions page that redraws itself from new weather data.
 */
package com.belronor.android.boating.ui.adapter.now;

import com.belronor.android.framework.app.weather.WeatherInfo;

public interface ICurrentConditionScreenWeatherAdapter {
    void updateView(final WeatherInfo weatherInfo);
}
