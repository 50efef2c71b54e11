/*
 * Drives a fixed row of day panels, one TenDayWeatherBarDayAdapter per day, from the daily
 * forecasts in a WeatherInfo. Panels are found by generated view ids, and tapping a panel
 * navigates to a details screen with that panel's index. Forecast keys are day numbers starting at
 * 1 and map onto the panel array by subtracting one; forecasts beyond the panel count are skipped.
 */
package com.belronor.android.boating.ui.adapter.tenday;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.belronor.android.boating.app.settings.skin.TenDayPanel;
import com.belronor.android.boating.ui.adapter.weatherbar.MapWeatherBarDayAdapter;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.settings.skin.SimpleTextView;
import com.belronor.android.framework.app.settings.skin.WeatherTextPanel;
import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapter;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.app.weather.DailyForecast;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.framework.utils.ResourceUtils;

import java.util.Map;
import java.util.SortedMap;

public class TenDayWeatherBarAdapter extends WeatherViewAdapter {
    private static final String TAG = TenDayWeatherBarAdapter.class.getSimpleName();

    private TenDayWeatherBarDayAdapter[] days;
    private Navigator screenNavigator;
    private int numberOfDays;

    public TenDayWeatherBarAdapter(View daysPanel, final TenDayPanel weatherBarSkin, WeatherTextPanel tempMinSkin,
            WeatherTextPanel tempMaxSkin, final WeatherTextPanel precipPercents, SimpleTextView dayOfWeekSkin,
            int numberOfDays, Navigator screenNavigator) {
        this.numberOfDays = numberOfDays;
        this.screenNavigator = screenNavigator;
        // Sized by numberOfDays; initDaysPanel fills every slot, and reset depends on that because
        // it visits each element.
        days = new TenDayWeatherBarDayAdapter[numberOfDays];
        initDaysPanel(daysPanel, weatherBarSkin, tempMinSkin, tempMaxSkin, precipPercents, dayOfWeekSkin);
    }

    private void initDaysPanel(View daysPanel, final TenDayPanel weatherBarSkin,
            WeatherTextPanel tempMinSkin, WeatherTextPanel tempMaxSkin,
            final WeatherTextPanel precipPercents, SimpleTextView dayOfWeekSkin) {
        // init days containers
        for (int i = 0; i < this.numberOfDays; i++) {
            // Copied into a final local so the click listener captures this panel's index rather
            // than the loop variable.
            final int panelNumber = i;
            // Panel ids are looked up by name: weather_bar_day0, weather_bar_day1 and so on, up to
            // numberOfDays - 1.
            String idString = "weather_bar_day" + panelNumber;
            int resId = ResourceUtils.getViewId(idString, daysPanel.getContext(), -1);
            TenDayWeatherBarDayAdapter dayAdapter = new TenDayWeatherBarDayAdapter(daysPanel.findViewById(resId), weatherBarSkin, tempMinSkin, tempMaxSkin, precipPercents, dayOfWeekSkin);
            dayAdapter.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle params = new Bundle(1);
                    // The index sent is 0-based, while forecast keys in updateView start at 1, so
                    // panel 0 shows day 1.
                    params.putInt("ten_day_details_day_number", panelNumber);
                    screenNavigator.navigateTo(1000, params);
                }
            });
            
            days[i] = dayAdapter;
        }
    }

    @Override
    protected void updateView(final WeatherInfo weatherInfo,
                              final WSIAppSettingsManager settingsManager) {
        SortedMap<Integer, DailyForecast> dailyForecasts = weatherInfo.getDailyForecasts();
        // Missing or empty forecasts clear every panel; a non-empty map only overwrites the panels
        // for the days it contains, so the other panels keep their earlier values.
        if (dailyForecasts == null || dailyForecasts.isEmpty()) {
            // we do not have any data for now
            // reset adapter in order to remove old values
            reset();
            return;
        }

        for (Map.Entry<Integer, DailyForecast> daily : dailyForecasts.entrySet()) {
            int dayNumber = daily.getKey();
            // Day numbers are 1-based: with 10 panels, day 10 goes to days[9] and day 11 is
            // skipped.
            if (dayNumber > this.numberOfDays) {
                if (AppConfigInfo.DEBUG) {
                    Log.d(TAG, "updateWithData: day forecast outside the range: ["
                            + dayNumber + "]");
                }
                continue;
            }
            days[dayNumber - 1].updateWithData(daily.getValue(), settingsManager);
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Iterates using the base type, but the call still dispatches to
        // TenDayWeatherBarDayAdapter.reset, which also clears the date.
        for (MapWeatherBarDayAdapter d : days) {
            d.reset();
        }
    }
}
