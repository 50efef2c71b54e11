/*
 * Connects the app's weather view updates to the current-conditions page adapter and creates the
 * per-page adapters. The constructor registers this object with the page adapter as its bar
 * adapter, which gives the two objects a reference to each other. Each weather update is forwarded
 * to the page adapter. The factory methods give the summary and history adapters the same skin and
 * settings manager that were passed in here.
 */
package com.belronor.android.boating.ui.adapter.now;

import android.view.View;

import com.belronor.android.boating.app.settings.skin.CurrentConditionScreenSkin;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapter;
import com.belronor.android.framework.app.weather.WeatherInfo;

public class CurrentConditionScreenWeatherAdapter extends WeatherViewAdapter {

    private CurrentConditionScreenPageAdapter mDetailsAdapter;
    private WSIAppSettingsManager mSettingsManager;
    private CurrentConditionScreenSkin mCurrentConditionSkin;

    public CurrentConditionScreenWeatherAdapter(CurrentConditionScreenPageAdapter detailsAdapter,
            CurrentConditionScreenSkin nowScreenSkin, WSIAppSettingsManager settingsManager) {
        mDetailsAdapter = detailsAdapter;
        // The page adapter is told about this adapter before any update can arrive, so it can
        // reach back through the link.
        mDetailsAdapter.setBarAdapter(this);
        mCurrentConditionSkin = nowScreenSkin;
        mSettingsManager = settingsManager;
    }

    @Override
    protected void updateView(WeatherInfo weatherInfo, WSIAppSettingsManager settingsManager) {
        // The settingsManager argument is not forwarded; only the weather data is passed on, to
        // the page adapter.
        mDetailsAdapter.updateView(weatherInfo);
    }

    /**
     * Every call creates a new adapter bound to the given view; nothing is cached.
     */
    public ICurrentConditionScreenWeatherAdapter createSummaryAdapter(View view) {
        return new CurrentConditionScreenSummaryAdapter(view, mCurrentConditionSkin, mSettingsManager);
    }

    public ICurrentConditionScreenWeatherAdapter createHistoryAdapter(View view) {
        return new CurrentConditionScreenOnThisDayHistoryWeatherAdapter(view, mCurrentConditionSkin, mSettingsManager);
    }
}
