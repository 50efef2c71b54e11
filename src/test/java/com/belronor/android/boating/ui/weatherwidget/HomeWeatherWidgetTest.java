/*
 * Runs the widget path end to end in the started app. startApp points the services URL at a
 * LocalServer, and configureHourly adds a widget and configures it through its configuration
 * activity. runUpdate fires the scheduler's alarm and hands the resulting intent to
 * BoatingWeatherDataService. The answer comes back on the weather provider's thread, so
 * awaitTemperature polls the widget's views while idling the main looper. The expected text is
 * read from the same server report with a regular expression.
 */
package com.belronor.android.boating.ui.weatherwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.boating.app.weather.BoatingWeatherDataService;
import com.belronor.android.framework.app.location.Location;
import com.belronor.android.framework.app.ui.dialogs.ListDialogFragment;
import com.belronor.android.framework.map.settings.services.WSIMapServicesSettings;
import com.belronor.android.framework.map.settings.measurementunits.TemperatureUnit;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.ServerConnectivityUtils;
import com.belronor.android.intellicast.R;
import com.belronor.android.testsupport.ShadowXml;
import com.belronor.stubs.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A widget added to the started app shows the local server's weather for the home place, and the
 * update schedule keeps it current.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoatingApp.class, shadows = ShadowXml.class)
public class HomeWeatherWidgetTest {

    /**
     * Action carried by the update alarms' intents; alarms are matched on it and on their request
     * code.
     */
    private static final String UPDATE = "wsi.intent.action.framework.app.UPDATE_WEATHER_WIDGET";
    /** request codes of the repeating update and of the exact first one */
    private static final int REPEATING = 0;
    private static final int FIRST = 1;

    private LocalServer mServer;
    private BoatingApp mApp;

    @Before
    public void startApp() throws Exception {
        mServer = new LocalServer(0);
        mServer.start();
        mApp = (BoatingApp) RuntimeEnvironment.getApplication();
        // Sets the private services URL by reflection, so the app's weather requests go to the
        // local server under the same path the test fetches.
        ReflectionHelpers.setField(mApp.getDataLayerAccessor().getSettingsManager().getSettings(
                WSIMapServicesSettings.class), "mServicesUrl", mServer.getBaseUrl() + "/services/200904-01/");
        // Lets the app's start work posted to the main looper finish before the test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop() {
        // Stops the weather provider the updates ran on, then the server.
        mApp.getDataLayerAccessor().getWeatherDataProvider().stop();
        mServer.stop();
    }

    @Test
    public void configuredWidgetShowsTheServersHomeWeatherAndTheScheduleRefreshesIt() throws Exception {
        final Location home = mApp.getDataLayerAccessor().getLocationManager().getHomeLocation();
        final AppWidgetManager widgetManager = AppWidgetManager.getInstance(mApp);
        final int widget = shadowOf(widgetManager).createWidget(WSIWeatherWidget2x2.class, R.layout.weather_widget_2x2_layout);
        configureHourly(widget);
        // Set up once; runUpdate calls its onStartCommand directly, because Robolectric only
        // records a started service and does not run it.
        final BoatingWeatherDataService service = Robolectric.setupService(BoatingWeatherDataService.class);

        // The exact first update must fill the widget with the home place's Fahrenheit temperature
        // and name.
        runUpdate(service, FIRST);
        final String report = report(home.getId());
        // E.g. a report whose observation has TempF="72" expects "72" followed by the degree sign.
        final String tempF = number(report, "TempF") + mApp.getString(R.string.degree_sign);
        awaitTemperature(widgetManager, widget, tempF);
        assertEquals(home.toString(), text(widgetManager, widget, R.id.weather_widget_location));

        // in Celsius from the next scheduled update on
        mApp.getDataLayerAccessor().getSettingsManager().getSettings(WSIMapMeasurementUnitsSettings.class)
                .setCurrentTemperatureUnits(TemperatureUnit.C);
        shadowOf(Looper.getMainLooper()).idle();
        // Changing the unit alone does not redraw the widget; it must still show Fahrenheit until
        // an update runs.
        assertEquals(tempF, text(widgetManager, widget, R.id.weather_widget_temp));
        // The repeating update must then show the Celsius value from the same report.
        runUpdate(service, REPEATING);
        awaitTemperature(widgetManager, widget, number(report(home.getId()), "TempC") + mApp.getString(R.string.degree_sign));
        assertEquals(home.toString(), text(widgetManager, widget, R.id.weather_widget_location));
    }

    /** Adds the widget as the home screen does: its configuration opens, the user checks hourly and confirms. */
    private void configureHourly(final int widgetId) {
        final Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        final BoatingAppWeatherWidgetConfigurationActivityImpl activity = Robolectric
                .buildActivity(BoatingAppWeatherWidgetConfigurationActivityImpl.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The last ListDialogFragment among the activity's fragments is taken as the choice list.
        ListDialogFragment choices = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ListDialogFragment) {
                choices = (ListDialogFragment) fragment;
            }
        }
        final ListView list = choices.getListView();
        // Checks item 0, then confirms with the dialog's positive footer button; idling runs what
        // the confirmation posts.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        choices.getView().findViewById(R.id.wsi_alert_dialog_fragment_footer_positive_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fires the scheduler's update alarm and runs the weather data service it starts. */
    private void runUpdate(final BoatingWeatherDataService service, final int requestCode) {
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm update = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Both action and request code must match, so FIRST and REPEATING pick different
            // alarms; when several match, the last one is kept.
            if (UPDATE.equals(shadowOf(alarm.operation).getSavedIntent().getAction())
                    && shadowOf(alarm.operation).getRequestCode() == requestCode) {
                update = alarm;
            }
        }
        assertNotNull(update);
        // Clearing first makes getNextStartedService return the intent this alarm started rather
        // than an older one.
        shadowOf(mApp).clearStartedServices();
        alarms.fireAlarm(update);
        final Intent started = shadowOf(mApp).getNextStartedService();
        assertEquals(BoatingWeatherDataService.class.getName(), started.getComponent().getClassName());
        // Passes the started intent with start ID requestCode + 1, so FIRST gives 2 and REPEATING
        // gives 1.
        service.onStartCommand(started, 0, requestCode + 1);
    }

    /** Waits for the service, answered on the provider's thread, to have the widget show the temperature. */
    private void awaitTemperature(final AppWidgetManager widgetManager, final int widget, final String expected)
            throws InterruptedException {
        // At most 600 rounds of 50 ms, about 30 seconds; each round idles the main looper so
        // results posted from the provider's thread reach the widget, and the final assert reports
        // the last text seen if it never matched.
        for (int wait = 0; wait < 600 && !expected.equals(text(widgetManager, widget, R.id.weather_widget_temp)); wait++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expected, text(widgetManager, widget, R.id.weather_widget_temp));
    }

    private static String text(final AppWidgetManager widgetManager, final int widget, final int id) {
        // Reads the view Robolectric built for the widget, so it reflects the last update applied
        // to it.
        return ((TextView) shadowOf(widgetManager).getViewFor(widget).findViewById(id)).getText().toString();
    }

    /** The server's report of the place. */
    private String report(final String locationId) throws Exception {
        // No filter query is added here, unlike the screen tests' report request.
        return ServerConnectivityUtils.loadResourceAsString(mServer.getBaseUrl()
                + "/services/200904-01/boating/Weather/Report/" + locationId, "UTF-8");
    }

    /** An attribute of the report's current observation. */
    private static int number(final String report, final String attribute) {
        // Captures the quoted value of the attribute in the first CurrentObservation start tag;
        // the \b keeps "TempF" from matching the end of a longer name such as "FeelsTempF". With
        // no match, group throws, and a non-integer value makes parseInt throw.
        final Matcher m = Pattern.compile("<CurrentObservation\\s[^>]*?\\b" + attribute + "=\"([^\"]*)\"").matcher(report);
        m.find();
        return Integer.parseInt(m.group(1));
    }
}
