/*
 * Feeds the widget providers the broadcasts that the weather data service sends, then reads the
 * resulting views back through the shadow AppWidgetManager. Widgets are added directly through the
 * shadow and given a forecast preference, which skips the configuration activity. Every broadcast
 * is copied to each widget class the app reports as known. Forecast data come from factories with
 * fixed constructor values in which only icon codes, times and temperatures vary, so each
 * assertion traces back to one input. Text is read from TextViews, images are compared by the
 * drawable resource they were created from, and expected times are formatted in GMT.
 */
package com.belronor.android.boating.ui.weatherwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.boating.app.weather.BoatingWeatherDataService;
import com.belronor.android.boating.ui.SplashScreen;
import com.belronor.android.framework.app.weather.DailyForecast;
import com.belronor.android.framework.app.weather.HourlyForecast;
import com.belronor.android.framework.app.weather.WeatherAlert;
import com.belronor.android.framework.app.weather.WeatherForecastObservation;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.framework.map.settings.measurementunits.TemperatureUnit;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.intellicast.R;
import com.belronor.android.testsupport.ShadowXml;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * What the weather data service broadcasts reaches the widgets: the home location's weather with
 * three hours or three days as each widget was configured, the no-data state, and the failure
 * layout when there is no location or no station; a tap opens the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoatingApp.class, shadows = ShadowXml.class)
public class WeatherWidgetUpdateTest {

    /**
     * One hour in milliseconds; forecast times are whole-hour offsets from nextHour.
     */
    private static final long HOUR = 3600000L;
    private static final TimeZone GMT = TimeZone.getTimeZone("GMT");

    private BoatingApp mApp;
    private AppWidgetManager mWidgetManager;

    @Before
    public void startApp() {
        mApp = (BoatingApp) RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        mWidgetManager = AppWidgetManager.getInstance(mApp);
    }

    @Test
    public void dataFillTheWidgetsWithTheForecastEachWasConfiguredFor() {
        // Celsius is selected so that the views show the C values given to the factories: 22 shows
        // as "22°" rather than its Fahrenheit 71.
        mApp.getDataLayerAccessor().getSettingsManager().getSettings(WSIMapMeasurementUnitsSettings.class)
                .setCurrentTemperatureUnits(TemperatureUnit.C);
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the services started during startup and by the unit change leaves
        // getNextStartedService to return the request made for the added widgets.
        shadowOf(mApp).clearStartedServices();
        final int hourly = addWidget("hourly");
        final int daily = addWidget("daily");
        // an added widget asks the weather data service for the home location's weather
        final Intent fetch = shadowOf(mApp).getNextStartedService();
        assertEquals(BoatingWeatherDataService.class.getName(), fetch.getComponent().getClassName());
        assertEquals("wsi.intent.action.framework.app.UPDATE_WEATHER_WIDGET", fetch.getAction());

        // Start of the next whole hour in epoch milliseconds, because the integer division drops
        // the elapsed part of the current hour: at 5 hours 20 minutes past the epoch, 5 + 1 gives
        // 6 * HOUR.
        final long nextHour = (System.currentTimeMillis() / HOUR + 1) * HOUR;
        final List<HourlyForecast> hours = new ArrayList<HourlyForecast>();
        hours.add(hour("11", nextHour - 2 * HOUR, 12));  // already past: skipped
        hours.add(hour("26", nextHour, 14));
        hours.add(hour("28", nextHour + HOUR, 15));
        hours.add(hour("30", nextHour + 2 * HOUR, 16));
        hours.add(hour("32", nextHour + 3 * HOUR, 17)); // fourth hour: no cell left
        // A TreeMap keeps its keys sorted, so day 0 comes first even though it is put after day 1;
        // the cells are expected in key order.
        final TreeMap<Integer, DailyForecast> days = new TreeMap<Integer, DailyForecast>();
        days.put(1, day(1, "30", nextHour + 24 * HOUR, 21, 11));
        days.put(0, day(0, "32", nextHour, 20, 10));
        // The current observation, with icon "34" and 22 °C, feeds the header; the alert list is
        // empty.
        final WeatherInfo weatherInfo = new WeatherInfo(System.currentTimeMillis(), observation("34", 22), hours, days,
                new ArrayList<WeatherAlert>());

        final Intent update = new Intent("wsi.intent.action.framework.app.UPDATE_WIDGET_WITH_DATA");
        update.putExtra("wsi.intent.action.framework.app.extra.WEATHER_INFO", weatherInfo);
        update.putExtra("wsi.intent.action.framework.app.extra.HOME_LOCATION", "Boston, MA");
        sendToWidgets(update);

        // Cell 0 must hold nextHour and cell 2 nextHour + 2 * HOUR, which shows that the past hour
        // was skipped rather than shown in cell 0.
        final View hourlyView = shadowOf(mWidgetManager).getViewFor(hourly);
        assertEquals("Boston, MA", text(hourlyView, R.id.weather_widget_location));
        assertEquals("22°", text(hourlyView, R.id.weather_widget_temp));
        assertEquals(R.drawable.wx_34, image(hourlyView, R.id.weather_widget_image));
        final SimpleDateFormat hourFormat = format(R.string.widget_time_hourly_pattern);
        assertEquals(hourFormat.format(new Date(nextHour)), text(hourlyView, R.id.weather_widget_date_0));
        assertEquals("14°", text(hourlyView, R.id.weather_widget_weather_details_0));
        assertEquals(R.drawable.wx_26, image(hourlyView, R.id.weather_widget_image_0));
        assertEquals(hourFormat.format(new Date(nextHour + 2 * HOUR)), text(hourlyView, R.id.weather_widget_date_2));
        assertEquals("16°", text(hourlyView, R.id.weather_widget_weather_details_2));

        final View dailyView = shadowOf(mWidgetManager).getViewFor(daily);
        assertEquals("22°", text(dailyView, R.id.weather_widget_temp));
        final SimpleDateFormat dayFormat = format(R.string.widget_time_daily_pattern);
        assertEquals(dayFormat.format(new Date(nextHour)), text(dailyView, R.id.weather_widget_date_0));
        // High over low in °C: day 0 was given 20 and 10.
        assertEquals("20°/10°", text(dailyView, R.id.weather_widget_weather_details_0));
        assertEquals("21°/11°", text(dailyView, R.id.weather_widget_weather_details_1));
        // two days only: the third cell stays empty
        assertEquals("", text(dailyView, R.id.weather_widget_date_2));
        assertEquals("", text(dailyView, R.id.weather_widget_weather_details_2));

        // the marked widget variant of an icon is preferred
        sendToWidgets(update.putExtra("wsi.intent.action.framework.app.extra.WEATHER_INFO",
                new WeatherInfo(System.currentTimeMillis(), observation("78", 22), hours, days, new ArrayList<WeatherAlert>())));
        // putExtra on the same intent replaced the weather info but kept the location, so only the
        // observation's icon code changed, to "78".
        assertEquals(R.drawable.wx_78_widget, image(shadowOf(mWidgetManager).getViewFor(hourly), R.id.weather_widget_image));
    }

    @Test
    public void noDataLeavesTheLocationAndClearsTheWeather() {
        // A data broadcast first fills the widget, so the no-data broadcast is seen clearing real
        // content.
        final int widget = addWidget("hourly");
        final List<HourlyForecast> hours = new ArrayList<HourlyForecast>();
        // One hour ahead, so the hour is not skipped as past and fills cell 0.
        hours.add(hour("26", System.currentTimeMillis() + HOUR, 14));
        final Intent update = new Intent("wsi.intent.action.framework.app.UPDATE_WIDGET_WITH_DATA");
        update.putExtra("wsi.intent.action.framework.app.extra.WEATHER_INFO", new WeatherInfo(System.currentTimeMillis(),
                observation("34", 22), hours, new TreeMap<Integer, DailyForecast>(), new ArrayList<WeatherAlert>()));
        update.putExtra("wsi.intent.action.framework.app.extra.HOME_LOCATION", "Boston, MA");
        sendToWidgets(update);

        final Intent noData = new Intent("wsi.intent.action.framework.app.UPDATE_WIDGET_NO_DATA");
        // The no-data intent carries the name under a different extra key; "Boston" differs from
        // "Boston, MA", so the assertion shows that the name was taken from this intent.
        noData.putExtra("wsi.intent.action.framework.app.extra.HOME_LOCATION_NAME", "Boston");
        sendToWidgets(noData);

        final View view = shadowOf(mWidgetManager).getViewFor(widget);
        assertEquals("Boston", text(view, R.id.weather_widget_location));
        assertEquals(mApp.getString(com.belronor.android.framework.app.R.string.no_temp_data), text(view, R.id.weather_widget_temp));
        // The temperature shows the framework's no-data string and the image becomes wx_86, while
        // the forecast cells are emptied.
        assertEquals(R.drawable.wx_86, image(view, R.id.weather_widget_image));
        assertEquals("", text(view, R.id.weather_widget_date_0));
        assertEquals("", text(view, R.id.weather_widget_weather_details_0));
    }

    @Test
    public void noLocationAndNoStationShowTheFailureLayout() {
        final int widget = addWidget("daily");

        // Each failure broadcast puts its own message in the failure info line; the second
        // overwrites the first on the same widget. The first message comes from the framework's
        // resources and the second from the app's.
        sendToWidgets(new Intent("wsi.intent.action.framework.app.UPDATE_WIDGET_FAILED_RETRIEVE_LOCATION"));
        assertEquals(mApp.getString(com.belronor.android.framework.app.R.string.location_retrieving_failed),
                text(shadowOf(mWidgetManager).getViewFor(widget), R.id.widget_failure_info_line));

        sendToWidgets(new Intent("wsi.intent.action.framework.app.STATION_NOT_CONFIGURED_WIDGET"));
        assertEquals(mApp.getString(R.string.station_not_configured_message),
                text(shadowOf(mWidgetManager).getViewFor(widget), R.id.widget_failure_info_line));
    }

    @Test
    public void tapsOpenTheAppFromTheWidgetAndTheWidgetsConfiguration() {
        final int widget = addWidget("hourly");
        // A broadcast is sent first so that the provider has built the widget's views before they
        // are tapped.
        final Intent noData = new Intent("wsi.intent.action.framework.app.UPDATE_WIDGET_NO_DATA");
        noData.putExtra("wsi.intent.action.framework.app.extra.HOME_LOCATION_NAME", "Boston");
        sendToWidgets(noData);
        final View view = shadowOf(mWidgetManager).getViewFor(widget);

        // A tap on the widget's root starts SplashScreen with the launch-from-widget flag set.
        view.performClick();
        final Intent launch = shadowOf(mApp).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
        assertTrue(launch.getBooleanExtra("application_launch_from_widget", false));

        // The configure button starts the configuration activity with this widget's ID and the
        // edit flag set, the same extras a reconfiguration needs.
        view.findViewById(R.id.weather_widget_configure).performClick();
        final Intent configure = shadowOf(mApp).getNextStartedActivity();
        assertEquals(BoatingAppWeatherWidgetConfigurationActivityImpl.class.getName(), configure.getComponent().getClassName());
        assertEquals(widget, configure.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(configure.getBooleanExtra("wsi.intent.action.framework.app.extra.EDIT", false));
    }

    private int addWidget(final String forecast) {
        final int widgetId = shadowOf(mWidgetManager).createWidget(WSIWeatherWidget2x2.class, R.layout.weather_widget_2x2_layout);
        // commit writes synchronously, so the preference is present before any broadcast reads it;
        // the tests store only "hourly" or "daily".
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putString(mApp.getString(R.string.weather_widget_forecast_pref_key_prefix) + widgetId, forecast).commit();
        return widgetId;
    }

    /** Sends what the weather data service sends to each known widget. */
    private void sendToWidgets(final Intent intent) {
        for (Class<?> widget : mApp.getKnownWidgets()) {
            // new Intent(intent) copies the broadcast, so setting a component for one widget class
            // leaves the shared intent untouched; a single idle after the loop delivers them all.
            mApp.sendBroadcast(new Intent(intent).setComponent(new ComponentName(mApp, widget)));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SimpleDateFormat format(final int patternResId) {
        final SimpleDateFormat format = new SimpleDateFormat(mApp.getString(patternResId));
        // Expected strings are rendered in GMT rather than the JVM's default zone.
        format.setTimeZone(GMT);
        return format;
    }

    private static String text(final View widget, final int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private static int image(final View widget, final int id) {
        // The shadow reports the resource ID the drawable was created from, which the tests
        // compare with R.drawable constants.
        return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static WeatherForecastObservation observation(final String iconCode, final int tempC) {
        // Fahrenheit is derived as C * 9 / 5 + 32 with integer division: 22 gives 198 / 5 = 39,
        // plus 32, so 71. The other arguments are fixed and never asserted.
        return new WeatherForecastObservation(iconCode, "70", new Date(), tempC * 9 / 5 + 32, tempC, tempC, tempC, 10, 50,
                5, 8, 4, 90, "E", 0, 0, 0, 1015f, 29.97f, "Sunny", "Clear", "", 10f, tempC, tempC, tempC, tempC, "", "", "", "D");
    }

    private static HourlyForecast hour(final String iconCode, final long time, final int tempC) {
        // The forecast time is passed in both Date positions; the temperature is converted as in
        // observation.
        return new HourlyForecast(iconCode, "70", new Date(), 0, tempC * 9 / 5 + 32, tempC, new Date(time), new Date(time),
                10, 5, 8, 4, 90, "E", tempC, tempC, tempC, tempC, 10, 16, 50, 10, "Clear");
    }

    private static DailyForecast day(final int dayNum, final String iconCode, final long time, final int hiC, final int loC) {
        // dayNum matches the TreeMap key it is stored under; the high and low are converted the
        // same way, so 20 gives 68 and 10 gives 50.
        return new DailyForecast(iconCode, "70", dayNum, hiC * 9 / 5 + 32, loC * 9 / 5 + 32, hiC, loC, new Date(time),
                new Date(time), 10, 5, 8, 4, 90, "E", "Sunny", "", "", "", "", 3, "Moderate", null, null, null, null, null);
    }
}
