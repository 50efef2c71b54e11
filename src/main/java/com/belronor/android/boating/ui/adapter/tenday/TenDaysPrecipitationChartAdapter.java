/*
 * Precipitation chart: a single green line with black-edged vertices plots the chance of
 * precipitation for days 1 to 10 on a fixed 0 to 100 scale. The grid from the base class gets the
 * same range and a range offset of 0, so the grid and the line share one vertical scale.
 */
package com.belronor.android.boating.ui.adapter.tenday;

import android.graphics.Color;
import android.graphics.Paint;

import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.ui.widget.chart.AbstractChartBackgroundPainter;
import com.belronor.android.framework.app.ui.widget.chart.AbstractChartDataPainter;
import com.belronor.android.framework.app.ui.widget.chart.GridPainer;
import com.belronor.android.framework.app.ui.widget.chart.LinearDataChartPainter;
import com.belronor.android.framework.app.ui.widget.chart.LinearDataDrawStyle;
import com.belronor.android.framework.app.ui.widget.chart.VertexConfig;
import com.belronor.android.framework.app.weather.DailyForecast;
import com.belronor.android.framework.utils.UnitsConvertor;

import java.util.List;

public class TenDaysPrecipitationChartAdapter extends TenDaysChartAdapter {
	
	/**
	 * A fixed percent range keeps the scale from following the data, so 50% always sits at
	 * mid-height.
	 */
	private static final int MIN_PERCENT = 0;
	private static final int MAX_PERCENT = 100;
	
	public TenDaysPrecipitationChartAdapter(WSIAppSettingsManager settingsManager) {
		super(settingsManager);
	}

	@Override
	protected List<AbstractChartDataPainter> createDataPainters(List<AbstractChartDataPainter> dataPainters) {
		if (dataPainters.isEmpty()) {
			LinearDataChartPainter precipitationPainter =
					new LinearDataChartPainter(chartView,
					chartView.getWidth(), chartView.getHeight());
			precipitationPainter.setOffset(leftGridOffset, topGridOffset, rightGridOffset, bottomGridOffset);
			// Zero range offset matches the grid's setting in applyAdditionalGridPainterStyles,
			// keeping the line aligned with the grid rows.
			precipitationPainter.setNonAbsoluteRangeOffset(0);
			
			Paint linePaintLow = new Paint(Paint.ANTI_ALIAS_FLAG);
			linePaintLow.setStrokeWidth(UnitsConvertor.convertDipToPx(2));
			linePaintLow.setColor(Color.GREEN);
			VertexConfig vertexConfig = new VertexConfig();
			vertexConfig.setFillColor(Color.GREEN);
			vertexConfig.setRadius(chartVertexRadius);
			vertexConfig.setStrokeColor(Color.BLACK);
			precipitationPainter.setDrawStyle(new LinearDataDrawStyle(linePaintLow, vertexConfig));
			dataPainters.add(precipitationPainter);
		}
        
		return dataPainters;
	}
	
	@Override
	protected void applyAdditionalGridPainterStyles(GridPainer gridPainter) {
		gridPainter.setNonAbsoluteRangeOffset(0);
	}
	
	 @Override
	protected void initDataPaintersData(List<AbstractChartDataPainter> dataPainters) {
            if (!dataPainters.isEmpty()) {
            	// Forecast keys 1 to 10 fill indices 0 to 9, e.g. key 1 goes to precip[0]; each
            	// forecast is dereferenced directly, so all ten keys must be present.
            	int[] precip = new int[10];
                for (int i = 1; i < 10 + 1; i++) {
                    DailyForecast forecast = weatherInfo.getDailyForecast(i);
                    precip[i - 1] = forecast.getPrecipChance();
                }

                // Only the first painter, the one built in createDataPainters, receives data.
                AbstractChartDataPainter dataPainter = dataPainters.get(0);
                dataPainter.setDataToDraw(precip);
                dataPainter.setRange(MIN_PERCENT, MAX_PERCENT);
            }

	 }
	
	 @Override
	protected void initBackgroundPaintersData(List<AbstractChartBackgroundPainter> backgroundPainters) {
		 if (!backgroundPainters.isEmpty()) {
             	int[] precip = new int[10];
                for (int i = 1; i < 10 + 1; i++) {
                    DailyForecast forecast = weatherInfo.getDailyForecast(i);
                    precip[i - 1] = forecast.getPrecipChance();
                 }

                 AbstractChartBackgroundPainter dataPainter = backgroundPainters.get(0);
                 // The grid gets the same 0 to 100 range as the line so its Y-axis scale matches
                 // the plotted values.
                 dataPainter.setRange(MIN_PERCENT, MAX_PERCENT);
             }
	}
}
