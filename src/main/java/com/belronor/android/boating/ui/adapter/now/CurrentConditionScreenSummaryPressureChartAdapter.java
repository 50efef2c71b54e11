/*
 * Fills the first painter of a summary chart with past pressure observations, read in reverse list
 * order, and sets that painter's range to the lowest and highest values. Values use the pressure
 * unit currently chosen in the measurement settings. Inches are multiplied by 100 before
 * truncation to int, so two decimals survive in the integer data (30.5 becomes 3050). Millibars
 * are only truncated.
 */
package com.belronor.android.boating.ui.adapter.now;

import android.util.Pair;

import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.ui.widget.chart.AbstractChartDataPainter;
import com.belronor.android.framework.app.weather.WeatherForecastObservation;
import com.belronor.android.framework.map.settings.measurementunits.PressureUnit;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.ChartUtils;

import java.util.List;

public class CurrentConditionScreenSummaryPressureChartAdapter extends CurrentConditionScreenSummaryChartAdapter {

    public CurrentConditionScreenSummaryPressureChartAdapter(WSIAppSettingsManager settingsManager) {
        super(settingsManager);
    }

    @Override
    protected void initDataPaintersData(List<AbstractChartDataPainter> mDataPainters) {
        // With no painters or no observations nothing is set, so the painter keeps whatever data
        // and range it had before.
        if (!mDataPainters.isEmpty()) {
            int obsSize = getObservesCount();
            if (obsSize != 0) {
                int[] pressure = new int[obsSize];
                // i counts up while j counts down, so the array holds the list in reverse: with 3
                // observations, pressure[0] comes from index 2 and pressure[2] from index 0.
                for (int i = 0, j = obsSize; i < obsSize; i++) {
                    j--;
                    WeatherForecastObservation wo = weatherInfo.getPastForecastObs().get(j);
                    if (PressureUnit.INCHES == mSettingsManager.getSettings(WSIMapMeasurementUnitsSettings.class).getCurrentPressureUnits()) {
                        pressure[i] = (int)(wo.getPressureInches() * 100);
                    } else {
                        pressure[i] = (int)wo.getPressureMillibars();
                    }
                }
                // Only the first painter receives data; any further painters in the list are left
                // unchanged.
                AbstractChartDataPainter dataPainter = mDataPainters.get(0);
                dataPainter.setDataToDraw(pressure);
                Pair<Integer, Integer> minMaxValue = ChartUtils.getMinMaxValueInCollections(pressure);
                dataPainter.setRange(minMaxValue.first, minMaxValue.second);
            }
        }
    }
}
