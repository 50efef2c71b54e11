/*
 * Feeds the summary line chart with feels-like temperatures from past observations, in Fahrenheit
 * or Celsius according to the measurement settings, and sets the vertical range to the data's
 * minimum and maximum.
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

public class CurrentConditionScreenSummaryFeelsLikeChartAdapter extends CurrentConditionScreenSummaryChartAdapter {

	public CurrentConditionScreenSummaryFeelsLikeChartAdapter(WSIAppSettingsManager settingsManager) {
		super(settingsManager);

	}

	@Override
	protected void initDataPaintersData(List<AbstractChartDataPainter> dataPainters) {
		// Needs the painter built by createDataPainters; with an empty list or no observations
		// nothing is set.
		if (!dataPainters.isEmpty()) {
			int[] data;
			AbstractChartDataPainter dataPainter;

			int obsCount = getObservesCount();
			if (obsCount != 0) {
				data = new int[obsCount];
				// Fills data backwards: with 3 observations data[0] gets entry 2, data[1] entry 1
				// and data[2] entry 0, so the list order is reversed on the chart.
				int index = obsCount;
				for (int i = 0; i < obsCount; i++) {
					WeatherForecastObservation obs = weatherInfo.getPastForecastObs().get(--index);
					// The unit setting is read for each point, and any unit other than F picks
					// Celsius.
					TemperatureUnit units = mSettingsManager.getSettings(WSIMapMeasurementUnitsSettings.class)
							.getCurrentTemperatureUnits();
					if (TemperatureUnit.F == units) {
						data[i] = obs.getFeelsLikeF();
					} else {
						data[i] = obs.getFeelsLikeC();
					}
				}
				dataPainter = dataPainters.get(0);
				dataPainter.setDataToDraw(data);

				// The range comes from this single series; values 70, 64 and 68 give 64 to 70.
				Pair<Integer, Integer> result = ChartUtils.getMinMaxValueInCollections(new int[][] { data });
				dataPainter.setRange(result.first, result.second);
			}
		}
	}

}
