/*
 * Tests CurrentConditionScreenFragment inside WeatherScreenHost, with reports fetched from a
 * LocalServer that each test starts. setUp starts the server, calls initComponents and builds the
 * host. A test stores a report in WeatherScreenHost.sWeather before show(14), or stores none to
 * check the empty state. Unit switches go through the static settings manager. The fragment is
 * then re-fed the same report through onWeatherDataUpdated and laid out again, so one observation
 * can be checked in both unit systems. drawnTexts draws a view onto a bitmap canvas and reads back
 * the text calls Robolectric recorded.
 */
package com.belronor.android.boating.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.belronor.android.framework.app.ShippedConfigurationTest;
import com.belronor.android.framework.app.weather.WeatherForecastObservation;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.List;

/**
 * The current conditions screen (destination 14) shows a place's report, read from the local
 * server with the app's parser, on its summary and history pages in the units set, and again in
 * the new units after a switch; without data its pages stay empty.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = ShippedConfigurationTest.SettingsTestApp.class, shadows = ShadowXml.class)
public class CurrentConditionScreenFragmentTest {

    private LocalServer mServer;

    /**
     * Built after initComponents has run, so the host activity is created with its static
     * components already in place.
     */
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

    private String text(int id) {
        // Searches the whole host, so it reads the first view found with that id in the current
        // hierarchy.
        return ((TextView) mHost.findViewById(id)).getText().toString();
    }

    @Test
    public void summaryShowsTheReportInTheUnitsSetAndAfterASwitch() throws Exception {
        // Set before show(14) so the screen opens with Boston's report already available.
        WeatherScreenHost.sWeather = WeatherScreenHost.report(mServer, "boston-ma");
        final WeatherForecastObservation current = WeatherScreenHost.sWeather.getCurrentForecastObs();
        // Every later assertion reads fields of this observation.
        assertNotNull(current);

        final CurrentConditionScreenFragment screen = (CurrentConditionScreenFragment) mHost.show(14);
        final ViewPager pager = (ViewPager) mHost.findViewById(R.id.current_condition_screen_pager_view);
        // Two pages: the summary at index 0, which is current, and the history page at index 1
        // used by the next test.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());

        // English units from the shipped configuration
        assertEquals(current.getTempF() + "°", text(R.id.current_condition_summary_weather_block_temperature));
        assertEquals(current.getSky(), text(R.id.current_condition_summary_weather_block_description));
        // Only the prefix is compared, because the rest of the title depends on the report's time.
        assertTrue(text(R.id.current_condition_summary_title).startsWith("As of "));
        final View humidityRow = mHost.findViewById(R.id.current_condition_summary_row_humidity);
        // Humidity is the raw value followed by a percent sign: 65 must read "65%".
        assertEquals(current.getHumidity() + "%", ((TextView) humidityRow
                .findViewById(R.id.current_condition_summary_spark_row_condition_value)).getText().toString());
        // the report has no past observations: each value stands without its chart
        assertEquals(View.INVISIBLE, humidityRow.findViewById(R.id.current_condition_summary_spark_row_chart_holder)
                .getVisibility());
        assertEquals(View.VISIBLE, humidityRow.findViewById(
                R.id.current_condition_summary_spark_row_condition_value_without_chart).getVisibility());
        // With no past observations the last-12-hours label is removed from layout altogether.
        assertEquals(View.GONE, mHost.findViewById(R.id.current_condition_summary_last_12h_label).getVisibility());
        final View temperatureRow = mHost.findViewById(R.id.current_condition_summary_row_temperature);
        assertEquals("Temperature", ((TextView) temperatureRow
                .findViewById(R.id.current_condition_summary_spark_row_condition_label)).getText().toString());
        assertEquals(current.getTempF() + "°", ((TextView) temperatureRow
                .findViewById(R.id.current_condition_summary_spark_row_condition_value)).getText().toString());
        // The wind checks run only for a positive speed, so a calm report skips them instead of
        // pinning the widget's text at zero.
        if (current.getWndSpdMph() > 0) {
            assertEquals(String.valueOf(current.getWndSpdMph()), text(R.id.current_condition_summary_wind_widget_value));
            assertEquals("mph", text(R.id.current_condition_summary_wind_widget_units));
        }

        // Switching units only changes the setting; the screen is re-fed the same report and laid
        // out again before the views are read.
        WeatherScreenHost.sSettingsManager.getSettings(WSIMapMeasurementUnitsSettings.class)
                .setCurrentMeasurementUnits(MeasurementUnitsSystem.METRIC);
        screen.onWeatherDataUpdated(WeatherScreenHost.sWeather);
        mHost.layOut();

        // Same degree suffix, now built from the Celsius value of the same observation.
        assertEquals(current.getTempC() + "°", text(R.id.current_condition_summary_weather_block_temperature));
        if (current.getWndSpdKph() > 0) {
            assertEquals(String.valueOf(current.getWndSpdKph()), text(R.id.current_condition_summary_wind_widget_value));
            assertEquals("km/h", text(R.id.current_condition_summary_wind_widget_units));
        }
    }

    /** The texts a view draws (the grid's scale and the bars' labels of a chart). */
    private static List<String> drawnTexts(View view) {
        // The bitmap takes the view's laid-out size; Bitmap.createBitmap throws for a zero width
        // or height, so the view must already be laid out.
        final Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // Robolectric's ShadowCanvas records every drawText call in order, so index 0 is the first
        // text drawn.
        final ShadowCanvas shadow = Shadow.extract(canvas);
        final List<String> texts = new ArrayList<String>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.add(shadow.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    @Test
    public void historyPageDrawsTheAverageAndRecordOnAScaleInTheUnitsSet() throws Exception {
        WeatherScreenHost.sWeather = WeatherScreenHost.report(mServer, "key-west-fl");
        final CurrentConditionScreenFragment screen = (CurrentConditionScreenFragment) mHost.show(14);
        final ViewPager pager = (ViewPager) mHost.findViewById(R.id.current_condition_screen_pager_view);
        // Passing false switches the page without smooth scrolling, so the following layOut draws
        // the history page straight away.
        pager.setCurrentItem(1, false);
        mHost.layOut();

        final View chart = mHost.findViewById(R.id.current_condition_on_this_day_chart_container);
        List<String> texts = drawnTexts(chart);
        assertTrue(texts.toString(), texts.contains("Average") && texts.contains("Record"));
        // The first drawn text is a label of the grid's scale, and it carries the unit symbol of
        // the current setting.
        assertTrue(texts.toString(), texts.get(0).endsWith("°F"));

        WeatherScreenHost.sSettingsManager.getSettings(WSIMapMeasurementUnitsSettings.class)
                .setCurrentMeasurementUnits(MeasurementUnitsSystem.METRIC);
        screen.onWeatherDataUpdated(WeatherScreenHost.sWeather);
        // The history page is selected again after the update, so that page is the one laid out
        // and drawn.
        pager.setCurrentItem(1, false);
        mHost.layOut();

        // Looked up again after the update, then drawn, so the texts come from the chart as it
        // stands after the switch.
        texts = drawnTexts(mHost.findViewById(R.id.current_condition_on_this_day_chart_container));
        assertTrue(texts.toString(), texts.get(0).endsWith("°C"));
    }

    @Test
    public void withoutDataThePagesStayEmpty() {
        // No report is stored in sWeather in this test, so the screen opens without data.
        mHost.show(14);

        final ViewPager pager = (ViewPager) mHost.findViewById(R.id.current_condition_screen_pager_view);
        // The pager still creates its pages; only their texts stay empty.
        assertTrue(pager.getChildCount() > 0);
        assertEquals("", text(R.id.current_condition_summary_weather_block_temperature));
        assertEquals("", text(R.id.current_condition_summary_title));
        // The history chart container still exists with no data behind it.
        assertNotNull(mHost.findViewById(R.id.current_condition_on_this_day_chart_container));
    }
}
