/*
 * Supplies the ten-day UV index chart with a single red line painter and sets its vertical range,
 * and that of the first background painter, from the daily UV values. Both data methods read
 * forecast days 1 through 10 and compute the same range, which starts at 0 and reaches at least
 * DEFAULT_MAX_UV_INDEX_VALUE.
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
import com.belronor.android.framework.utils.ChartUtils;
import com.belronor.android.framework.utils.UnitsConvertor;

import java.util.List;

/**
 * Ten days UV index chart adapter for weather chart  
 */
public class TenDaysUvIndexChartAdapter extends TenDaysChartAdapter {

	/**
	 * Lowest allowed top of the UV range, so days with low readings still plot against a
	 * full-height scale.
	 */
	private static final int DEFAULT_MAX_UV_INDEX_VALUE = 12;
	
	public TenDaysUvIndexChartAdapter(WSIAppSettingsManager settingsManager) {
	    super(settingsManager);
    }

	@Override
	protected List<AbstractChartDataPainter> createDataPainters(List<AbstractChartDataPainter> dataPainters) {
		// Builds the painter only for an empty list; otherwise the existing painters are returned
		// as they are.
		if(dataPainters.isEmpty()) {

			LinearDataChartPainter uvIndexPainter = new LinearDataChartPainter(chartView, chartView.getWidth(), chartView.getHeight());
				
			uvIndexPainter.setOffset(leftGridOffset, topGridOffset, rightGridOffset, bottomGridOffset);
			// The range offset is zeroed here and in applyAdditionalGridPainterStyles, so the line
			// and the grid are configured alike.
			uvIndexPainter.setNonAbsoluteRangeOffset(0);
				
			Paint linePaintLow = new Paint(Paint.ANTI_ALIAS_FLAG);
			linePaintLow.setStrokeWidth(UnitsConvertor.convertDipToPx(2));
			linePaintLow.setColor(Color.RED);
			VertexConfig vertexConfig = new VertexConfig();
			vertexConfig.setFillColor(Color.RED);
			vertexConfig.setRadius(chartVertexRadius);
			vertexConfig.setStrokeColor(Color.BLACK);
			uvIndexPainter.setDrawStyle(new LinearDataDrawStyle(linePaintLow, vertexConfig));
			
			dataPainters.add(uvIndexPainter);
		}
		
		return dataPainters;
	}

	@Override
	protected void applyAdditionalGridPainterStyles(GridPainer gridPainter) {
		gridPainter.setNonAbsoluteRangeOffset(0);
	}

	@Override
	protected void initDataPaintersData(List<AbstractChartDataPainter> dataPainters) {
		if(!dataPainters.isEmpty()) {

			int[] uvIndex = new int[10];

			for(int i = 1; i < 11; i ++) {

				// Day i goes to position i-1, so positions 0 to 9 hold days 1 to 10.
				uvIndex[i-1] = weatherInfo.getDailyForecast(i).getUvIdx();
			}

			AbstractChartDataPainter dataPainter = dataPainters.get(0);
			dataPainter.setDataToDraw(uvIndex);

			Pair<Integer, Integer> minMaxValue = ChartUtils.getMinMaxValueInCollections(uvIndex);
			// The top of the range is the larger of the highest reading and 12: a peak of 7 gives
			// 0..12, while a peak of 14 gives 0..14.
			dataPainter.setRange(0, Math.max(minMaxValue.second, DEFAULT_MAX_UV_INDEX_VALUE));
		}
	}

	@Override
	protected void initBackgroundPaintersData(List<AbstractChartBackgroundPainter> backgroundPainters) {
		if (!backgroundPainters.isEmpty()) {

			int[] uvIndex = new int[10];

			for(int i = 1; i < 11; i ++) {

				uvIndex[i-1] = weatherInfo.getDailyForecast(i).getUvIdx();
			}

			Pair<Integer, Integer> minMaxValue = ChartUtils.getMinMaxValueInCollections(uvIndex);
			// Only the first background painter gets the range, computed the same way as for the
			// line so both share one scale.
			backgroundPainters.get(0).setRange(0, Math.max(minMaxValue.second, DEFAULT_MAX_UV_INDEX_VALUE));
		}
	}
}
