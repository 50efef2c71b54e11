/*
 * Drives the ten-day tab through ScreensHostActivity. showTenDays stores Boston's parsed report in
 * the static the host hands to appearing screens, builds the activity, navigates to destination 2
 * and idles the main looper so the fragment transactions and pagers settle. Tests then find
 * screens by fragment tag and read texts by view ID. They compare those texts with values
 * recomputed from the same report, idling again after every click.
 */
package com.belronor.android.boating.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.framework.app.weather.DailyForecast;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.StringsHelper;
import com.belronor.android.intellicast.R;
import com.belronor.android.testsupport.ShadowXml;
import com.belronor.stubs.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The 10-day tab over Boston's report from the local server: the ten day panels, the chart pages,
 * and a day's details opened by a tap and closed by their done button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BoatingApp.class, shadows = ShadowXml.class)
public class TenDayForecastScreensTest {

	/**
	 * Milliseconds in one day: 24 × 3,600,000 = 86,400,000.
	 */
	private static final long DAY = 24L * 3600000L;

	/**
	 * Panel view IDs in display order: PANELS[i] is the i-th day's panel, so panelId(3) is
	 * weather_bar_day3.
	 */
	private static final int[] PANELS = { R.id.weather_bar_day0, R.id.weather_bar_day1, R.id.weather_bar_day2,
			R.id.weather_bar_day3, R.id.weather_bar_day4, R.id.weather_bar_day5, R.id.weather_bar_day6,
			R.id.weather_bar_day7, R.id.weather_bar_day8, R.id.weather_bar_day9 };

	private LocalServer mServer;
	private ScreensHostActivity mActivity;
	private WeatherInfo mWeather;

	@Before
	public void showTenDays() throws Exception {
		mServer = new LocalServer(0);
		mServer.start();
		mWeather = ScreensHostActivity.report(mServer, "boston-ma");
		// Set before the activity is built, because the screen receives it in
		// onWeatherFragmentAppeared as soon as it shows.
		ScreensHostActivity.sWeatherInfo = mWeather;

		mActivity = Robolectric.buildActivity(ScreensHostActivity.class).setup().get();
		mActivity.getNavigator().navigateTo(2);
		idle();
	}

	@After
	public void stopServer() {
		mServer.stop();
		// Cleared so a later test using the host never sees Boston's report.
		ScreensHostActivity.sWeatherInfo = null;
	}

	@Test
	public void panelsShowTheTenDaysInOrderWithTheirHighsAndLows() {
		final View tenDays = fragment("10_day_fragment").getView();
		final WSIMapMeasurementUnitsSettings units = mActivity.getSettingsManager().getSettings(
				WSIMapMeasurementUnitsSettings.class);
		final SimpleDateFormat monthDay = new SimpleDateFormat(mActivity.getString(R.string.ten_day_month_day_pattern));
		// Dates are formatted in GMT so the expected text does not depend on the time zone of the
		// machine running the test.
		monthDay.setTimeZone(TimeZone.getTimeZone("GMT"));

		assertEquals(10, mWeather.getDailyForecasts().size());
		for (int i = 0; i < 10; i++) {
			final DailyForecast day = mWeather.getDailyForecasts().get(i + 1);
			// From the second panel on, each day must start exactly one DAY after the previous
			// forecast, so the panels cannot skip or repeat a day.
			if (i > 0) {
				assertEquals(DAY, day.getValidDateLocal().getTime()
						- mWeather.getDailyForecasts().get(i).getValidDateLocal().getTime());
			}
			final View panel = tenDays.findViewById(panelId(i));
			assertEquals(monthDay.format(day.getValidDateLocal()), text(panel, R.id.weather_bar_day_date_text));
			// The expected text goes through the same StringsHelper call with the current units
			// settings, so the check follows whichever unit those settings hold.
			assertEquals(StringsHelper.getTemperatureString(mActivity.getResources(), day.getHiTempF(),
					day.getHiTempC(), true, null, units), text(panel, R.id.weather_bar_day_temp_max));
			assertEquals(StringsHelper.getTemperatureString(mActivity.getResources(), day.getLoTempF(),
					day.getLoTempC(), true, null, units), text(panel, R.id.weather_bar_day_temp_min));
			assertEquals(day.getPrecipChance() + "%", text(panel, R.id.weather_bar_day_precip));
		}
	}

	@Test
	public void anIndicatorSwitchesTheChartPageAndItsLegend() {
		final View pager = fragment("10_day_fragment").getView().findViewById(R.id.ten_day_forecast_chart_pager);
		final ViewGroup indicators = (ViewGroup) pager.findViewById(R.id.pager_radio_group);
		final ViewGroup legends = (ViewGroup) pager.findViewById(R.id.pager_legend);
		final ViewPager charts = (ViewPager) pager.findViewById(R.id.page_flipper);
		assertEquals(4, indicators.getChildCount());
		assertEquals(View.VISIBLE, legends.getChildAt(0).getVisibility());

		// The third of four indicators; idle lets the pager move before its state is read.
		indicators.getChildAt(2).performClick();
		idle();

		// The click must move the pager to the matching page and move the selection from the first
		// indicator to the clicked one. Only that page's legend may then show, labelled with the
		// UV index string.
		assertEquals(2, charts.getCurrentItem());
		assertTrue(indicators.getChildAt(2).isSelected());
		assertFalse(indicators.getChildAt(0).isSelected());
		assertEquals(View.GONE, legends.getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, legends.getChildAt(2).getVisibility());
		assertEquals(mActivity.getString(R.string.ten_days_iphone_uv_index),
				text(legends.getChildAt(2), R.id.chart_legend_label));
	}

	@Test
	public void aTappedDayOpensItsDetailsAndDoneGoesBack() {
		// Panel 3 shows forecast 4, since panel i shows forecast i + 1 in the loop above, and the
		// details must open at page 3 on that same day.
		fragment("10_day_fragment").getView().findViewById(panelId(3)).performClick();
		idle();

		assertTrue(mActivity.getNavigator().isDestinationActive(1000));
		final Fragment details = fragment("10_day_detais_fragment");
		final ViewPager pages = (ViewPager) details.getView().findViewById(R.id.ten_day_details_pager);
		assertEquals(3, pages.getCurrentItem());

		final DailyForecast day = mWeather.getDailyForecasts().get(4);
		final SimpleDateFormat date = new SimpleDateFormat(mActivity.getString(R.string.ten_day_detailed_date_pattern));
		date.setTimeZone(TimeZone.getTimeZone("GMT"));
		final List<String> datesShown = new ArrayList<String>();
		View page = null;
		// A ViewPager keeps only the pages near the current one as children, so the page is looked
		// up by its date text rather than by index; datesShown becomes the failure message when no
		// page matches.
		for (int i = 0; i < pages.getChildCount(); i++) {
			final String shown = text(pages.getChildAt(i), R.id.weather_bar_day_date_text);
			datesShown.add(shown);
			if (shown.equals(date.format(day.getValidDateLocal()))) {
				page = pages.getChildAt(i);
			}
		}
		assertTrue(datesShown.toString(), page != null);
		assertEquals(day.getPrecipChance() + "%", text(page, R.id.ten_day_details_value_precip));
		// Sunrise is checked only for non-empty text, since its value is not recomputed here.
		assertFalse(text(page, R.id.ten_day_details_value_sunrise).isEmpty());

		// Done must pop the details: destination 1000 becomes inactive, 2 is active again, the
		// details fragment is detached and the ten-day fragment is visible.
		page.findViewById(R.id.ten_day_details_done).performClick();
		idle();

		assertFalse(mActivity.getNavigator().isDestinationActive(1000));
		assertTrue(mActivity.getNavigator().isDestinationActive(2));
		assertTrue(details.isDetached());
		assertTrue(fragment("10_day_fragment").isVisible());
	}

	private Fragment fragment(String tag) {
		return mActivity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static int panelId(int panel) {
		return PANELS[panel];
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Runs the fragment transactions and the layout passes that fill the pagers. */
	private static void idle() {
		// Runs every main-looper task due within the next 100 ms, including delayed ones, not only
		// those due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
