/*
 * Changes how the forecast observation is chosen: it prefers the observation returned by
 * getCurrentForecastObsSun and falls back to the inherited choice when that gives nothing.
 */
package com.belronor.android.boating.app.weather;

import com.belronor.android.framework.app.weather.WSIWeatherDataService;
import com.belronor.android.framework.app.weather.WeatherForecastObservation;
import com.belronor.android.framework.app.weather.WeatherInfo;

public class BoatingWeatherDataService extends WSIWeatherDataService {

    @Override
    protected WeatherForecastObservation getWeatherForecastObservation(
        WeatherInfo weatherInfo) {
        WeatherForecastObservation weatherForecastObs = null;
        // A null weatherInfo skips the preferred lookup, so the superclass gets the same null to
        // handle.
        if (weatherInfo != null) {
            weatherForecastObs = weatherInfo.getCurrentForecastObsSun();
        }
        // The fallback also runs when weatherInfo exists but getCurrentForecastObsSun returns
        // null.
        if (weatherForecastObs == null) {
            weatherForecastObs = super.getWeatherForecastObservation(weatherInfo);
        }
        return weatherForecastObs;
    }
    
}
