/*
 * Draws a chart that sets the current temperature beside this day's historic average high and low
 * and record high and low. The five values are held as ints in tenths of a degree in the user's
 * units. Each create method builds one painter only when its list is empty, and the painter's
 * offsets and vertex radius come from fields that initDimensions reads from dimension resources.
 * initDataPaintersData passes the values, matching text labels and their min/max range to the line
 * painter. initBackgroundPaintersData gives the grid painter the same range so both share one
 * scale.
 */
package com.belronor.android.boating.ui.adapter.now;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Pair;

import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.ui.widget.chart.AbstractChartBackgroundPainter;
import com.belronor.android.framework.app.ui.widget.chart.AbstractChartDataPainter;
import com.belronor.android.framework.app.ui.widget.chart.LinearDataDrawStyle;
import com.belronor.android.framework.app.ui.widget.chart.VertexConfig;
import com.belronor.android.framework.app.ui.widget.chart.adapter.AbstractWeatherChartAdapter;
import com.belronor.android.framework.app.weather.WeatherForecastObservation;
import com.belronor.android.framework.app.weather.WeatherHistoryInfo;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.ChartUtils;
import com.belronor.android.framework.utils.ServiceUtils;
import com.belronor.android.framework.utils.StringsHelper;
import com.belronor.android.framework.utils.UnitsConvertor;
import com.belronor.android.intellicast.R;

import java.util.List;

public class CurrentConditionOnThisDayChartAdapter extends AbstractWeatherChartAdapter {
	public CurrentConditionOnThisDayChartAdapter(final WSIAppSettingsManager settingsManager) {
		super(settingsManager);
	}

	/**
	 * Chart data precision(how real data multiplied to graph units)
	 */
	public static final int PRECISION_MULTIPLIER = 10;

	/**
	 * Read from the y-axis values dimension and passed to the grid painter as its Y-axis scale
	 * offset.
	 */
	private int xAxisValuesOffset;

	@Override
	protected List<AbstractChartDataPainter> createDataPainters(final List<AbstractChartDataPainter> dataPainters) {
		// Builds the painter only once; later calls return the existing list unchanged. The
		// painter is sized from the chart view's width and height at the moment it is created.
		if (dataPainters.isEmpty()) {
			final CurrentConditionOnThisDayHistoryChartDataPainter conditionPainter = new CurrentConditionOnThisDayHistoryChartDataPainter(
					this.chartView, this.chartView.getWidth(),
					this.chartView.getHeight());

			final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			linePaint.setStrokeWidth(UnitsConvertor.convertDipToPx(2));
			linePaint.setColor(this.chartView.getResources().getColor(R.color.current_condition_on_this_day_line_color));

			final VertexConfig vertexConfig = new VertexConfig();
			vertexConfig.setFillColor(this.chartView.getResources().getColor(
					R.color.current_condition_on_this_day_vertex_color));
			vertexConfig.setRadius(this.chartVertexRadius);

			final LinearDataDrawStyle drawStyle = new LinearDataDrawStyle(
					linePaint, vertexConfig);

			conditionPainter.setDrawStyle(drawStyle);
			conditionPainter.setOffset(this.leftGridOffset,
					this.topGridOffset, this.rightGridOffset,
					this.bottomGridOffset);
			conditionPainter
					.setNonAbsoluteRangeOffset(this.nonAbsoluteRangeOffset);
			// Both painters get the same multiplier that initData applies to the values.
			conditionPainter.setPrecisionMultiplier(PRECISION_MULTIPLIER);
			conditionPainter.setSettingsManager(mSettingsManager);
			dataPainters.add(conditionPainter);
		}
		return dataPainters;
	}

	@Override
	protected List<AbstractChartBackgroundPainter> createBackgroundPainters(final List<AbstractChartBackgroundPainter> backgroundPainters) {
		// Same build-once rule as for the data painter: an existing grid painter is kept.
		if (backgroundPainters.isEmpty()) {
			final CurrentConditionOnThisDayHistoryChartBackgroundPainter gridPainter = new CurrentConditionOnThisDayHistoryChartBackgroundPainter(
					this.chartView, this.chartView.getWidth(),
					this.chartView.getHeight());

			gridPainter.setOffset(this.leftGridOffset,
					this.topGridOffset, this.rightGridOffset,
					this.bottomGridOffset);
			gridPainter.setNonAbsoluteRangeOffset(this.nonAbsoluteRangeOffset);
			gridPainter.setYAxisScaleOffset(this.xAxisValuesOffset);

			final Paint rowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			rowPaint.setColor(this.chartView
					.getContext()
					.getResources()
					.getColor(
							R.color.current_condition_on_this_day_grid_row_color));
			rowPaint.setStrokeWidth(UnitsConvertor.convertDipToPx(1));

			final Paint columnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			columnPaint
					.setColor(this.chartView
							.getContext()
							.getResources()
							.getColor(
									R.color.current_condition_on_this_day_grid_column_color));
			columnPaint.setStrokeWidth(UnitsConvertor.convertDipToPx(1));

			final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setTextSize(UnitsConvertor.convertDipToPx(13));
			textPaint.setColor(Color.BLACK);

			gridPainter.setStyles(rowPaint, columnPaint, textPaint);
			gridPainter.setPrecisionMultiplier(PRECISION_MULTIPLIER);
			gridPainter.setSettingsManager(mSettingsManager);
			backgroundPainters.add(gridPainter);
		}
		return backgroundPainters;
	}

	@Override
	protected void initDataPaintersData(final List<AbstractChartDataPainter> dataPainters) {
		// Does nothing until createDataPainters has added the painter.
		if (!dataPainters.isEmpty()) {
			final Resources res = this.chartView.getResources();

			// init graph data with values from WeatherInfo object
			final int[] data = initData();

			// add histogram labels strings
			final String[] labels = new String[5];

			final WeatherHistoryInfo historyInfo = this.weatherInfo
					.getHistoryInfo();

			// Labels check the Sun observation first and then the other one, while initData checks
			// them in the opposite order.
			WeatherForecastObservation forecastObs = this.weatherInfo
					.getCurrentForecastObsSun();
			if (forecastObs == null) {
				forecastObs = this.weatherInfo.getCurrentForecastObs();
			}

			final WSIMapMeasurementUnitsSettings measurementUnitsSettings = mSettingsManager
					.getSettings(WSIMapMeasurementUnitsSettings.class);

			// With no observation the label shows the no-data sign, and initData leaves the
			// matching value at 0.
			String curTempValue = res.getString(R.string.no_data_sign);
			if (forecastObs != null) {
				curTempValue = StringsHelper.getTemperatureString(res,
						forecastObs.getTempF(), forecastObs.getTempC(),
						true, "####0.0",
						measurementUnitsSettings);
			}
			// Label indexes follow the same order as the values from initData: current, average
			// high, average low, record high, record low.
			labels[0] = concatStrings(res.getString(R.string.current_current),
					curTempValue);

			labels[1] = concatStrings(
					res.getString(R.string.current_high),
					StringsHelper.getTemperatureString(res,
							historyInfo.getAverageHighF(),
							historyInfo.getAverageHighC(), true,
							"####0.0",
							measurementUnitsSettings));
			labels[2] = concatStrings(
					res.getString(R.string.current_low),
					StringsHelper.getTemperatureString(res,
							historyInfo.getAverageLowF(),
							historyInfo.getAverageLowC(), true,
							"####0.0",
							measurementUnitsSettings));
			// Record labels also carry the record date. concatStrings returns null if any part is
			// null or empty, so a missing date leaves that label null.
			labels[3] = concatStrings(
					res.getString(R.string.current_high),
					StringsHelper.getTemperatureString(res,
							historyInfo.getRecordHighF(),
							historyInfo.getRecordHighC(), true,
							"####0.0",
							measurementUnitsSettings),
					historyInfo.getRecordHighDate());
			labels[4] = concatStrings(
					res.getString(R.string.current_low),
					StringsHelper.getTemperatureString(res,
							historyInfo.getRecordLowF(),
							historyInfo.getRecordLowC(), true,
							"####0.0",
							measurementUnitsSettings),
					historyInfo.getRecordLowDate());

			((CurrentConditionOnThisDayHistoryChartDataPainter) dataPainters
					.get(0)).setHsetHistogramLabels(labels);

			// add data to draw to the data painter object
			dataPainters.get(0).setDataToDraw(data);

			// For example, values {724, 810, 600, 950, 410} give the range 410 to 950.
			final Pair<Integer, Integer> minMaxValue = ChartUtils
					.getMinMaxValueInCollections(new int[][] { data });

			// add data range
			dataPainters.get(0).setRange(minMaxValue.first, minMaxValue.second);
		}
	}

	@Override
	protected void initBackgroundPaintersData(final List<AbstractChartBackgroundPainter> backgroundPainters) {
		if (!backgroundPainters.isEmpty()) {
			// Rebuilds the same array rather than sharing the data painter's, so the grid and the
			// line get an identical range.
			final Pair<Integer, Integer> minMaxValue = ChartUtils
					.getMinMaxValueInCollections(new int[][] { initData() });
			backgroundPainters.get(0).setRange(minMaxValue.first,minMaxValue.second);
		}
	}

	@Override
	protected void initDimensions(final Context context) {
		// Dimensions are in pixels; the cast truncates fractions.
		this.leftGridOffset = (int) context
				.getResources()
				.getDimension(
						R.dimen.current_condition_on_this_day_left_grid_offset);
		this.rightGridOffset = (int) context
				.getResources()
				.getDimension(
						R.dimen.current_condition_on_this_day_right_grid_offset);
		this.bottomGridOffset = (int) context
				.getResources()
				.getDimension(
						R.dimen.current_condition_on_this_day_bottom_grid_offset);
		this.topGridOffset = (int) context
				.getResources()
				.getDimension(
						R.dimen.current_condition_on_this_day_top_grid_offset);
		this.xAxisValuesOffset = (int) context
				.getResources()
				.getDimension(
						R.dimen.current_condition_on_this_day_y_axis_values_offset);
		this.chartVertexRadius = (int) context.getResources().getDimension(
				R.dimen.chart_vertex_radius);
	}

	/**
	 * Scales each temperature by PRECISION_MULTIPLIER and truncates toward zero, e.g. 21.37 °C
	 * becomes 213 and -3.46 becomes -34. Index 0 stays 0 when no observation exists. Indexes 1 to
	 * 4 stay 0 for a unit other than C or F.
	 */
	private int[] initData() {
		final int[] data = new int[5];
		final WeatherHistoryInfo historyInfo = this.weatherInfo
				.getHistoryInfo();
		final WSIMapMeasurementUnitsSettings settigns = mSettingsManager
				.getSettings(WSIMapMeasurementUnitsSettings.class);
		WeatherForecastObservation forecastObs = this.weatherInfo
				.getCurrentForecastObs();
		if (forecastObs == null) {
			forecastObs = this.weatherInfo.getCurrentForecastObsSun();
		}
		if (forecastObs != null) {
			data[0] = (int) (ServiceUtils.getActualTemperatureValue(settigns,
					forecastObs.getTempC(), forecastObs.getTempF()) * PRECISION_MULTIPLIER);
		}

		switch (settigns.getCurrentTemperatureUnits()) {
		case C:
			data[1] = (int) (historyInfo.getAverageHighC() * PRECISION_MULTIPLIER);
			data[2] = (int) (historyInfo.getAverageLowC() * PRECISION_MULTIPLIER);
			data[3] = (int) (historyInfo.getRecordHighC() * PRECISION_MULTIPLIER);
			data[4] = (int) (historyInfo.getRecordLowC() * PRECISION_MULTIPLIER);
			break;
		case F:
			data[1] = (int) (historyInfo.getAverageHighF() * PRECISION_MULTIPLIER);
			data[2] = (int) (historyInfo.getAverageLowF() * PRECISION_MULTIPLIER);
			data[3] = (int) (historyInfo.getRecordHighF() * PRECISION_MULTIPLIER);
			data[4] = (int) (historyInfo.getRecordLowF() * PRECISION_MULTIPLIER);
			break;
		}

		return data;
	}

	/**
	 * One buffer reused by every concatStrings call on this adapter.
	 */
	private StringBuilder sb = new StringBuilder();

	/**
	 * Joins the parts, each followed by a space, e.g. ("High", "75.0°F") gives "High 75.0°F ". It
	 * returns null as soon as any part is null or empty.
	 */
	private String concatStrings(final String... strings) {
		// Not thread safe
		sb.delete(0, sb.length());
		for (final String str : strings) {
			if (TextUtils.isEmpty(str)) {
				return null;
			}
			sb.append(str).append(" ");
		}

		return sb.toString();
	}
}
