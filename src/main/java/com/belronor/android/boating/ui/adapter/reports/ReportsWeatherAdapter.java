/*
 * Builds and fills a buoy-report table: a fixed column of row-header labels on the left and one
 * data column per buoy report, each column driven by its own ReportsScreenWeatherColumnAdapter.
 * The constructor first reads sizes and colors from resources and then inflates and sizes the
 * header labels, so those two steps must stay in that order. On each update the column adapters
 * are grown or trimmed to the number of reports, and each is handed one report. Row heights live
 * in one array shared by the headers and every column, and a listener passed to the columns
 * re-applies those heights to the header labels.
 */
package com.belronor.android.boating.ui.adapter.reports;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belronor.android.boating.app.settings.skin.ReportsScreenSkin;
import com.belronor.android.framework.app.location.LocationManager;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.settings.skin.SkinHelper;
import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapter;
import com.belronor.android.framework.app.weather.BuoyInfo;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.intellicast.R;

import java.util.ArrayList;
import java.util.List;

public class ReportsWeatherAdapter extends WeatherViewAdapter {
	
	/**
	 * Factor for a header row whose text does not fit the column width; with a default height of
	 * 30 px such a row becomes 45 px.
	 */
	final static float HEIGHT_MULTIPLIER = 1.5f;
	/**
	 * Number of table rows; must equal the length of headers, since initHeadersColumn reads
	 * headers[i] for every row index below this count.
	 */
	final static int ROWS_COUNT = 11;
	
	private LinearLayout headersColumnContainer;
	private ViewGroup conditionColumnsContainer;
	private int[] headers = new int[] { 
			R.string.buoy_station,
			R.string.buoy_time_of_report,
			R.string.buoy_distance,
			R.string.buoy_air_temp,
			R.string.buoy_water_temp,
			R.string.buoy_wind,
			R.string.buoy_wind_gust,
			R.string.buoy_wave_height,
			R.string.buoy_wave_period,
			R.string.buoy_pressure,
			R.string.buoy_latitude_longitude
	};
	private View reportsScreenDataContent;
	/**
	 * One height per row, passed by reference to every column adapter so headers and data cells
	 * work from the same values; filled first by initHeadersColumn.
	 */
	private int[] headerRowHeights = new int[ROWS_COUNT];
	private int defaultHeight = 0;
	private int columnWidth = 0;
	private List<ReportsScreenWeatherColumnAdapter> dataAdapters;
	private int evenColumnColor;
	private int oddColumnColor;
	/**
	 * Handed to each column adapter; its single registered listener resizes the header labels.
	 */
	private ReportsColumnDataChangeListenersHolder measureListenersHolder;
	private LocationManager locationManager;
	private ReportsScreenSkin skinSettings;
	private TextView screenTitle;
	private int rowTextPadding;
	private TextView noDataLabel;
	
	public ReportsWeatherAdapter(View reportsScreenView, LocationManager locManager, ReportsScreenSkin skinSettings) {
		this.locationManager = locManager;
		this.skinSettings = skinSettings;
		dataAdapters = new ArrayList<ReportsScreenWeatherColumnAdapter>();
		// Must run before initHeadersColumn, which reads columnWidth, defaultHeight and
		// rowTextPadding to size the header rows.
		updateAttributesFromResources(reportsScreenView.getContext().getResources());
		headersColumnContainer = (LinearLayout) reportsScreenView.findViewById(R.id.reports_screen_headers);
		conditionColumnsContainer = (ViewGroup) reportsScreenView.findViewById(R.id.reports_screen_data_columns_holder);
		initHeadersColumn((LayoutInflater) reportsScreenView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE), headers);
		reportsScreenDataContent = reportsScreenView.findViewById(R.id.reports_screen_scroll_view);
		screenTitle = (TextView) reportsScreenView.findViewById(R.id.reports_screen_title_text);
		SkinHelper.applyFontConfig(this.skinSettings.getScreenTitleFont(), screenTitle);
		noDataLabel = (TextView) reportsScreenView.findViewById(R.id.reports_screen_no_data_label);
		SkinHelper.applyFontConfig(this.skinSettings.getNoDataLabelFont(), noDataLabel);
		//set listener to update header row heights when column data changes
		measureListenersHolder = new ReportsColumnDataChangeListenersHolder();
		measureListenersHolder.registerListener(new ReportsColumnDataChangeListener() {

			@Override
			public void onReportsColumnDataChanged() {
				updateHeaderRows();
			}
		});
	}
	
	@Override
	protected void updateView(WeatherInfo weatherInfo,
			WSIAppSettingsManager settingsManager) {
		// Without a current location nothing changes: the title, columns and visibility keep their
		// previous state.
		if (locationManager.getCurrentLocation() != null) {
			screenTitle.setText(screenTitle.getContext().getString(R.string.buoy_table_title) + " "
					+ locationManager.getCurrentLocation()
							.getShortDescription());
			List<BuoyInfo> buoyInfos = weatherInfo.getBuoyConditions();
			// An empty report list hides the whole scrolling table instead of removing the
			// columns.
			if (buoyInfos.size() > 0) {
				reportsScreenDataContent.setVisibility(View.VISIBLE);
				// Resizes the adapter list to exactly the report count, so index i below always
				// has an adapter for report i.
				updateColumnAdapters(buoyInfos.size());
				for (int i = 0; i < buoyInfos.size(); i++) {
					dataAdapters.get(i).updateView(buoyInfos.get(i), settingsManager);
				}
			} else {
				reportsScreenDataContent.setVisibility(View.GONE);
			}
		}
	}
	
	private void updateAttributesFromResources(Resources res) {
		defaultHeight = res.getDimensionPixelSize((R.dimen.reports_screen_row_default_height));
		columnWidth = res.getDimensionPixelSize(R.dimen.reports_screen_column_width);
		evenColumnColor = res.getColor(R.color.reports_screen_column_background);
		oddColumnColor = res.getColor(R.color.white);
		rowTextPadding = res.getDimensionPixelSize(R.dimen.reports_screen_row_text_padding);
	}
	
	private void updateColumnAdapters(int adaptersCount) {
		// When growing, each new adapter gets the shared container, heights array and listener
		// holder; its color alternates by position within this batch, starting with
		// evenColumnColor, so adding three gives even, odd, even.
		if (adaptersCount > dataAdapters.size()) {
			for (int i = 0, countToAdd = adaptersCount - dataAdapters.size(); i < countToAdd; i++) {
				dataAdapters.add(new ReportsScreenWeatherColumnAdapter(conditionColumnsContainer, 
						headerRowHeights, (i%2)==1?oddColumnColor:evenColumnColor, measureListenersHolder, skinSettings));
			}
		} else {
			// Removes from the end so earlier adapters keep their indices; each column view goes
			// with its adapter, as the columns were added in the adapters' order.
			for (int i = dataAdapters.size(); i > adaptersCount; i--) {
				dataAdapters.remove(i - 1);
				conditionColumnsContainer.removeViewAt(i - 1);
			}
		}
	}
	
	private void updateHeaderRows() {
		for (int i = 0; i < ROWS_COUNT; i++) {
			TextView headerLabel = (TextView) headersColumnContainer.getChildAt(i);
			// Only labels whose laid-out height differs from the shared value get new layout
			// params, so unchanged rows are left alone.
			if (headerRowHeights[i] != headerLabel.getHeight()) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(columnWidth, headerRowHeights[i]);
				headerLabel.setLayoutParams(params);
			}
		}
	}
	
	private void initHeadersColumn(LayoutInflater inflater, int[] headers) {
		for (int i = 0; i < ROWS_COUNT; i++) {
			TextView rowHeader = (TextView) inflater.inflate(R.layout.reports_screen_row_header, null);
			SkinHelper.applyFontConfig(skinSettings.getColumnHeaderFont(), rowHeader);
			rowHeader.setText(headers[i]);
			// Measured after the skin font is applied, so the width test uses the font that is
			// actually drawn.
			int length = (int) rowHeader.getPaint().measureText(rowHeader.getContext().getString(headers[i]));
			// If text plus padding exceeds the column, the row gets 1.5 times the default height,
			// truncated to int: column 100, text 90 and padding 20 give 110 > 100, so a 25 px
			// default becomes 37 px.
			if (columnWidth < length + rowTextPadding) {
				headerRowHeights[i] = (int) ((float) defaultHeight * HEIGHT_MULTIPLIER);
			} else {
				headerRowHeights[i] = defaultHeight;
			}
			rowHeader.setLayoutParams(new ViewGroup.LayoutParams(columnWidth, headerRowHeights[i]));
			headersColumnContainer.addView(rowHeader);
		}
	}
}
