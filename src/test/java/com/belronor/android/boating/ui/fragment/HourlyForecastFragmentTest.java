/*
 * Tests HourlyForecastFragment in WeatherScreenHost, with reports fetched from a LocalServer that
 * each test starts. The fragment splits a place's hours into three day tables (today, tomorrow,
 * after tomorrow) by their local valid date. The test works out the expected split itself from the
 * same report and the place's time zone offset. rows() keeps only the children of a table that
 * hold an hour view, which drops the separators. After a unit switch the same report is fed again
 * through onWeatherDataUpdated and laid out, and the first row is read once more.
 */
package com.belronor.android.boating.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belronor.android.framework.app.ShippedConfigurationTest;
import com.belronor.android.framework.app.weather.HourlyForecast;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.settings.MeasurementUnitsSystem;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The hourly screen (destination 3) lays a place's coming hours, read from the local server with
 * the app's parser, into the day tables of the place's own days, in the units set and again in the
 * new units after a switch; without data the table stays hidden.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = ShippedConfigurationTest.SettingsTestApp.class, shadows = ShadowXml.class)
public class HourlyForecastFragmentTest {

    /**
     * The three day tables in display order, checked one by one in the empty-state test.
     */
    private static final int[] DAY_TABLES = {R.id.hourly_screen_today, R.id.hourly_screen_tomorrow,
            R.id.hourly_screen_after_tomorrow};

    private LocalServer mServer;

    private WeatherScreenHost mHost;

    @Before
    public void setUp() throws Exception {
        mServer = new LocalServer(0);
        mServer.start();
        WeatherScreenHost.initComponents();
        mHost = Robolectric.buildActivity(WeatherScreenHost.class).setup().get();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** The hour rows of a day table, without the separators between them. */
    private List<ViewGroup> rows(int dayTable) {
        // Looks in the given day table's hourly_table_rows container; a child without an
        // hourly_list_row_hour view is taken as a separator and left out.
        final ViewGroup content = (ViewGroup) mHost.findViewById(dayTable).findViewById(R.id.hourly_table_rows);
        final List<ViewGroup> rows = new ArrayList<ViewGroup>();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).findViewById(R.id.hourly_list_row_hour) != null) {
                rows.add((ViewGroup) content.getChildAt(i));
            }
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void hoursFallIntoThePlacesDaysInTheUnitsSetAndAfterASwitch() throws Exception {
        final WeatherInfo weather = WeatherScreenHost.report(mServer, "san-diego-ca");
        WeatherScreenHost.sWeather = weather;
        final List<HourlyForecast> hours = weather.getHourlyForecasts();

        // show(3) opens the hourly screen with the report already stored in sWeather.
        final HourlyForecastFragment screen = (HourlyForecastFragment) mHost.show(3);
        assertEquals(View.VISIBLE, mHost.findViewById(R.id.hourly_screen_table).getVisibility());

        // the local valid dates are the place's wall clock read in GMT
        final SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Now is shifted by the place's offset in hours and then read in GMT: at 02:00 GMT on the
        // 10th with an offset of -8 this gives 18:00 on the 9th, so today is the 9th.
        final String today = day.format(new java.util.Date(System.currentTimeMillis()
                + 3600000L * weather.getTimeZoneOffset()));
        int todaysHours = 0;
        // Counts the hours whose local date is that day; these must fill the today table.
        for (HourlyForecast hour : hours) {
            if (day.format(hour.getValidDateLocal()).equals(today)) {
                todaysHours++;
            }
        }
        final List<ViewGroup> todayRows = rows(R.id.hourly_screen_today);
        assertEquals(todaysHours, todayRows.size());
        // Every hour lands in one of the three tables; none are dropped or duplicated.
        assertEquals(hours.size(), todaysHours + rows(R.id.hourly_screen_tomorrow).size()
                + rows(R.id.hourly_screen_after_tomorrow).size());
        // The today section is removed when no hour of today is left, for example late in the
        // evening.
        assertEquals(todaysHours == 0 ? View.GONE : View.VISIBLE,
                mHost.findViewById(R.id.hourly_screen_today_section).getVisibility());
        final SimpleDateFormat title = new SimpleDateFormat("EEEE, MMMM d");
        title.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The after-tomorrow title is formatted from the last hour's date, read in GMT like the
        // other dates, with the pattern in the default locale.
        assertEquals(title.format(hours.get(hours.size() - 1).getValidDateLocal()),
                ((TextView) mHost.findViewById(R.id.hourly_screen_date_after_tomorrow)).getText().toString());

        // English units from the shipped configuration; the first row is the first hour
        final HourlyForecast first = hours.get(0);
        // The first hour sits in today's table when today has any hours, otherwise it is the first
        // row of tomorrow's.
        final View firstRow = (todaysHours > 0 ? todayRows : rows(R.id.hourly_screen_tomorrow)).get(0);
        final SimpleDateFormat hourFormat = new SimpleDateFormat("h a");
        hourFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The hour is shown in lower case: 3 PM must read "3 pm".
        assertEquals(hourFormat.format(first.getValidDateLocal()).toLowerCase(), text(firstRow, R.id.hourly_list_row_hour));
        assertEquals(first.getSkyDescription(), text(firstRow, R.id.hourly_list_row_conditions));
        assertEquals(first.getPrecipChance() + "%", text(firstRow, R.id.hourly_list_row_precip));
        assertEquals(first.getTempF() + "°", text(firstRow, R.id.hourly_list_row_temp));
        // Wind is the cardinal direction, a space, then the speed in mph, for example "SW 12".
        assertEquals(first.getWndDirCardinal() + " " + first.getWndSpdMph(), text(firstRow, R.id.hourly_list_row_wind));

        WeatherScreenHost.sSettingsManager.getSettings(WSIMapMeasurementUnitsSettings.class)
                .setCurrentMeasurementUnits(MeasurementUnitsSystem.METRIC);
        screen.onWeatherDataUpdated(weather);
        mHost.layOut();

        // The rows are read again after the update, from the same table chosen as before.
        final View firstRowMetric = (todaysHours > 0 ? rows(R.id.hourly_screen_today)
                : rows(R.id.hourly_screen_tomorrow)).get(0);
        assertEquals(first.getTempC() + "°", text(firstRowMetric, R.id.hourly_list_row_temp));
        assertEquals(first.getWndDirCardinal() + " " + first.getWndSpdKm(), text(firstRowMetric, R.id.hourly_list_row_wind));
        // Switching units must not change how the hours are split among the days.
        assertEquals(todaysHours, rows(R.id.hourly_screen_today).size());
    }

    @Test
    public void withoutDataTheTableStaysHidden() {
        // No report is stored in sWeather, so the screen opens without data.
        mHost.show(3);

        // Without data both the whole table and the today table are hidden but keep their space.
        assertEquals(View.INVISIBLE, mHost.findViewById(R.id.hourly_screen_table).getVisibility());
        assertEquals(View.INVISIBLE, mHost.findViewById(R.id.hourly_screen_today).getVisibility());
        for (int table : DAY_TABLES) {
            assertTrue(rows(table).isEmpty());
        }
    }

    @Test
    public void theTodayTableShowsAgainWhenDataFollowsAnUpdateWithout() throws Exception {
        // The screen is first opened without data, so it starts in the hidden state.
        final HourlyForecastFragment screen = (HourlyForecastFragment) mHost.show(3);

        // The report is handed straight to the fragment, without going through sWeather.
        screen.onWeatherDataUpdated(WeatherScreenHost.report(mServer, "san-diego-ca"));
        mHost.layOut();

        assertEquals(View.VISIBLE, mHost.findViewById(R.id.hourly_screen_table).getVisibility());
        // The today table, hidden in the empty state, must be shown again once data arrives.
        assertEquals(View.VISIBLE, mHost.findViewById(R.id.hourly_screen_today).getVisibility());
    }
}
