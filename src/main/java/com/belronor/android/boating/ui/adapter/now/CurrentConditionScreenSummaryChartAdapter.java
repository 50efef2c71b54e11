/*
 * Base class for the summary's line charts. It sets the chart margins and vertex radius from
 * dimension resources, supplies a single linear data painter and no background painters, and
 * leaves subclasses to fill that painter with data. Subclasses read past observations through
 * getObservesCount, which uses the same 12-entry cap as the summary adapter.
 */
package com.belronor.android.boating.ui.adapter.now;

import android.content.Context;
import android.graphics.Paint;

import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.ui.widget.chart.AbstractChartBackgroundPainter;
import com.belronor.android.framework.app.ui.widget.chart.AbstractChartDataPainter;
import com.belronor.android.framework.app.ui.widget.chart.LinearDataChartPainter;
import com.belronor.android.framework.app.ui.widget.chart.LinearDataDrawStyle;
import com.belronor.android.framework.app.ui.widget.chart.VertexConfig;
import com.belronor.android.framework.app.ui.widget.chart.adapter.AbstractWeatherChartAdapter;
import com.belronor.android.framework.utils.UnitsConvertor;
import com.belronor.android.intellicast.R;

import java.util.List;

public abstract class CurrentConditionScreenSummaryChartAdapter extends AbstractWeatherChartAdapter {

	public CurrentConditionScreenSummaryChartAdapter(WSIAppSettingsManager settingsManager) {
		super(settingsManager);
	}

	@Override
	protected void initDimensions(Context mContext) {
		// getDimension returns a pixel value as a float, which is truncated to int here.
		leftGridOffset = (int) mContext.getResources().getDimension(R.dimen.current_condition_chart_left_offset);
		rightGridOffset = (int) mContext.getResources().getDimension(R.dimen.current_condition_chart_right_offset);
		bottomGridOffset = (int) mContext.getResources().getDimension(R.dimen.current_condition_chart_bottom_offset);
		topGridOffset = (int) mContext.getResources().getDimension(R.dimen.current_condition_chart_top_offset);
		chartVertexRadius = (int) mContext.getResources().getDimension(R.dimen.current_condition_chart_vertex_radius);
		
		// Passed to the painter through setNonAbsoluteRangeOffset in createDataPainters.
		nonAbsoluteRangeOffset = (int)mContext
				.getResources().getDimension(R.dimen.current_condition_non_absolute_range_offset);
	}

	/**
	 * Reads the inherited weatherInfo, so that must be set first; returns the list size capped at
	 * 12, or 0 for a null list.
	 */
	protected int getObservesCount() {
		int result = 0;
		if (weatherInfo.getPastForecastObs() != null) {
			result = weatherInfo.getPastForecastObs().size();
			// chart gets observations for last 12 hours max
			if (result >= 12)
				result = 12;
		}
		return result;
	}

	/**
	 * Left empty, which matches createBackgroundPainters adding no background painters.
	 */
	@Override
	protected void initBackgroundPaintersData(List<AbstractChartBackgroundPainter> dataPainters) {
	}

	@Override
	protected List<AbstractChartDataPainter> createDataPainters(List<AbstractChartDataPainter> dataPainters) {
		// The painter is added only to an empty list, so repeated calls keep exactly one painter,
		// the one subclasses fetch at index 0.
		if (dataPainters.isEmpty()) {
			// Sized from chartView's current width and height, with offsets taken from
			// initDimensions.
			final LinearDataChartPainter linearDataPainter = new LinearDataChartPainter(chartView, chartView.getWidth(),
					chartView.getHeight());
			linearDataPainter.setOffset(leftGridOffset, topGridOffset, rightGridOffset, bottomGridOffset);
			linearDataPainter.setNonAbsoluteRangeOffset(nonAbsoluteRangeOffset);

			// paint options
			final int chartLineColor = chartView.getResources().getColor(R.color.current_condition_chart_color);
			final Paint linePaintLow = new Paint(Paint.ANTI_ALIAS_FLAG);
			// The line is 2 dip wide, converted to pixels for the device.
			linePaintLow.setStrokeWidth(UnitsConvertor.convertDipToPx(2));
			linePaintLow.setColor(chartLineColor);

			// The vertex uses the line color for both fill and stroke, with the radius from
			// initDimensions.
			final VertexConfig pointConfig = new VertexConfig();
			pointConfig.setFillColor(chartLineColor);
			pointConfig.setRadius(chartVertexRadius);
			pointConfig.setStrokeColor(chartLineColor);

			final LinearDataDrawStyle drawStyle = new LinearDataDrawStyle(linePaintLow, pointConfig);
			// Tells the style to draw a vertex only at the last data point.
			drawStyle.setOnlyLastPointVertex(true);
			linearDataPainter.setDrawStyle(drawStyle);

			dataPainters.add(linearDataPainter);
		}
		return dataPainters;
	}

	@Override
	protected List<AbstractChartBackgroundPainter> createBackgroundPainters(
			List<AbstractChartBackgroundPainter> backgroundPainters) {
		// Returns the list unchanged.
		return backgroundPainters;
	}

}
