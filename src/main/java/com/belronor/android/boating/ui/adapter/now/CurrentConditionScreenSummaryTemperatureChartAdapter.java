/*
 * Fills the first painter of a summary chart with past temperature observations and sets its range
 * to their minimum and maximum. The loop reads the observation list backwards, so index 0 of the
 * array holds the last observation in the list. Fahrenheit is used when the settings select F. Any
 * other unit falls through to Celsius. Nothing is set when there are no painters or no
 * observations.
 */
package com.belronor.android.boating.ui.adapter.now;

import android.util.Pair;

import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.ui.widget.chart.AbstractChartDataPainter;
import com.belronor.android.framework.app.weather.WeatherForecastObservation;
import com.belronor.android.framework.map.settings.measurementunits.TemperatureUnit;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.ChartUtils;

import java.util.List;

public class CurrentConditionScreenSummaryTemperatureChartAdapter extends CurrentConditionScreenSummaryChartAdapter {

    public CurrentConditionScreenSummaryTemperatureChartAdapter(WSIAppSettingsManager settingsManager) {
        super(settingsManager);
    }

    @Override
    protected void initDataPaintersData(List<AbstractChartDataPainter> mDataPainters) {
            if (!mDataPainters.isEmpty()) {
                int obsSize = getObservesCount();
                if (obsSize != 0) {
                    int[] temp = new int[obsSize];
                    // j starts one past the end and is decremented before use, so it runs from
                    // obsSize-1 down to 0 while i runs from 0 up to obsSize-1.
                    for (int i = 0, j = obsSize; i < obsSize; i++) {
                        j--;
                        WeatherForecastObservation wfo = weatherInfo.getPastForecastObs().get(j);
                        // The unit is read again for every observation, so all entries in one pass
                        // use the same setting unless it changes during the loop.
                        if (TemperatureUnit.F == mSettingsManager.getSettings(WSIMapMeasurementUnitsSettings.class).getCurrentTemperatureUnits()) {
                            temp[i] = wfo.getTempF();
                        } else {
                            temp[i] = wfo.getTempC();
                        }
                    }
                    AbstractChartDataPainter dataPainter = mDataPainters.get(0);
                    dataPainter.setDataToDraw(temp);
                    // The range comes from the same array just drawn, so the extremes of the
                    // plotted line reach the chart bounds.
                    Pair<Integer, Integer> minMaxValue = ChartUtils.getMinMaxValueInCollections(temp);
                    dataPainter.setRange(minMaxValue.first, minMaxValue.second);
                }
             }
    }
}
