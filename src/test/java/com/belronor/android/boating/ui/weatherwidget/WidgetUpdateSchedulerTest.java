package com.belronor.android.boating.ui.weatherwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.framework.app.weather.AlertType;
import com.belronor.android.framework.app.weather.WeatherAlert;
import com.belronor.android.testsupport.ShadowXml;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Date;

/**
 * The update scheduler: with a stationary home the widgets are updated every 30 minutes; with the
 * phone's position as home each update is single and a GPS renewal 30 minutes later reaches the
 * scheduler again; an acknowledged alert is kept and the updates start over from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoatingApp.class, shadows = ShadowXml.class)
public class WidgetUpdateSchedulerTest {

    private static final String UPDATE = "wsi.intent.action.framework.app.UPDATE_WEATHER_WIDGET";
    private static final String RENEW_GPS = "wsi.intent.action.framework.app.RENEW_GPS";

    private BoatingApp mApp;
    private ShadowAlarmManager mAlarms;

    @Before
    public void startApp() {
        mApp = (BoatingApp) RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        mAlarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void stationaryHomeIsUpdatedEveryThirtyMinutes() {
        final ShadowAlarmManager.ScheduledAlarm update = findAlarm(UPDATE);
        assertNotNull(update);
        assertEquals(1800000L, update.getIntervalMs());
        assertEquals(null, findAlarm(RENEW_GPS));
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
        shadowOf(phoneLocation).simulateLocation(fix);

        mApp.getDataLayerAccessor().getLocationManager().setHomeLocation(null);
        shadowOf(Looper.getMainLooper()).idle();

        final ShadowAlarmManager.ScheduledAlarm update = findAlarm(UPDATE);
        assertEquals(0L, update.getIntervalMs());
        final ShadowAlarmManager.ScheduledAlarm renew = findAlarm(RENEW_GPS);
        assertEquals(1800000L, renew.getTriggerAtMs() - update.getTriggerAtMs());

        // 30 minutes on, the renewal comes back to the scheduler, which sets the next update and renewal
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800000L));
        mAlarms.fireAlarm(renew);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(update.getTriggerAtMs() + 1800000L, findAlarm(UPDATE).getTriggerAtMs());
        assertEquals(renew.getTriggerAtMs() + 1800000L, findAlarm(RENEW_GPS).getTriggerAtMs());
    }

    @Test
    public void acknowledgedAlertIsKeptAndTheUpdatesStartOver() {
        final WeatherAlert alert = new WeatherAlert(AlertType.WARNING, "Gale Warning", new Date(), new Date(), "Gale Warning",
                "Winds 35 kt", "Boston Harbor", "Suffolk", "MA", "alert-1", new Date());
        mApp.setLastActiveAlert(alert);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600000L));
        final long acknowledged = SystemClock.elapsedRealtime();

        mApp.sendAlertAcknowledgementIntent();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(alert, mApp.getAcknowledgedAlert());
        final ShadowAlarmManager.ScheduledAlarm update = findAlarm(UPDATE);
        assertEquals(acknowledged, update.getTriggerAtMs() - update.getIntervalMs());
    }

    private ShadowAlarmManager.ScheduledAlarm findAlarm(final String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : mAlarms.getScheduledAlarms()) {
            final Intent operation = shadowOf(alarm.operation).getSavedIntent();
            if (action.equals(operation.getAction())) {
                return alarm;
            }
        }
        return null;
    }
}
