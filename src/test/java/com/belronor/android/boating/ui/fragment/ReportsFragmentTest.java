/*
 * Each test fetches a place's report from a LocalServer and stores it in
 * WeatherScreenHost.sWeather, so the screen receives it when it appears. It then shows destination
 * 15 through the host and reads cell texts out of the column holder by column and row index. Later
 * updates go straight to ReportsFragment.onWeatherDataUpdated followed by layOut, which is how a
 * unit switch or a new place reaches the screen here.
 */
package com.belronor.android.boating.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belronor.android.framework.app.ShippedConfigurationTest;
import com.belronor.android.framework.app.weather.BuoyInfo;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.settings.MeasurementUnitsSystem;
import com.belronor.android.framework.utils.UnitsConvertor;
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

import java.text.DecimalFormat;
import java.util.List;

/**
 * The reports screen (destination 15) gives each buoy of a place's report, read from the local
 * server with the app's parser, a column beside the row titles, in the units set and again in the
 * new units after a switch; a place with fewer buoys shows only its own, and a place without buoys
 * gets the no-data label.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = ShippedConfigurationTest.SettingsTestApp.class, shadows = ShadowXml.class)
public class ReportsFragmentTest {

    /** Rows of a column, as ReportsScreenWeatherColumnAdapter orders them. */
    private static final int NAME = 0;
    private static final int AIR_TEMPERATURE = 3;
    private static final int WAVE_HEIGHT = 7;

    private LocalServer mServer;

    private WeatherScreenHost mHost;

    @Before
    public void setUp() throws Exception {
        mServer = new LocalServer(0);
        mServer.start();
        // Must run before the activity is built: the host gives its screens the static settings
        // and location managers set here, and this call also clears an sWeather left by an earlier
        // test.
        WeatherScreenHost.initComponents();
        // setup() takes the host through create, start and resume, so its navigator exists before
        // show is called.
        mHost = Robolectric.buildActivity(WeatherScreenHost.class).setup().get();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Column is the index of a buoy's view in the holder and row the index of a text inside it; an
     * index past the children makes getChildAt return null and the cast call throw.
     */
    private String cell(int column, int row) {
        final ViewGroup columns = (ViewGroup) mHost.findViewById(R.id.reports_screen_data_columns_holder);
        return ((TextView) ((ViewGroup) columns.getChildAt(column)).getChildAt(row)).getText().toString();
    }

    /**
     * Always at least one integer digit and exactly one decimal, e.g. 12.34f gives "12.3" and 0.4f
     * gives "0.4", with the default locale's separator.
     */
    private static String oneDecimal(float value) {
        return new DecimalFormat("####0.0").format(value);
    }

    /**
     * Same pattern with two fixed decimals, e.g. 3.5f gives "3.50".
     */
    private static String twoDecimals(float value) {
        return new DecimalFormat("####0.00").format(value);
    }

    @Test
    public void everyBuoyGetsAColumnInTheUnitsSetAndAfterASwitch() throws Exception {
        final WeatherInfo weather = WeatherScreenHost.report(mServer, "boston-ma");
        // Set before show so onWeatherFragmentAppeared hands this report to the screen as it comes
        // up.
        WeatherScreenHost.sWeather = weather;
        final List<BuoyInfo> buoys = weather.getBuoyConditions();
        // Pins the fixture to two buoys, so the two-column check below means one column per buoy.
        assertEquals(2, buoys.size());

        final ReportsFragment screen = (ReportsFragment) mHost.show(15);

        assertEquals("Buoy reports near Boston",
                ((TextView) mHost.findViewById(R.id.reports_screen_title_text)).getText().toString());
        assertEquals(View.VISIBLE, mHost.findViewById(R.id.reports_screen_scroll_view).getVisibility());
        final ViewGroup titles = (ViewGroup) mHost.findViewById(R.id.reports_screen_headers);
        // Eleven row titles, of which index 4 is the water temperature title.
        assertEquals(11, titles.getChildCount());
        assertEquals("Water Temp", ((TextView) titles.getChildAt(4)).getText().toString());
        assertEquals(2, ((ViewGroup) mHost.findViewById(R.id.reports_screen_data_columns_holder)).getChildCount());

        // English units from the shipped configuration; the buoys report in °C and feet, which the app converts
        final BuoyInfo first = buoys.get(0);
        // The name cell holds a word, a space and the buoy ID; everything after the first space
        // must equal the ID, and a text with no space would give indexOf -1, so the whole text
        // would be compared.
        assertEquals(first.getBuoyID(), cell(0, NAME).substring(cell(0, NAME).indexOf(' ') + 1));
        // Air temperature is converted to Fahrenheit and shown with one decimal, e.g. 20°C becomes
        // 68 and the cell must read "68.0°F"; wave height stays in feet with two decimals.
        assertEquals(oneDecimal(UnitsConvertor.convertCelsiusToFahrenheit(first.getAirTemp())) + "°F", cell(0, AIR_TEMPERATURE));
        assertEquals(twoDecimals(first.getWaveHeight()) + " ft", cell(0, WAVE_HEIGHT));

        // After the unit change the same report is delivered again and laid out, and the cells
        // must then follow the metric setting.
        WeatherScreenHost.sSettingsManager.getSettings(WSIMapMeasurementUnitsSettings.class)
                .setCurrentMeasurementUnits(MeasurementUnitsSystem.METRIC);
        screen.onWeatherDataUpdated(weather);
        mHost.layOut();

        // Still two columns: the redraw must replace the values, not add columns.
        assertEquals(2, ((ViewGroup) mHost.findViewById(R.id.reports_screen_data_columns_holder)).getChildCount());
        assertEquals(oneDecimal(first.getAirTemp()) + "°C", cell(0, AIR_TEMPERATURE));
        // In metric the air temperature is the buoy's own Celsius value, and the wave height is
        // converted from feet to meters.
        assertEquals(twoDecimals(UnitsConvertor.convertFeetsToMeters(first.getWaveHeight())) + " m", cell(0, WAVE_HEIGHT));
    }

    @Test
    public void aPlaceWithFewerBuoysKeepsOnlyItsOwnColumns() throws Exception {
        WeatherScreenHost.sWeather = WeatherScreenHost.report(mServer, "boston-ma");
        final ReportsFragment screen = (ReportsFragment) mHost.show(15);
        // This same holder object is checked after each update, so the screen must keep it and
        // change its children rather than put in a new holder.
        final ViewGroup columns = (ViewGroup) mHost.findViewById(R.id.reports_screen_data_columns_holder);
        assertEquals(2, columns.getChildCount());

        final WeatherInfo newport = WeatherScreenHost.report(mServer, "newport-ri");
        // Newport has one buoy, so one of Boston's two columns must go.
        screen.onWeatherDataUpdated(newport);
        mHost.layOut();

        assertEquals(1, columns.getChildCount());
        assertEquals(newport.getBuoyConditions().get(0).getBuoyID(),
                cell(0, NAME).substring(cell(0, NAME).indexOf(' ') + 1));

        // sWeather still holds Boston's report, so this must restore two columns, showing the
        // holder can grow back.
        screen.onWeatherDataUpdated(WeatherScreenHost.sWeather);
        mHost.layOut();
        assertEquals(2, columns.getChildCount());
    }

    @Test
    public void aPlaceWithoutBuoysGetsTheNoDataLabel() throws Exception {
        // This place's report has no buoys, which the screen must meet by hiding the scroll view
        // of columns.
        WeatherScreenHost.sWeather = WeatherScreenHost.report(mServer, "annapolis-md");

        mHost.show(15);

        assertEquals(View.GONE, mHost.findViewById(R.id.reports_screen_scroll_view).getVisibility());
        final TextView noData = (TextView) mHost.findViewById(R.id.reports_screen_no_data_label);
        assertEquals(View.VISIBLE, noData.getVisibility());
        assertEquals("No buoy reports near this place", noData.getText().toString());
    }
}
