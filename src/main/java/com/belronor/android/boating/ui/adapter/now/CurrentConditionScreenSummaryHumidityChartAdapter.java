/*
 * Feeds the summary line chart with humidity values from past observations and sets the vertical
 * range to their minimum and maximum.
 */
package com.belronor.android.boating.ui.adapter.now;

import android.util.Pair;

import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.ui.widget.chart.AbstractChartDataPainter;
import com.belronor.android.framework.app.weather.WeatherForecastObservation;
import com.belronor.android.framework.utils.ChartUtils;
import com.belronor.android.framework.utils.ParserUtils;

import java.util.List;

public class CurrentConditionScreenSummaryHumidityChartAdapter extends CurrentConditionScreenSummaryChartAdapter {

	public CurrentConditionScreenSummaryHumidityChartAdapter(WSIAppSettingsManager settingsManager) {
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
				// Fills data backwards, so with 3 observations data[0] gets entry 2 and data[2]
				// gets entry 0.
				int index = obsCount;
				for (int i = 0; i < obsCount; i++) {
					WeatherForecastObservation obs = weatherInfo.getPastForecastObs().get(--index);
					// The humidity value is converted to int with ParserUtils.intValue, passing 0
					// as the default.
					data[i] = ParserUtils.intValue(obs.getHumidity(), 0);
				}
				dataPainter = dataPainters.get(0);
				dataPainter.setDataToDraw(data);

				// The range comes from this single series; values 80, 65 and 72 give 65 to 80.
				Pair<Integer, Integer> result = ChartUtils.getMinMaxValueInCollections(new int[][] { data });
				dataPainter.setRange(result.first, result.second);
			}
		}
	}

}
