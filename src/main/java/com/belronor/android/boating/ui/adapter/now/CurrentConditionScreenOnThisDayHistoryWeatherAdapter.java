/*
 * Connects the "on this day" history chart on the current-conditions screen to its chart adapter
 * and passes each weather update on to that adapter. The constructor finds the chart view, builds
 * the adapter with the settings manager and attaches it to the chart.
 */
package com.belronor.android.boating.ui.adapter.now;

import android.view.View;

import com.belronor.android.boating.app.settings.skin.CurrentConditionScreenSkin;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.ui.widget.chart.ChartView;
import com.belronor.android.framework.app.ui.widget.chart.adapter.AbstractWeatherChartAdapter;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.intellicast.R;

public class CurrentConditionScreenOnThisDayHistoryWeatherAdapter implements ICurrentConditionScreenWeatherAdapter {

    private ChartView historyChart;

    private AbstractWeatherChartAdapter chartAdapter;

    public CurrentConditionScreenOnThisDayHistoryWeatherAdapter(final View nowScreen, CurrentConditionScreenSkin nowScreenSkin, WSIAppSettingsManager settingsManager) {
        // Must run before setChartAdapter, because historyChart stays null until init looks it up.
        init(nowScreen, nowScreenSkin);
        chartAdapter = new CurrentConditionOnThisDayChartAdapter(settingsManager);
        historyChart.setChartAdapter(chartAdapter);
    }

    @Override
    public void updateView(WeatherInfo weatherInfo) {
        // Hands the weather data to the adapter, which drives the chart's redraw.
        chartAdapter.onWeatherDataUpdated(weatherInfo);
    }

    private void init(final View content, CurrentConditionScreenSkin nowScreenSkin) {
        // The layout must contain this id; otherwise findViewById returns null and the
        // constructor's setChartAdapter call throws.
        historyChart = (ChartView) content.findViewById(R.id.current_condition_on_this_day_chart_container);
    }


}
