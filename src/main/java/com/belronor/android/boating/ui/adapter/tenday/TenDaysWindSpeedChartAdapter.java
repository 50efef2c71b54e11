/*
 * Supplies the ten-day wind speed chart with a single yellow line painter and sets its range, and
 * that of the first background painter, from daily wind speeds. Both data methods read forecast
 * days 1 through 10 in the user's current speed unit, picking the per-unit speed field, and
 * compute the same range from 0 to the highest speed so line and background line up. The grid's
 * range offset is set to 0, matching the line painter's.
 */
package com.belronor.android.boating.ui.adapter.tenday;

import android.graphics.Color;
import android.graphics.Paint;
import android.util.Pair;

import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.ui.widget.chart.AbstractChartBackgroundPainter;
import com.belronor.android.framework.app.ui.widget.chart.AbstractChartDataPainter;
import com.belronor.android.framework.app.ui.widget.chart.GridPainer;
import com.belronor.android.framework.app.ui.widget.chart.LinearDataChartPainter;
import com.belronor.android.framework.app.ui.widget.chart.LinearDataDrawStyle;
import com.belronor.android.framework.app.ui.widget.chart.VertexConfig;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.ChartUtils;
import com.belronor.android.framework.utils.UnitsConvertor;

import java.util.List;

/**
 * Ten days wind speed chart adapter for weather chart  
 */
public class TenDaysWindSpeedChartAdapter extends TenDaysChartAdapter {

	public TenDaysWindSpeedChartAdapter(WSIAppSettingsManager settingsManager) {
	    super(settingsManager);
    }

	@Override
	protected List<AbstractChartDataPainter> createDataPainters(List<AbstractChartDataPainter> dataPainters) {
		// Painters are created only for an empty list, so later calls return the existing painter
		// instead of adding another.
		if(dataPainters.isEmpty()) {

			LinearDataChartPainter windSpeedPainter = new LinearDataChartPainter(chartView, chartView.getWidth(), chartView.getHeight());
				
			windSpeedPainter.setOffset(leftGridOffset, topGridOffset, rightGridOffset, bottomGridOffset);
			windSpeedPainter.setNonAbsoluteRangeOffset(0);
				
			Paint linePaintLow = new Paint(Paint.ANTI_ALIAS_FLAG);
			linePaintLow.setStrokeWidth(UnitsConvertor.convertDipToPx(2));
			linePaintLow.setColor(Color.YELLOW);
			VertexConfig vertexConfig = new VertexConfig();
			vertexConfig.setFillColor(Color.YELLOW);
			vertexConfig.setRadius(chartVertexRadius);
			vertexConfig.setStrokeColor(Color.BLACK);
			windSpeedPainter.setDrawStyle(new LinearDataDrawStyle(linePaintLow, vertexConfig));
			
			dataPainters.add(windSpeedPainter);
		}
		
		return dataPainters;
	}
	@Override
	protected void initDataPaintersData(List<AbstractChartDataPainter> dataPainters) {
		if(!dataPainters.isEmpty()) {

			int[] wndSpeed = new int[10];

			for(int i = 1; i < 11; i ++) {

				// The unit is read on every iteration; a unit matching none of the three cases
				// leaves that day's entry at the array default of 0.
				switch (mSettingsManager.getSettings(WSIMapMeasurementUnitsSettings.class).getCurrentSpeedUnits()) {

					case MPH:
						wndSpeed[i - 1] = weatherInfo.getDailyForecast(i).getWndSpdMph();
						break;
					case KPH:
						wndSpeed[i - 1] = weatherInfo.getDailyForecast(i).getWndSpdKm();
						break;
					case KNOTS:
						wndSpeed[i - 1] = weatherInfo.getDailyForecast(i).getWndSpdKn();
						break;
				}
			}

			AbstractChartDataPainter dataPainter = dataPainters.get(0);
			dataPainter.setDataToDraw(wndSpeed);

			Pair<Integer, Integer> minMaxValue = ChartUtils.getMinMaxValueInCollections(wndSpeed);
			// The range starts at 0 rather than at the lowest speed, so speeds from 6 to 18 give a
			// 0..18 scale and the line's height reads as absolute speed.
			dataPainter.setRange(0, minMaxValue.second);
		}
	}

	@Override
	protected void initBackgroundPaintersData(List<AbstractChartBackgroundPainter> backgroundPainters) {
		if (!backgroundPainters.isEmpty()) {

			int[] wndSpeed = new int[10];

			for(int i = 1; i < 11; i ++) {

				switch (mSettingsManager.getSettings(WSIMapMeasurementUnitsSettings.class).getCurrentSpeedUnits()) {

					case MPH:
						wndSpeed[i - 1] = weatherInfo.getDailyForecast(i).getWndSpdMph();
						break;
					case KPH:
						wndSpeed[i - 1] = weatherInfo.getDailyForecast(i).getWndSpdKm();
						break;
					case KNOTS:
						wndSpeed[i - 1] = weatherInfo.getDailyForecast(i).getWndSpdKn();
						break;
				}
			}

			Pair<Integer, Integer> minMaxValue = ChartUtils.getMinMaxValueInCollections(wndSpeed);
			// Same range as the line, applied to the first background painter only.
			backgroundPainters.get(0).setRange(0, minMaxValue.second);
		}
	}

	@Override
	protected void applyAdditionalGridPainterStyles(GridPainer gridPainter) {
		// Keeps the grid's range offset at 0, the same value set on the line painter.
		gridPainter.setNonAbsoluteRangeOffset(0);
	}
}
