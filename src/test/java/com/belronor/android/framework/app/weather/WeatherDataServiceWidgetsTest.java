/*
 * These tests check what the home-screen weather widgets show. Fake widgets are created through
 * the AppWidgetManager shadow. The weather data service is started with Robolectric and fed
 * intents or weather updates directly. After each step the main looper is idled, so the widget
 * updates that were posted have run before each widget view is read. The tests compare the widgets
 * with the no-data state, with a given observation and with the station-not-configured message.
 */
package com.belronor.android.framework.app.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.boating.app.weather.BoatingWeatherDataService;
import com.belronor.android.boating.ui.weatherwidget.WSIWeatherWidget2x1;
import com.belronor.android.boating.ui.weatherwidget.WSIWeatherWidget2x2;
import com.belronor.android.boating.utils.BoatingAppStationConfigurationBroadcastReceiverImpl;
import com.belronor.android.framework.app.R;
import com.belronor.android.framework.app.location.Location;
import com.belronor.android.testsupport.ShadowXml;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

/**
 * What the weather data service finds for the home location reaches the widgets on the home
 * screen: no data while it cannot fetch, the weather once it is fetched, and the station message
 * when no station is configured.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoatingApp.class, shadows = ShadowXml.class)
public class WeatherDataServiceWidgetsTest {

    private BoatingApp mApp;
    private AppWidgetManager mWidgetManager;
    private BoatingWeatherDataService mService;

    @Before
    public void startApp() {
        mApp = (BoatingApp) RuntimeEnvironment.getApplication();
        // Idling runs the work that the app queued on the main looper at startup. The service set
        // up next then finds the app's data layer ready.
        shadowOf(Looper.getMainLooper()).idle();
        mWidgetManager = AppWidgetManager.getInstance(mApp);
        mService = Robolectric.setupService(BoatingWeatherDataService.class);
    }

    @Test
    public void homeWeatherReachesTheWidgets() {
        // Both widget sizes are created, so each check covers the 2x1 and the 2x2 layout.
        final int small = shadowOf(mWidgetManager).createWidget(WSIWeatherWidget2x1.class,
                com.belronor.android.intellicast.R.layout.weather_widget_2x1_layout);
        final int large = shadowOf(mWidgetManager).createWidget(WSIWeatherWidget2x2.class,
                com.belronor.android.intellicast.R.layout.weather_widget_2x2_layout);
        final Location home = mApp.getDataLayerAccessor().getLocationManager().getHomeLocation();

        // no network and nothing fetched before: no data
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Robolectric does not run started IntentServices by itself, so the update intent is
        // handed to onHandleIntent directly.
        mService.onHandleIntent(new Intent("wsi.intent.action.framework.app.UPDATE_WEATHER_WIDGET"));
        shadowOf(Looper.getMainLooper()).idle();
        for (int widget : new int[] {small, large}) {
            final View view = shadowOf(mWidgetManager).getViewFor(widget);
            // With no data, the location shows its short description, not the longer toString()
            // that appears once weather arrives.
            assertEquals(home.getShortDescription(), text(view, R.id.weather_widget_location));
            assertEquals(mApp.getString(R.string.no_temp_data), text(view, R.id.weather_widget_temp));
        }

        // the weather arrives
        final WeatherForecastObservation observation = new WeatherForecastObservation("32", "70", new Date(), 75, 24, 75, 24,
                60, 16, 5, 8, 4, 90, "E", 0, 0, 0, 1015f, 29.97f, "Sunny", "Clear", "", 10f, 75, 24, 75, 24, "", "", "", "D");
        // The update is passed straight into the service's listener method, so no fetch is needed.
        // The observation's 75 is expected to appear as "75°" in both widgets.
        mService.onWeatherInfoUpdated(new WeatherInfo(System.currentTimeMillis(), observation, new ArrayList<HourlyForecast>(),
                new TreeMap<Integer, DailyForecast>(), new ArrayList<WeatherAlert>()));
        shadowOf(Looper.getMainLooper()).idle();
        for (int widget : new int[] {small, large}) {
            final View view = shadowOf(mWidgetManager).getViewFor(widget);
            assertEquals(home.toString(), text(view, R.id.weather_widget_location));
            assertEquals("75°", text(view, R.id.weather_widget_temp));
        }
    }

    @Test
    public void stationNotConfiguredReachesTheWidgets() {
        final int widget = shadowOf(mWidgetManager).createWidget(WSIWeatherWidget2x2.class,
                com.belronor.android.intellicast.R.layout.weather_widget_2x2_layout);
        // Services started during app startup are cleared, so the next started service read below
        // can only come from the broadcast.
        shadowOf(mApp).clearStartedServices();

        // The broadcast is sent explicitly to the receiver class, so it reaches that receiver
        // whatever the manifest's intent filters are.
        mApp.sendBroadcast(new Intent("wsi.intent.action.framework.app.STATION_NOT_CONFIGURED")
                .setComponent(new ComponentName(mApp, BoatingAppStationConfigurationBroadcastReceiverImpl.class)));
        shadowOf(Looper.getMainLooper()).idle();

        // the scheduler drops the updates and has the service say so once
        assertTrue(shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        // The service intent that the receiver started is taken out of the shadow and run by hand
        // below, because Robolectric only records it.
        final Intent stationNotConfigured = shadowOf(mApp).getNextStartedService();
        assertEquals(BoatingWeatherDataService.class.getName(), stationNotConfigured.getComponent().getClassName());

        mService.onHandleIntent(stationNotConfigured);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mApp.getString(R.string.station_not_configured_message),
                text(shadowOf(mWidgetManager).getViewFor(widget), R.id.widget_failure_info_line));
    }

    /**
     * The widget views are plain Views, so the lookup is cast to TextView. A missing id would fail
     * with a NullPointerException.
     */
    private static String text(final View widget, final int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }
}
