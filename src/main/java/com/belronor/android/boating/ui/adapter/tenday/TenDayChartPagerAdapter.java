/*
 * Serves one chart page per ten-day chart type to a PagerView, using a fixed type-to-page map for
 * the page count, the legend slots and lookups in both directions. Construction builds one chart
 * adapter and one legend per type and then attaches itself to the pager. Each page is a new
 * ChartView bound to the long-lived chart adapter of its type. Weather passed to updateView is
 * stored and fed to a chart's adapter when its page is instantiated, together with a legend label
 * built from resources and the current unit settings.
 */
package com.belronor.android.boating.ui.adapter.tenday;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belronor.android.boating.ui.widget.PagerView;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.ui.adapter.AbstractWeatherPagerAdapter;
import com.belronor.android.framework.app.ui.widget.chart.ChartView;
import com.belronor.android.framework.app.ui.widget.chart.adapter.AbstractWeatherChartAdapter;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.StringsHelper;
import com.belronor.android.intellicast.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TenDayChartPagerAdapter extends AbstractWeatherPagerAdapter {
	/**
	 * Page index of each chart type; its size of 4 is the page count, and getChartType searches it
	 * in reverse.
	 */
	private static Map<TendaysChartType, Integer> sChartsOrder = new HashMap<TendaysChartType, Integer>();
	static {
		sChartsOrder.put(TendaysChartType.TEMPERATURE, 0);
		sChartsOrder.put(TendaysChartType.PRECIPITATION, 1);
		sChartsOrder.put(TendaysChartType.UV_INDEX, 2);
		sChartsOrder.put(TendaysChartType.WIND_SPEED, 3);
	}
	
	private Map<TendaysChartType, AbstractWeatherChartAdapter> mWeatherInfoChartAdapters;
	private WeatherInfo mWeatherInfo;
	private PagerView mViewPager;
	
	public TenDayChartPagerAdapter(LayoutInflater layoutInflater, PagerView pager, WSIAppSettingsManager settingsManager) {
		super(layoutInflater, sChartsOrder.size(), settingsManager);
		mViewPager = pager;
		// With four pages this passes 3, one less than the page count.
		mViewPager.setOffsetPageLimit(sChartsOrder.size() - 1);
		initChartPager();
	}
	
	public static int getPosition(TendaysChartType type){
		// Unboxes the stored index, so every type passed here, including each value iterated in
		// initChartPager, needs an entry in sChartsOrder.
		return sChartsOrder.get(type);
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		ChartView chartView = new ChartView(getContext());
		// The chart adapter outlives its page: the same instance is reattached to each new
		// ChartView created for this position.
		AbstractWeatherChartAdapter adapter = mWeatherInfoChartAdapters.get(getChartType(position));
		((ViewPager) collection).addView(chartView);
		chartView.setChartAdapter(adapter);
		// Before any updateView the page is bound to its adapter, but no data or legend label is
		// applied.
		if (mWeatherInfo != null) {
			updateAdapterData(mWeatherInfo, position);
		}
		return chartView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == (View)object;
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		// Unhooks the view from its chart adapter before removing it, so the long-lived adapter no
		// longer points at the destroyed page.
		mWeatherInfoChartAdapters.get(getChartType(position)).setChartView(null);
		((ViewPager) collection).removeView((ChartView) view);
	}

	@Override
	public void updateView(WeatherInfo weatherInfo) {
		// Stored so that pages created later can apply it in instantiateItem.
		mWeatherInfo = weatherInfo;
		notifyDataSetChanged();
	}
	
	private void initChartPager() {
		mWeatherInfoChartAdapters = new HashMap<TendaysChartType, AbstractWeatherChartAdapter>();
		WSIApp wsiApp = (WSIApp) getContext().getApplicationContext();
		for (TendaysChartType type : TendaysChartType.values()) {
			mViewPager.addPageLegend(getPosition(type), 
					initLegendView(type.createLegend(getContext())));
			mWeatherInfoChartAdapters.put(type, 
					type.getAdapter(wsiApp.getDataLayerAccessor().getSettingsManager()));
		}
		// Attached last, once every chart adapter exists, because instantiateItem looks adapters
		// up in mWeatherInfoChartAdapters.
		mViewPager.setAdapter(this);
	}
	
	private void updateAdapterData(WeatherInfo weatherInfo, int position) {
		switch (getChartType(position)) {
		case TEMPERATURE:
			updateTemperatureChart(weatherInfo);
			break;
		case PRECIPITATION:
			updatePrecipitationChart(weatherInfo);
			break;
		case UV_INDEX:
			updateUVIndexChart(weatherInfo);
			break;
		case WIND_SPEED:
			updateWindSpeedChart(weatherInfo);
			break;
		default:
			updateTemperatureChart(weatherInfo);
			break;
		}
	}
	
	/**
	 * Linear search of sChartsOrder for the type at a position; for example, 2 yields UV_INDEX,
	 * and a position with no entry yields TEMPERATURE.
	 */
	private TendaysChartType getChartType(int position) {
		Iterator<Map.Entry<TendaysChartType, Integer>> iter = sChartsOrder.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<TendaysChartType, Integer> entry = iter.next();
			if (position == entry.getValue()) {
				return entry.getKey();
			}
		}
		
		return TendaysChartType.TEMPERATURE;
	}
	
	private View initLegendView(View legendContent) {
		View legend = mLayoutInflater.inflate(R.layout.chart_legend_layout, null);
		LinearLayout image = (LinearLayout) legend.findViewById(R.id.chart_legend_image);
		image.addView(legendContent);
		
		return legend;
	}
	
	private void updateLegendLabel(View legend, String labelTxt) {
		TextView txtView = (TextView) legend.findViewById(R.id.chart_legend_label);
   	 	txtView.setText(labelTxt);
	}
	
	private void updateChart(WeatherInfo weatherData, TendaysChartType chartType, 
			String legendLabelTxt) {
		updateLegendLabel(getLegendViewByType(chartType), legendLabelTxt);
		// The legend label is refreshed even when weatherData is null; only the chart data update
		// is skipped.
		if(weatherData != null) {
			mWeatherInfoChartAdapters.get(chartType).onWeatherDataUpdated(weatherData);
		}
	}
	
	private View getLegendViewByType(TendaysChartType type) {
		// A type without a chart adapter gets null instead of a legend view.
		return mWeatherInfoChartAdapters.containsKey(type)?
				mViewPager.getLegendViewForPage(getPosition(type)):null;
	}
	
	private void updateTemperatureChart(WeatherInfo weatherData) {
		// The label is the temperature caption followed by the current temperature unit in
		// parentheses; the unit is read from the measurement-unit settings on each call, so a unit
		// change shows on the next update.
		String labelTxt = getContext().getString(R.string.current_condition_temperature) + 
				" (" + StringsHelper.getCurrentTemperatureUnits(
				mSettingsManager.getSettings(WSIMapMeasurementUnitsSettings.class)) + ")";
		updateChart(weatherData, TendaysChartType.TEMPERATURE, labelTxt);
	}
	
	private void updatePrecipitationChart(WeatherInfo weatherData) {
		String labelTxt = getContext().getString(R.string.ten_days_iphone_precip) + " (%)";
		updateChart(weatherData, TendaysChartType.PRECIPITATION, labelTxt);
	}
	
	private void updateUVIndexChart(WeatherInfo weatherData) {
		String labelTxt = getContext().getString(R.string.ten_days_iphone_uv_index);
		updateChart(weatherData, TendaysChartType.UV_INDEX, labelTxt);
	}
	
	private void updateWindSpeedChart(WeatherInfo weatherData) {
		String labelTxt = getContext().getString(R.string.current_condition_wind_speed) + " (" + StringsHelper
				.getCurrentSpeedUnits(getContext().getResources(), mSettingsManager.getSettings(WSIMapMeasurementUnitsSettings.class)) + ")";
		updateChart(weatherData, TendaysChartType.WIND_SPEED, labelTxt);
	}
}
