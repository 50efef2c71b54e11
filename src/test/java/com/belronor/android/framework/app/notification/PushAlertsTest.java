/*
 * Starts the app with the local stub server from ServicesPort and watches two flows. The first is
 * push registration: the server's record of registrations is polled until one matches the home
 * location and this app's device id, both at startup and after home changes. The second is alerts:
 * a broadcast carrying alert ids makes the weather provider fetch the home report again, and the
 * alarm scheduled afterwards is run as the weather data service to post the alert notification.
 * Waits poll for up to 20 seconds, running the main looper between short sleeps, because the
 * network work happens on other threads.
 */
package com.belronor.android.framework.app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.boating.app.weather.BoatingWeatherDataService;
import com.belronor.android.framework.app.WSIAppDataLayerAccessor;
import com.belronor.android.framework.app.location.Location;
import com.belronor.android.framework.app.location.LocationManager;
import com.belronor.android.framework.app.weather.WeatherAlert;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.framework.app.weather.WeatherInfoUpdateListener;
import com.belronor.android.framework.map.settings.support.WSIMapSupportSettings;
import com.belronor.android.testsupport.ServicesPort;
import com.belronor.android.testsupport.ShadowXml;
import com.belronor.stubs.server.LocalServer;
import com.belronor.stubs.server.PushRegistration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The started app registers its home place with the push server (the local one the shipped
 * configuration names) and registers again when home changes; a push message sent to the app's
 * receiver makes the weather provider fetch the home report again with the pushed alerts, and the
 * status bar notification then shows the alert.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoatingApp.class, shadows = ShadowXml.class)
public class PushAlertsTest {

	/**
	 * The first group captures the value of each Alert Id attribute, up to the closing quote.
	 */
	private static final Pattern ALERT_ID = Pattern.compile("<Alert Id=\"([^\"]+)\"");

	private LocalServer mServer;
	private BoatingApp mApp;

	@Before
	public void startServerAndApp() throws Exception {
		mServer = ServicesPort.startLocalServer();
		mApp = (BoatingApp) RuntimeEnvironment.getApplication();
		// Running the main looper lets the app's startup work begin before each test uses it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stopServer() {
		mServer.stop();
	}

	@Test
	public void homePlaceIsRegisteredAtStartAndAgainWhenHomeChanges() throws Exception {
		final WSIAppDataLayerAccessor accessor = mApp.getDataLayerAccessor();
		final LocationManager locationManager = accessor.getLocationManager();
		final String home = locationManager.getHomeLocation().getId();

		// apps of earlier tests in this process may still be retrying theirs: this one's are told
		// by its device id
		final String device = accessor.getSettingsManager().getSettings(WSIMapSupportSettings.class).getDeviceID();

		final PushRegistration first = waitForRegistration(home, device);
		assertEquals("boating", first.siteCode);
		assertEquals("3", first.protocolId);
		assertEquals("2", first.typeId);
		assertTrue(first.address, first.address.startsWith("local-"));

		final Location marina = new Location("USFL0316", "Miami", "FL", "USA", "33101", 25.77, -80.19, false);
		locationManager.addLocation(marina);
		locationManager.setHomeLocation(marina);

		final PushRegistration second = waitForRegistration("USFL0316", device);
		// Registering again for the new home uses the same push address as the first registration.
		assertEquals(first.address, second.address);
	}

	@Test
	public void pushedAlertsAreLoadedAndTheAlertNotificationShows() throws Exception {
		final WSIAppDataLayerAccessor accessor = mApp.getDataLayerAccessor();
		final LocationManager locationManager = accessor.getLocationManager();
		final List<WeatherInfo> updates = new ArrayList<WeatherInfo>();
		accessor.getWeatherDataProvider().registerCurrentLocationWeatherInfoUpdateListener(new WeatherInfoUpdateListener() {
			@Override
			public void onPreWeatherInfoUpdate() {
			}

			@Override
			public void onWeatherInfoUpdated(WeatherInfo info) {
				// Updates may arrive on a thread other than the test thread, so adding here and
				// reading in waitForUpdate both lock the list.
				synchronized (updates) {
					updates.add(info);
				}
			}

			@Override
			public void onWeatherInfoUpdateFailed() {
			}
		});
		// The first update is the report loaded at startup; later waits count from it.
		waitForUpdate(updates, 1);
		// reports come without their alerts, as for an app without the alerts tab: the pushed ones
		// can only arrive by id
		accessor.getWeatherDataProvider().enableDownloadingOfWeatherAlertData(false);

		// home, and the place shown, is a harbour with a warning in force
		final Location home = new Location("charleston-sc", "Charleston", "SC", "USA", "29401", 32.78, -79.93, false);
		locationManager.addLocation(home);
		locationManager.setHomeLocation(home);
		locationManager.setStationaryLocationAsCurrent(home);
		// The second update comes from making Charleston home and current; with alert downloading
		// off, the report carries no alerts.
		assertTrue(waitForUpdate(updates, 2).getWeatherAlerts().isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		final AlarmManager alarmManager = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
		final ShadowAlarmManager alarms = shadowOf(alarmManager);
		// Cancelling every alarm scheduled so far means the search below can only find an alarm
		// scheduled after the push.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			alarmManager.cancel(alarm.operation);
		}

		// The report is fetched directly from the server to learn which alert ids it holds for
		// Charleston; the test needs at least one.
		final List<String> ids = alertIdsOfReport(home.getId());
		assertFalse(ids.isEmpty());
		// The ids travel as one comma-separated extra, built by join().
		final Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("ids", join(ids));
		// GCM delivers to the receivers that hold the app's C2D_MESSAGE permission
		mApp.sendBroadcast(push, "com.belronor.android.intellicast.permission.C2D_MESSAGE");
		shadowOf(Looper.getMainLooper()).idle();

		// the report is fetched again, and the pushed alerts are loaded into it
		final WeatherInfo pushed = waitForUpdate(updates, 3);
		final List<String> loaded = new ArrayList<String>();
		for (WeatherAlert alert : pushed.getWeatherAlerts()) {
			loaded.add(alert.getId());
		}
		assertTrue(loaded.toString(), loaded.containsAll(ids));
		assertFalse(pushed.getWeatherAlertsWithNotificationRequired().isEmpty());

		// the new data wakes the widget scheduler, whose update runs the weather data service
		Intent update = null;
		// If several scheduled alarms target the weather data service, the last one found is the
		// one started.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			final Intent scheduled = shadowOf(alarm.operation).getSavedIntent();
			if (BoatingWeatherDataService.class.getName().equals(scheduled.getComponent().getClassName())) {
				update = scheduled;
			}
		}
		assertNotNull(alarms.getScheduledAlarms().toString(), update);
		final NotificationManager notificationManager = (NotificationManager) mApp
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The service is created and given the alarm's saved intent as its start command, which is
		// the work that posts the notification.
		Robolectric.buildService(BoatingWeatherDataService.class, update).create().startCommand(0, 1);

		final Notification notification = waitForNotification(notificationManager,
				mApp.getStatusBarNotificationId());
		assertEquals("wsi.intent.action.framework.app.ACKNOWLEDGE_ALERT",
				shadowOf(notification.contentIntent).getSavedIntent().getAction());
		assertTrue(ids.contains(mApp.getLastActiveAlert().getId()));
	}

	/**
	 * Returns the first registration that matches both ids, and fails with the server's full list
	 * if none appears within 20 seconds.
	 */
	private PushRegistration waitForRegistration(String locationId, String deviceId) throws InterruptedException {
		final long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			for (PushRegistration registration : mServer.getPushRegistrations()) {
				if (locationId.equals(registration.locationId) && deviceId.equals(registration.deviceId)) {
					return registration;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no registration for " + locationId + " in " + mServer.getPushRegistrations());
	}

	/**
	 * count starts at 1, so count 3 returns the third update received, get(2); any later updates
	 * are ignored.
	 */
	private static WeatherInfo waitForUpdate(List<WeatherInfo> updates, int count) throws InterruptedException {
		final long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			synchronized (updates) {
				if (updates.size() >= count) {
					return updates.get(count - 1);
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("weather update " + count + " did not arrive");
	}

	private static Notification waitForNotification(NotificationManager manager, int id) throws InterruptedException {
		final long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			final Notification notification = shadowOf(manager).getNotification(id);
			if (notification != null) {
				return notification;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no notification " + id);
	}

	/** The ids of the alerts the server's report hands out for the place now. */
	private List<String> alertIdsOfReport(String locationId) throws Exception {
		final InputStream in = new URL(mServer.getBaseUrl() + "/services/200904-01/boating/Weather/Report/"
				+ locationId + "?filter=9").openStream();
		final String report;
		try {
			// The delimiter "\\A" matches only at the start of the input, so next() returns the
			// whole body as one token; an empty body would make next() throw.
			report = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
		final List<String> ids = new ArrayList<String>();
		final Matcher matcher = ALERT_ID.matcher(report);
		while (matcher.find()) {
			ids.add(matcher.group(1));
		}
		return ids;
	}

	private static String join(List<String> ids) {
		final StringBuilder joined = new StringBuilder();
		for (String id : ids) {
			// A comma comes before every id except the first, so ["a","b"] gives "a,b" and an
			// empty list gives an empty string.
			joined.append(joined.length() == 0 ? "" : ",").append(id);
		}
		return joined.toString();
	}
}
