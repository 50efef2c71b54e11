/*
 * Runs the boating app under Robolectric against a local stub server and checks widget scheduling
 * by reading the alarms the app gives the shadow alarm manager. Setup waits for the first weather
 * fetch to end and drains the main looper, so each test starts from the alarms that fetch left.
 * Each test then changes app state (home location, an alert acknowledgement, connectivity) and
 * idles the main looper so the app reacts before alarms are read. findAlarm picks an alarm by its
 * pending intent's action and request code, and setNetwork replays the system's connectivity
 * broadcast.
 */
package com.belronor.android.boating.ui.weatherwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.boating.app.weather.BoatingWeatherDataService;
import com.belronor.android.boating.utils.BoatingAppConnectivityChangeBroadcastReceiverImpl;
import com.belronor.android.framework.app.weather.AlertType;
import com.belronor.android.framework.app.weather.WeatherAlert;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.framework.app.weather.WeatherInfoUpdateListener;
import com.belronor.android.testsupport.ServicesPort;
import com.belronor.android.testsupport.ShadowXml;
import com.belronor.stubs.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The update scheduler: with a stationary home the widgets are updated at once and then every 30
 * minutes; with the phone's position as home each update is single and a GPS renewal 30 minutes
 * later reaches the scheduler again; an acknowledged alert is kept and the updates start over; a
 * lost network stops the updates and its return fetches again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoatingApp.class, shadows = ShadowXml.class)
public class WidgetUpdateSchedulerTest {

    /**
     * findAlarm compares actions with equals, so these must match the app's action strings
     * character for character.
     */
    private static final String UPDATE = "wsi.intent.action.framework.app.UPDATE_WEATHER_WIDGET";
    private static final String RENEW_GPS = "wsi.intent.action.framework.app.RENEW_GPS";
    /** request codes of the repeating (or single) update and of the exact first one */
    private static final int REPEATING = 0;
    /**
     * Both update alarms share the UPDATE action, so findAlarm tells them apart only by these
     * request codes.
     */
    private static final int FIRST = 1;
    /**
     * Thirty minutes in milliseconds: 30 × 60 × 1000 = 1,800,000. It is compared with both trigger
     * gaps and repeat intervals.
     */
    private static final long HALF_HOUR = 1800000L;

    /**
     * Started anew for each test and stopped after it.
     */
    private LocalServer mServer;
    private BoatingApp mApp;
    /**
     * Shadow of the app's alarm manager, taken only once setup has drained the fetch's
     * rescheduling.
     */
    private ShadowAlarmManager mAlarms;

    /**
     * The start fetches the home's weather on the provider's thread, and its end (data or failure)
     * reschedules the updates: it is waited for, so it can't come between a test's steps.
     */
    @Before
    public void startApp() throws Exception {
        // The server is up before the main looper first idles, so the fetch queued by the app's
        // start reaches it.
        mServer = ServicesPort.startLocalServer();
        mApp = (BoatingApp) RuntimeEnvironment.getApplication();
        // A count of one lets either callback end the wait, whichever way the fetch ends.
        final CountDownLatch fetched = new CountDownLatch(1);
        // Registered before the looper idles, so the fetch cannot end before anyone listens.
        mApp.getDataLayerAccessor().getWeatherDataProvider().registerCurrentLocationWeatherInfoUpdateListener(
                new WeatherInfoUpdateListener() {
                    @Override
                    public void onWeatherInfoUpdated(final WeatherInfo weatherInfo) {
                        fetched.countDown();
                    }

                    @Override
                    public void onPreWeatherInfoUpdate() {
                    }

                    @Override
                    public void onWeatherInfoUpdateFailed() {
                        fetched.countDown();
                    }
                });
        // Runs the start-up work queued on the main thread, which begins the fetch.
        shadowOf(Looper.getMainLooper()).idle();
        // The fetch ends on the provider's thread, so the test blocks here for up to 30 s and
        // fails if neither callback arrives.
        assertTrue(fetched.await(30, TimeUnit.SECONDS));
        // Runs the rescheduling posted when the fetch ended, so tests see its alarms rather than
        // the earlier ones.
        shadowOf(Looper.getMainLooper()).idle();
        mAlarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void stopServer() {
        // Each test's setup starts its own server, so each one is stopped here.
        mServer.stop();
    }

    @Test
    public void stationaryHomeIsUpdatedAtOnceAndEveryThirtyMinutes() {
        final ShadowAlarmManager.ScheduledAlarm first = findAlarm(UPDATE, FIRST);
        final ShadowAlarmManager.ScheduledAlarm repeating = findAlarm(UPDATE, REPEATING);
        assertEquals(first.getTriggerAtMs() + HALF_HOUR, repeating.getTriggerAtMs());
        assertEquals(HALF_HOUR, repeating.getIntervalMs());
        // Request code 0 is the only one findAlarm checks for the renewal.
        assertNull(findAlarm(RENEW_GPS, 0));

        // Firing delivers the alarm's pending intent; the shadow application records the service
        // it starts.
        mAlarms.fireAlarm(first);
        final Intent service = shadowOf(mApp).getNextStartedService();
        assertEquals(BoatingWeatherDataService.class.getName(), service.getComponent().getClassName());
        assertEquals(UPDATE, service.getAction());
    }

    @Test
    public void phoneAsHomeRenewsItsPositionThroughTheScheduler() {
        // the phone knows where it is
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final LocationManager phoneLocation = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(phoneLocation).setLocationEnabled(true);
        shadowOf(phoneLocation).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        final Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(42.36);
        fix.setLongitude(-71.05);
        fix.setTime(System.currentTimeMillis());
        // The GPS provider now has a fresh fix the app can use as home.
        shadowOf(phoneLocation).simulateLocation(fix);

        // Idling lets the app react to the new home before the alarms are read.
        mApp.getDataLayerAccessor().getLocationManager().setHomeLocation(null);
        shadowOf(Looper.getMainLooper()).idle();

        final ShadowAlarmManager.ScheduledAlarm update = findAlarm(UPDATE, REPEATING);
        // An interval of 0 marks a one-shot alarm, not a repeating one.
        assertEquals(0L, update.getIntervalMs());
        final ShadowAlarmManager.ScheduledAlarm renew = findAlarm(RENEW_GPS, 0);
        assertEquals(HALF_HOUR, renew.getTriggerAtMs() - update.getTriggerAtMs());

        // 30 minutes on, the renewal comes back to the scheduler, which sets the next update and renewal
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HALF_HOUR));
        mAlarms.fireAlarm(renew);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(update.getTriggerAtMs() + HALF_HOUR, findAlarm(UPDATE, REPEATING).getTriggerAtMs());
        assertEquals(renew.getTriggerAtMs() + HALF_HOUR, findAlarm(RENEW_GPS, 0).getTriggerAtMs());
    }

    @Test
    public void acknowledgedAlertIsKeptAndTheUpdatesStartOver() {
        final WeatherAlert alert = new WeatherAlert(AlertType.WARNING, "Gale Warning", new Date(), new Date(), "Gale Warning",
                "Winds 35 kt", "Boston Harbor", "Suffolk", "MA", "alert-1", new Date());
        mApp.setLastActiveAlert(alert);
        // Ten minutes pass first, so a rescheduled first update differs from the one setup left
        // and the assertions can only pass if the app scheduled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600000L));
        // Robolectric's clock moves only when the looper is idled, so this reading equals the time
        // the acknowledgement is handled.
        final long acknowledged = SystemClock.elapsedRealtime();

        mApp.sendAlertAcknowledgementIntent();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(alert, mApp.getAcknowledgedAlert());
        assertEquals(acknowledged, findAlarm(UPDATE, FIRST).getTriggerAtMs());
        assertEquals(acknowledged + HALF_HOUR, findAlarm(UPDATE, REPEATING).getTriggerAtMs());
    }

    @Test
    public void lostNetworkStopsTheUpdatesAndItsReturnFetchesAgain() {
        setNetwork(false);
        // Both update alarms must be gone, not merely left unfired.
        assertNull(findAlarm(UPDATE, FIRST));
        assertNull(findAlarm(UPDATE, REPEATING));

        // the last update is older than 30 minutes: the data are fetched at once
        setNetwork(true);
        // The preference holds no recent update time yet, so the first update is due at the
        // current clock reading.
        final long now = SystemClock.elapsedRealtime();
        assertEquals(now, findAlarm(UPDATE, FIRST).getTriggerAtMs());
        assertEquals(now + HALF_HOUR, findAlarm(UPDATE, REPEATING).getTriggerAtMs());

        // an update 10 minutes ago: the schedule goes on 30 minutes after it
        setNetwork(false);
        // Last success 10 minutes ago on the wall clock: the next is due 30 − 10 = 20 minutes on,
        // 1,200,000 ms.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putLong("last_successful_update_time", System.currentTimeMillis() - 600000L).commit();
        setNetwork(true);
        final long due = SystemClock.elapsedRealtime() + 1200000L;
        // The 1000 ms tolerance covers the gap between writing the wall-clock time above and the
        // app reading its clock.
        assertEquals(due, findAlarm(UPDATE, FIRST).getTriggerAtMs(), 1000);
        assertEquals(due + HALF_HOUR, findAlarm(UPDATE, REPEATING).getTriggerAtMs(), 1000);
    }

    /** The system tells the app's connectivity receiver that the network went or came back. */
    private void setNetwork(final boolean connected) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A Wi-Fi network marked available, whose state follows the flag.
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // The explicit component sends the broadcast to the app's connectivity receiver only.
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .setComponent(new ComponentName(mApp, BoatingAppConnectivityChangeBroadcastReceiverImpl.class)));
        // Runs the receiver's rescheduling before the caller inspects alarms.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowAlarmManager.ScheduledAlarm findAlarm(final String action, final int requestCode) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : mAlarms.getScheduledAlarms()) {
            // The intent wrapped in the pending intent, whose action and request code identify the
            // alarm.
            final Intent operation = shadowOf(alarm.operation).getSavedIntent();
            if (action.equals(operation.getAction()) && shadowOf(alarm.operation).getRequestCode() == requestCode) {
                // A matching alarm must target an explicit component.
                assertNotNull(operation.getComponent());
                return alarm;
            }
        }
        // Null when nothing matches, which tests use to assert an alarm was cancelled or never
        // set.
        return null;
    }
}
