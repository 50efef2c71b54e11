/*
 * Fills three day tables (today, tomorrow, the day after) with rows for up to a fixed number of
 * hourly forecasts. The constructor looks up the sections, tables and row containers, then init
 * styles the headers and builds a fixed pool of row views, hour adapters and separators. Each
 * updateView empties the tables, binds forecasts that are not earlier than the forecast-local
 * current time to pool slots in order, and appends each row and its separator to the table for its
 * day of week. It then drops trailing separators, hides empty sections and sets the date titles.
 */
package com.belronor.android.boating.ui.adapter.hourly;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.belronor.android.boating.app.settings.skin.HourlyContentPanel;
import com.belronor.android.boating.app.settings.skin.HourlyHeaderPanel;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.settings.skin.SkinHelper;
import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapter;
import com.belronor.android.framework.app.weather.HourlyForecast;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.framework.utils.UnitsConvertor;
import com.belronor.android.framework.utils.WSIAppConstants;
import com.belronor.android.intellicast.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class HourlyWeatherListAdapter extends WeatherViewAdapter {
	/**
	 * Caps how many forecast rows are shown and sizes the three pool arrays.
	 */
	private int mNumberOfHours;

	/**
	 * Multiplied by the time zone offset, which is taken to be in whole hours, to shift the
	 * current time.
	 */
	private static final int HOUR_MILLIS = 3600 * 1000;

	private ViewGroup mHourlyContainer;
	private View mHourlyForecastTodaySection;
	private View mHourlyForecastTomorrowSection;
	private View mHourlyForecastAfterTomorrowSection;
	private TextView mTodayTableTitle;
	private TextView mTomorrowTableTitle;
	private TextView mAfterTomorrowTableTitle;
	private View mHourlyTableToday;
	private View mHourlyTableTomorrow;
	private View mHourlyTableAfterTomorrow;
	private ViewGroup mTodayHeader;
	private ViewGroup mTomorrowHeader;
	private ViewGroup mAfterTomorrowHeader;
	private ViewGroup mHourlyTableRowsContentToday;
	private ViewGroup mHourlyTableRowsContentTomorrow;
	private ViewGroup mHourlyTableRowsContentAfterTomorrow;
	/**
	 * The three pool arrays are parallel: index i holds one hour slot's adapter, its row view and
	 * the separator that follows it.
	 */
	private HourlyWeatherHourAdapter[] mHourAdapters;
	private ViewGroup[] mHourDetailViews;
	private View[] mSeparators;

	/**
	 * hourlyTable must contain the three section ids and the three table ids, and each table must
	 * contain an hourly_table_rows container.
	 */
	public HourlyWeatherListAdapter(final ViewGroup hourlyTable,
			final HourlyHeaderPanel tableHeaderSkin,
			final HourlyContentPanel tableContentSkin,
			final int numberOfHours) {
		mHourlyContainer = hourlyTable;
		mHourlyForecastTodaySection = hourlyTable
				.findViewById(R.id.hourly_screen_today_section);
		mHourlyForecastTomorrowSection = hourlyTable
				.findViewById(R.id.hourly_screen_tomorrow_section);
		mHourlyForecastAfterTomorrowSection = hourlyTable
				.findViewById(R.id.hourly_screen_after_tomorrow_section);
		mHourlyTableToday = hourlyTable
				.findViewById(R.id.hourly_screen_today);
		mHourlyTableTomorrow = hourlyTable
				.findViewById(R.id.hourly_screen_tomorrow);
		mHourlyTableAfterTomorrow = hourlyTable
				.findViewById(R.id.hourly_screen_after_tomorrow);
		mHourlyTableRowsContentToday = getTableRowsContainer(hourlyTable
				.findViewById(R.id.hourly_screen_today));
		mHourlyTableRowsContentTomorrow = getTableRowsContainer(hourlyTable
				.findViewById(R.id.hourly_screen_tomorrow));
		mHourlyTableRowsContentAfterTomorrow = getTableRowsContainer(hourlyTable
				.findViewById(R.id.hourly_screen_after_tomorrow));
		mNumberOfHours = numberOfHours;
		mHourAdapters = new HourlyWeatherHourAdapter[numberOfHours];
		mHourDetailViews = new ViewGroup[numberOfHours];
		mSeparators = new View[numberOfHours];
		// Must run after the pool arrays are allocated and the table fields are set, because init
		// fills the arrays and styles those tables.
		init(tableHeaderSkin, tableContentSkin);
	}

	@Override
	public void reset() {
		super.reset();
		// The whole container and the today table are hidden here; the tables keep the rows from
		// the last update, and the next update with data shows both again.
		mHourlyContainer.setVisibility(View.INVISIBLE);
		mHourlyTableToday.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void updateView(final WeatherInfo weatherInfo,
			final WSIAppSettingsManager settingsManager) {
		// The pooled row and separator views are still attached to last update's tables; they must
		// be detached before addView, which fails on a view that already has a parent.
		refreshTables();
		final List<HourlyForecast> hourlyForecasts = weatherInfo
				.getHourlyForecasts();
		if ((hourlyForecasts != null) && (!hourlyForecasts.isEmpty())) {
			mHourlyContainer.setVisibility(View.VISIBLE);
			mHourlyTableToday.setVisibility(View.VISIBLE);
			final long currentTimeMillis = System.currentTimeMillis();
			// Shifts UTC now by the forecast's offset so that a GMT calendar shows local wall
			// time, e.g. 15:20 UTC with offset -5 reads as 10:20.
			final Date nowLocalToForecast = new Date(currentTimeMillis + HOUR_MILLIS
					* weatherInfo.getTimeZoneOffset());
			final TimeZone usedTimeZone = WSIAppConstants.GMT;
			final Calendar c = Calendar.getInstance(usedTimeZone);
			c.setTime(nowLocalToForecast);
			// Only the calendar day of these dates is used afterwards, for the titles and the
			// day-of-week test.
			c.clear(Calendar.MINUTE);
			c.clear(Calendar.SECOND);
			c.clear(Calendar.MILLISECOND);
			c.clear(Calendar.HOUR_OF_DAY);
			final Date today = c.getTime();
			// Tables are chosen by day of week, not by full date, so any forecast that is neither
			// today's nor tomorrow's weekday goes to the third table.
			final int todayInt = c.get(Calendar.DAY_OF_WEEK);
			c.add(Calendar.DATE, 1);
			final Date tomorrow = c.getTime();
			final int tomorrowInt = c.get(Calendar.DAY_OF_WEEK);
			c.add(Calendar.DATE, 1);
			final Date dayAfterTomorrow = c.getTime();
			// Next free pool slot; it advances only for forecasts that are shown.
			int hour = 0;

			for (final HourlyForecast forecast : hourlyForecasts) {
				final Date d = forecast.getValidDateLocal();
				if (d != null) {
					// Forecasts earlier than now are skipped, including the current hour once
					// minutes have passed: at 10:20 a 10:00 forecast is dropped, but 11:00 is
					// kept.
					if (!nowLocalToForecast.after(d)) {
						mHourAdapters[hour].updateWithData(forecast,
								settingsManager);
						// Reusing the calendar is fine here because today and tomorrow were
						// already captured as separate Date values.
						c.setTime(d);
						if (todayInt == c.get(Calendar.DAY_OF_WEEK)) {
							mHourlyTableRowsContentToday
									.addView(mHourDetailViews[hour]);
							mHourlyTableRowsContentToday
									.addView(mSeparators[hour]);
						} else if (tomorrowInt == c.get(Calendar.DAY_OF_WEEK)) {
							mHourlyTableRowsContentTomorrow
									.addView(mHourDetailViews[hour]);
							mHourlyTableRowsContentTomorrow
									.addView(mSeparators[hour]);
						} else {
							mHourlyTableRowsContentAfterTomorrow
									.addView(mHourDetailViews[hour]);
							mHourlyTableRowsContentAfterTomorrow
									.addView(mSeparators[hour]);
						}

						hour++;
						// Once every pool slot is used, the remaining forecasts are not shown.
						if (hour >= mNumberOfHours) {
							break;
						}
					}
				}
			}
			// Remove the trailing separator from each table and hide empty sections
			prepareHourlyForecastSection(mHourlyForecastTodaySection,
					mHourlyTableRowsContentToday);
			prepareHourlyForecastSection(mHourlyForecastTomorrowSection,
					mHourlyTableRowsContentTomorrow);
			prepareHourlyForecastSection(mHourlyForecastAfterTomorrowSection,
					mHourlyTableRowsContentAfterTomorrow);
			final SimpleDateFormat formatter = new SimpleDateFormat(
					mHourlyTableToday
							.getResources()
							.getString(
									R.string.boating_hourly_forecast_date_pattern));
			// Formats in GMT to match the calendar, so the titles show the forecast-local day.
			formatter.setTimeZone(usedTimeZone);
			mTodayTableTitle.setText(formatter.format(today));
			mTomorrowTableTitle.setText(formatter.format(tomorrow));
			mAfterTomorrowTableTitle.setText(formatter
					.format(dayAfterTomorrow));
		} else {
			// No hourly data hides the whole container again.
			reset();
		}
	}

	/**
	 * Each row is added together with a following separator, so the last child is a separator. For
	 * example, two rows give four children, three after removal. The section is hidden when no
	 * children are left.
	 */
	private void prepareHourlyForecastSection(
			final View forecastSection,
			final ViewGroup forecastSectionContent) {
		forecastSectionContent
				.removeView(forecastSectionContent
						.getChildAt(forecastSectionContent.getChildCount() - 1));
		int rowVisibility = View.VISIBLE;
		if (forecastSectionContent.getChildCount() == 0) {
			rowVisibility = View.GONE;
		}
		forecastSection.setVisibility(rowVisibility);
	}

	/**
	 * Keeps the container hidden until an update with data arrives. It then styles the title
	 * fonts, the header cells and the top separator colour of each table before building the row
	 * pool.
	 */
	private void init(final HourlyHeaderPanel tableHeaderSkin,
			final HourlyContentPanel tableContentSkin) {
		mHourlyContainer.setVisibility(View.INVISIBLE);
		mTodayTableTitle = (TextView) mHourlyContainer
				.findViewById(R.id.hourly_screen_date_today);
		mTomorrowTableTitle = (TextView) mHourlyContainer
				.findViewById(R.id.hourly_screen_date_tomorrow);
		mAfterTomorrowTableTitle = (TextView) mHourlyContainer
				.findViewById(R.id.hourly_screen_date_after_tomorrow);
		skinTableDateHeadrs(tableHeaderSkin);
		mTodayHeader = (ViewGroup) mHourlyTableToday
				.findViewById(R.id.weather_bar_header);
		mTomorrowHeader = (ViewGroup) mHourlyTableTomorrow
				.findViewById(R.id.weather_bar_header);
		mAfterTomorrowHeader = (ViewGroup) mHourlyTableAfterTomorrow
				.findViewById(R.id.weather_bar_header);
		skinTableHeader(mTodayHeader, tableHeaderSkin);
		skinTableHeader(mTomorrowHeader, tableHeaderSkin);
		skinTableHeader(mAfterTomorrowHeader, tableHeaderSkin);
		mHourlyTableToday.findViewById(R.id.hourly_screen_content_top_separator)
				.setBackgroundColor(tableContentSkin.getTopSeparator());
		mHourlyTableTomorrow.findViewById(R.id.hourly_screen_content_top_separator)
				.setBackgroundColor(tableContentSkin.getTopSeparator());
		mHourlyTableAfterTomorrow.findViewById(R.id.hourly_screen_content_top_separator)
				.setBackgroundColor(tableContentSkin.getTopSeparator());
		initHorlyTable(mHourlyTableToday.getContext(), tableHeaderSkin,
				tableContentSkin);
	}

	/**
	 * Builds mNumberOfHours row views, each wrapped by a HourlyWeatherHourAdapter. Each also gets
	 * a full-width separator 1dp high, coloured by the content skin.
	 */
	private void initHorlyTable(final Context context,
			final HourlyHeaderPanel tableHeaderSkin,
			final HourlyContentPanel tableContentSkin) {
		final LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < mNumberOfHours; i++) {
			mHourDetailViews[i] = (ViewGroup) li.inflate(
					R.layout.hourly_table_content_row, null);
			final HourlyWeatherHourAdapter hourAdapter = new HourlyWeatherHourAdapter(
					mHourDetailViews[i], tableContentSkin);
			mHourAdapters[i] = hourAdapter;
			mSeparators[i] = new View(context);
			mSeparators[i].setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, UnitsConvertor.convertDipToPx(1)));
			mSeparators[i].setBackgroundColor(tableContentSkin.getContentRowSeparator());
		}
	}

	private void skinTableDateHeadrs(final HourlyHeaderPanel tableHeaderSkin) {
		SkinHelper.applyFontConfig(tableHeaderSkin.getDateTextFont(),
				mTodayTableTitle);
		SkinHelper.applyFontConfig(tableHeaderSkin.getDateTextFont(),
				mTomorrowTableTitle);
		SkinHelper.applyFontConfig(tableHeaderSkin.getDateTextFont(),
				mAfterTomorrowTableTitle);
	}

	private void skinTableHeader(final ViewGroup tableHeader,
			final HourlyHeaderPanel tableHeaderSkin) {
		// Every child of the header must be a TextView, or the cast throws ClassCastException.
		for (int i = 0; i < tableHeader.getChildCount(); i++) {
			final TextView t = (TextView) tableHeader.getChildAt(i);
			SkinHelper.applyFontConfig(tableHeaderSkin.getCurrentTextFont(), t);
		}
	}

	/**
	 * Clears rows from all three tables, so the shared pool views can be placed again.
	 */
	private void refreshTables() {
		mHourlyTableRowsContentToday.removeAllViews();
		mHourlyTableRowsContentTomorrow.removeAllViews();
		mHourlyTableRowsContentAfterTomorrow.removeAllViews();
	}

	/**
	 * Looks up the rows container inside one table view.
	 */
	private ViewGroup getTableRowsContainer(final View parent) {
		return (ViewGroup) parent.findViewById(R.id.hourly_table_rows);
	}
}
