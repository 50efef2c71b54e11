/*
 * Fills the first painter of a summary chart with past visibility observations and sets its range
 * to their minimum and maximum. The loop reads the observation list backwards. Observed visibility
 * is treated as miles and converted to the selected distance unit. Nothing is set when there are
 * no painters or no observations.
 */
package com.belronor.android.boating.ui.adapter.now;

import android.util.Pair;

import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.ui.widget.chart.AbstractChartDataPainter;
import com.belronor.android.framework.app.weather.WeatherForecastObservation;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.ChartUtils;
import com.belronor.android.framework.utils.UnitsConvertor;

import java.util.List;

public class CurrentConditionScreenSummaryVisibilityChartAdapter extends CurrentConditionScreenSummaryChartAdapter {

    public CurrentConditionScreenSummaryVisibilityChartAdapter(WSIAppSettingsManager settingsManager) {
        super(settingsManager);
    }

    @Override
    protected void initDataPaintersData(List<AbstractChartDataPainter> mDataPainters) {
        if (!mDataPainters.isEmpty()) {
            int obsSize = getObservesCount();
            if (obsSize != 0) {
                int[] visibility = new int[obsSize];
                // As in the other summary charts, i fills the array front to back while j reads
                // the list back to front.
                for (int i = 0, j = obsSize; i < obsSize; i++) {
                    j--;
                    WeatherForecastObservation wfo = weatherInfo.getPastForecastObs().get(j);
                    // Only KM, MILES and NMI write a value. A unit matching none of them leaves
                    // that entry at the int array default of 0, which then also affects the
                    // computed range.
                    switch (mSettingsManager.getSettings(WSIMapMeasurementUnitsSettings.class).getCurrentDistanceUnits()) {

                        case KM:
                            // Kilometres and nautical miles go through UnitsConvertor, which
                            // returns the int that is stored here.
                            visibility[i] = UnitsConvertor.convertMilesToKM(wfo.getVisibility());
                            break;
                        case MILES:
                            // Miles are truncated toward zero, so 7.9 becomes 7.
                            visibility[i] = (int) wfo.getVisibility();
                            break;
                        case NMI:
                            visibility[i] = UnitsConvertor.convertMilesToNMI(wfo.getVisibility());
                            break;
                    }

                }
                AbstractChartDataPainter dataPainter = mDataPainters.get(0);
                dataPainter.setDataToDraw(visibility);
                // The minimum and maximum over the converted values become the painter's drawing
                // range.
                Pair<Integer, Integer> minMaxValue = ChartUtils.getMinMaxValueInCollections(visibility);
                dataPainter.setRange(minMaxValue.first, minMaxValue.second);
            }
        }
    }
}
