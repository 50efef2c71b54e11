/*
 * Each test starts a LocalServer on port 0. startApp rewrites the services URL with reflection
 * before it idles the main looper, so the app's startup fetch goes to this server. Expectations
 * are not hard-coded: report() downloads the same XML the app parses, and values() pulls
 * attributes out of it with a regular expression. Recorder is the listener that the provider calls
 * on its own thread. It stores each update and failure under its monitor and wakes the test
 * thread, which waits with a timeout. update() runs the service's first scheduled update and polls
 * for the notification it posts. stop() ends the provider before the server, so no fetch is
 * started against a server that is gone.
 */
package com.belronor.android.framework.app.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.boating.app.weather.BoatingWeatherDataService;
import com.belronor.android.framework.app.R;
import com.belronor.android.framework.app.location.Location;
import com.belronor.android.framework.app.settings.notification.WSIAppNotificationSettings;
import com.belronor.android.framework.app.settings.notification.WeatherAlertNotificationMode;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.map.settings.measurementunits.TemperatureUnit;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.map.settings.services.WSIMapServicesSettings;
import com.belronor.android.framework.utils.Constants;
import com.belronor.android.framework.utils.ServerConnectivityUtils;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The weather provider the app starts fetches the report of the current location from the local
 * server, hands it to its listeners (alerts only while alert data is displayed) and reports a
 * fetch that fails; the weather data service, started for the first update the app schedules, has
 * it fetch the home location's report and posts the temperature in the status bar.
 * <p>
 * The server takes a free port, and the started app's services address (the shipped
 * configuration's port 8089) is turned to it before the app's first fetch, so tests running side
 * by side do not clash.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BoatingApp.class, shadows = ShadowXml.class)
public class WeatherForecastDataProviderTest {

	private LocalServer mServer;
	private BoatingApp mApp;
	private WeatherForecastDataProvider mProvider;

	@Before
	public void startApp() throws Exception {
		mServer = new LocalServer(0);
		mServer.start();
		mApp = (BoatingApp) RuntimeEnvironment.getApplication();
		// before the location manager, on the main looper, names the current location
		ReflectionHelpers.setField(mApp.getDataLayerAccessor().getSettingsManager().getSettings(
				WSIMapServicesSettings.class), "mServicesUrl", mServer.getBaseUrl() + "/services/200904-01/");
		// This idle runs the startup work, including the first fetch request that uses the
		// rewritten URL, before the provider is taken from the data layer.
		shadowOf(Looper.getMainLooper()).idle();
		mProvider = mApp.getDataLayerAccessor().getWeatherDataProvider();
	}

	@After
	public void stop() {
		mProvider.stop();
		mServer.stop();
	}

	@Test
	public void startedAppFetchesTheCurrentLocationsReportForItsListeners() throws Exception {
		final Location current = mApp.getDataLayerAccessor().getLocationManager().getCurrentLocation();
		final Recorder listener = new Recorder();
		mProvider.registerCurrentLocationWeatherInfoUpdateListener(listener);

		// The listener may also hear updates that do not come from this server.
		// awaitUpdateFromServer skips those by their URL.
		final WeatherInfo info = listener.awaitUpdateFromServer();
		final String report = report(current.getId());
		assertEquals(number(report, "CurrentObservation", "TempF"), info.getCurrentForecastObs().getTempF());
		assertEquals(number(report, "City", "TimeZone"), info.getTimeZoneOffset());
		assertEquals(number(report, "HistoricAverage", "RecordHiF"), (int) info.getHistoryInfo().getRecordHighF());
		assertEquals(values(report, "Hour", "TempF").size(), info.getHourlyForecasts().size());
		// The first Hour element's TempF must match the first hourly forecast, compared as text.
		assertEquals(values(report, "Hour", "TempF").get(0), String.valueOf(info.getHourlyForecasts().get(0).getTempF()));
		assertEquals(values(report, "Day", "HiTempF").size(), info.getDailyForecasts().size());
		// get(10) on the daily forecasts must match the tenth Day element of the report, which is
		// list index 9.
		assertEquals(values(report, "Day", "HiTempF").get(9), String.valueOf(info.getDailyForecasts().get(10).getHiTempF()));
		assertEquals(values(report, "Buoy", "Id"), buoyIds(info));
		// the shipped tabs hold the alerts tab, so the alerts are asked for too
		assertTrue(mApp.getDataLayerAccessor().getSettingsManager().getSettings(WSIAppUiSettings.class)
				.isDisplayAlertData());
		// The alerts are compared as sets of ids, so their order does not matter, but duplicates
		// would collapse.
		assertEquals(new HashSet<String>(values(report, "Alert", "Id")), alertIds(info));
		assertFalse(info.getWeatherAlerts().isEmpty());

		// the screens that ask later get the same report without a new fetch
		assertSame(info, mProvider.getWeatherInfoForCurrentLocation());
	}

	@Test
	public void alertsAreAskedForOnlyWhileAlertDataIsDisplayed() throws Exception {
		final Location boston = new Location("boston-ma");

		// With alert download off, the request's filter ends at 10. With it on, 9 is appended, as
		// the second URL check shows.
		mProvider.enableDownloadingOfWeatherAlertData(false);
		Recorder listener = new Recorder();
		mProvider.updateWeatherForecastData(boston, listener);
		WeatherInfo info = listener.awaitUpdateFromServer();
		assertTrue(info.getUrl(), info.getUrl().endsWith("/Weather/Report/boston-ma?filter=1,2,3,4,10"));
		assertTrue(info.getWeatherAlerts().isEmpty());
		// This relies on the boston-ma report from the local server listing exactly two buoys.
		assertEquals(2, info.getBuoyConditions().size());

		mProvider.enableDownloadingOfWeatherAlertData(true);
		// Without invalidating, the second request for the same place could be served from the
		// cached report. It would then keep the URL of the first request, and the filter check
		// would fail.
		mProvider.invalidateWeatherData();
		listener = new Recorder();
		mProvider.updateWeatherForecastData(boston, listener);
		info = listener.awaitUpdateFromServer();
		assertTrue(info.getUrl(), info.getUrl().endsWith("/Weather/Report/boston-ma?filter=1,2,3,4,10,9"));
		assertEquals(new HashSet<String>(values(report("boston-ma"), "Alert", "Id")), alertIds(info));
	}

	@Test
	public void aFetchFromAServerThatIsDownIsReportedAsAFailure() throws Exception {
		final Recorder listener = new Recorder();
		mProvider.registerCurrentLocationWeatherInfoUpdateListener(listener);
		// The first fetch must complete before the server stops; otherwise the startup fetch
		// itself could be the one that fails.
		listener.awaitUpdateFromServer();

		mServer.stop();
		// The listener is cleared so that awaitFailure counts only the failure of the forced
		// fetch. It asserts exactly one.
		listener.clear();
		mProvider.invalidateWeatherData();
		mProvider.forceUpdateForCurrentLocation();
		listener.awaitFailure();
		// a screen that asks now gets nothing and has a fetch queued
		assertNull(mProvider.getWeatherInfoForCurrentLocation());
	}

	@Test
	public void aListenerRegisteredWhileAnUpdateIsDeliveredGetsThatUpdate() throws Exception {
		final Recorder first = new Recorder();
		mProvider.registerCurrentLocationWeatherInfoUpdateListener(first);
		final WeatherInfo old = first.awaitUpdateFromServer();

		// while the last state is replayed to the new listener, the provider's thread delivers a new update
		final boolean[] replaying = { true };
		// Registering replays the last report to the new listener. That replay is the first
		// callback here, and the flag makes only that call start a new fetch. Inside the callback
		// the test waits until `first` has the fresh report, so the fresh delivery happens while
		// the replay is still in progress.
		final Recorder second = new Recorder() {
			@Override
			public void onWeatherInfoUpdated(WeatherInfo info) {
				super.onWeatherInfoUpdated(info);
				if (replaying[0]) {
					replaying[0] = false;
					first.clear();
					mProvider.invalidateWeatherData();
					mProvider.forceUpdateForCurrentLocation();
					try {
						first.awaitUpdateFromServer();
					} catch (InterruptedException e) {
						// The listener method cannot throw InterruptedException, so it is wrapped
						// to fail the test.
						throw new AssertionError(e);
					}
				}
			}
		};
		mProvider.registerCurrentLocationWeatherInfoUpdateListener(second);

		// `first` was cleared inside the callback, so this returns the fresh report that arrived
		// during the replay.
		final WeatherInfo fresh = first.awaitUpdateFromServer();
		final List<WeatherInfo> heard = second.awaitUpdates(2);
		assertEquals(2, heard.size());
		// `second` must hear the old report and then the fresh one, in that order and each once. A
		// delivery lost or repeated during the replay fails the size or identity checks.
		assertSame(old, heard.get(0));
		assertSame(fresh, heard.get(1));
	}

	@Test
	public void serviceShowsTheHomeTemperatureInTheStatusBar() throws Exception {
		final Location home = mApp.getDataLayerAccessor().getLocationManager().getHomeLocation();
		final BoatingWeatherDataService service = Robolectric.setupService(BoatingWeatherDataService.class);

		// The notification is read after update() has run the service's first scheduled update,
		// which is the fetch for the home location.
		final Notification notification = update(service);
		final String report = report(home.getId());
		final int tempF = number(report, "CurrentObservation", "TempF");
		// The status bar icon is the drawable for that number of degrees. degreeIcon builds its
		// name the same way the expectation is built here.
		assertEquals(degreeIcon(tempF), notification.icon);
		// Inflating the RemoteViews into a throwaway FrameLayout gives real TextViews to read.
		final View content = notification.contentView.apply(mApp, new FrameLayout(mApp));
		assertEquals(tempF + mApp.getString(R.string.degree_f_sign), text(content, R.id.sb_current_temp));
		assertEquals(home.toString(), text(content, R.id.sb_location));
		assertEquals(value(report, "CurrentObservation", "Weather"), text(content, R.id.sb_current_conditions_desc));
		// the place's alerts are none that call for a notification
		assertEquals(View.INVISIBLE, content.findViewById(R.id.sb_weather_alert_holder).getVisibility());

		// in the units set
		mApp.getDataLayerAccessor().getSettingsManager().getSettings(WSIMapMeasurementUnitsSettings.class)
				.setCurrentTemperatureUnits(TemperatureUnit.C);
		// update() again cancels the old notification and runs the scheduled update, so this
		// notification reflects the Celsius setting.
		final Notification celsius = update(service);
		final int tempC = number(report, "CurrentObservation", "TempC");
		assertEquals(degreeIcon(tempC), celsius.icon);
		assertEquals(tempC + mApp.getString(R.string.degree_c_sign), text(celsius.contentView.apply(mApp,
				new FrameLayout(mApp)), R.id.sb_current_temp));
	}

	@Test
	public void serviceShowsNoDataWhenTheFetchFails() throws Exception {
		final Location home = mApp.getDataLayerAccessor().getLocationManager().getHomeLocation();
		final BoatingWeatherDataService service = Robolectric.setupService(BoatingWeatherDataService.class);
		final Recorder started = new Recorder();
		mProvider.registerCurrentLocationWeatherInfoUpdateListener(started);
		// Waiting for the startup fetch first means the failure below can only come from the
		// service's own fetch, not from an earlier one still in flight.
		started.awaitUpdateFromServer();
		mServer.stop();
		// Without invalidating, the service could show the cached report instead of failing.
		mProvider.invalidateWeatherData();

		final Notification notification = update(service);
		assertEquals(Constants.NO_DATA_ICON_ID, notification.icon);
		final View content = notification.contentView.apply(mApp, new FrameLayout(mApp));
		assertEquals(mApp.getString(R.string.no_temp_data), text(content, R.id.sb_current_temp));
		assertEquals(home.getShortDescription(), text(content, R.id.sb_location));
		// With no data the alert row is GONE, while with data but no notifiable alert it is
		// INVISIBLE, as the earlier test shows.
		assertEquals(View.GONE, content.findViewById(R.id.sb_weather_alert_holder).getVisibility());
	}

	@Test
	public void anAlertCallingForANotificationTakesTheIconUnlessOnlyCriticalOnesAreShown() {
		final BoatingWeatherDataService service = Robolectric.setupService(BoatingWeatherDataService.class);
		// without a network the service has no weather to fetch, and learns the home location
		shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// This also lets the service learn the home location, which the notifications below are
		// built for.
		service.onHandleIntent(new Intent("wsi.intent.action.framework.app.UPDATE_WEATHER_WIDGET"));
		final long now = System.currentTimeMillis();
		// The alert covers the hour before and the hour after now, so it is current when the
		// service looks at it.
		final WeatherAlert watch = new WeatherAlert(AlertType.WATCH, "Tropical Storm Watch", new Date(now - 3600000L),
				new Date(now + 3600000L), "Tropical Storm Watch", "Tropical storm conditions are possible.", "Keys",
				"Monroe", "FL", "ts-watch-1", new Date(now));
		final WeatherInfo stormy = new WeatherInfo(now, new WeatherForecastObservation("32", "70", new Date(), 75, 24,
				75, 24, 60, 16, 5, 8, 4, 90, "E", 0, 0, 0, 1015f, 29.97f, "Windy", "Cloudy", "", 10f, 75, 24, 75, 24, "", "",
				"", "D"), new ArrayList<HourlyForecast>(), new TreeMap<Integer, DailyForecast>(),
				Collections.singletonList(watch));
		final NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);

		service.onWeatherInfoUpdated(stormy);
		// onWeatherInfoUpdated posts synchronously here, so no polling is needed, unlike in
		// update().
		Notification notification = shadowOf(manager).getNotification(mApp.getStatusBarNotificationId());
		assertEquals(mApp.getResources().getIdentifier("ic_stat_notify_alert_watch", "drawable", mApp.getPackageName()),
				notification.icon);
		// A tap on an alert notification sends the acknowledge action, not a launch intent.
		assertEquals("wsi.intent.action.framework.app.ACKNOWLEDGE_ALERT",
				shadowOf(notification.contentIntent).getSavedIntent().getAction());
		View content = notification.contentView.apply(mApp, new FrameLayout(mApp));
		assertEquals(View.VISIBLE, content.findViewById(R.id.sb_weather_alert_holder).getVisibility());
		assertEquals("Tropical Storm Watch", text(content, R.id.sb_current_alerts_desc));

		// a watch is no critical alert: the temperature keeps the icon, the alert stays in the text
		mApp.getDataLayerAccessor().getSettingsManager().getSettings(WSIAppNotificationSettings.class)
				.setWeatherAlertNotificationMode(WeatherAlertNotificationMode.CRITICAL);
		// The same report is passed again after the mode changes, so only the notification mode
		// differs between the two notifications.
		service.onWeatherInfoUpdated(stormy);
		notification = shadowOf(manager).getNotification(mApp.getStatusBarNotificationId());
		assertEquals(degreeIcon(75), notification.icon);
		content = notification.contentView.apply(mApp, new FrameLayout(mApp));
		assertEquals("Tropical Storm Watch", text(content, R.id.sb_current_alerts_desc));
	}

	@Test
	public void serviceSaysInTheStatusBarThatNoStationIsConfigured() {
		final BoatingWeatherDataService service = Robolectric.setupService(BoatingWeatherDataService.class);
		// A single intent is enough: this action needs no fetch, so the notification is read right
		// away.
		service.onHandleIntent(new Intent("wsi.intent.action.framework.app.UPDATE_WEATHER_WIDGET_STATION_NOT_CONFIGURED"));

		final Notification notification = shadowOf((NotificationManager) mApp.getSystemService(
				Context.NOTIFICATION_SERVICE)).getNotification(mApp.getStatusBarNotificationId());
		assertEquals(Constants.NO_DATA_ICON_ID, notification.icon);
		final View content = notification.contentView.apply(mApp, new FrameLayout(mApp));
		assertEquals(mApp.getString(R.string.station_not_configured_message), text(content, R.id.sb_info_line));
		// a tap opens the app to configure one
		assertEquals(mApp.getLauncherActivityClass().getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/**
	 * Runs the first weather update the started app has set an alarm for in the service, and
	 * waits for the notification the service posts.
	 */
	private Notification update(WSIWeatherDataService service) throws InterruptedException {
		// The scheduled alarms are scanned for a service PendingIntent with request code 1. If
		// several match, the last one wins. If none matches, firstUpdate stays null and the next
		// line fails with a NullPointerException.
		Intent firstUpdate = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) mApp.getSystemService(
				Context.ALARM_SERVICE)).getScheduledAlarms()) {
			if (shadowOf(alarm.operation).isServiceIntent() && shadowOf(alarm.operation).getRequestCode() == 1) {
				firstUpdate = shadowOf(alarm.operation).getSavedIntent();
			}
		}
		assertEquals(BoatingWeatherDataService.class.getName(), firstUpdate.getComponent().getClassName());
		final NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		// The old notification is cancelled, so the poll below can only see the one this run
		// posts.
		manager.cancel(mApp.getStatusBarNotificationId());
		service.onHandleIntent(firstUpdate);
		// The fetch runs on another thread. The notification is polled every 50 ms for up to 30
		// seconds, and a null result fails the assertion.
		final long end = System.currentTimeMillis() + 30000;
		Notification notification = null;
		while (notification == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			notification = shadowOf(manager).getNotification(mApp.getStatusBarNotificationId());
		}
		assertNotNull("nothing posted", notification);
		shadowOf(Looper.getMainLooper()).idle();
		return notification;
	}

	/** The status bar icon with that number of degrees. */
	private int degreeIcon(int degrees) {
		// Negative degrees get an "n" prefix, so -5 becomes ic_stat_notify_degree_n5 and 75
		// becomes ic_stat_notify_degree_75. A name with no drawable gives id 0.
		return mApp.getResources().getIdentifier("ic_stat_notify_degree_" + (degrees < 0 ? "n" : "") + Math.abs(degrees),
				"drawable", mApp.getPackageName());
	}

	private static String text(View content, int id) {
		return ((TextView) content.findViewById(id)).getText().toString();
	}

	/** The server's report of the place, every section. */
	private String report(String locationId) throws Exception {
		// The app's report path is used with nothing appended, so the expected values come from
		// every section and not a filtered subset.
		return ServerConnectivityUtils.loadResourceAsString(mServer.getBaseUrl()
				+ "/services/200904-01/boating/Weather/Report/" + locationId, "UTF-8");
	}

	private static int number(String report, String element, String attribute) {
		return Integer.parseInt(value(report, element, attribute));
	}

	private static String value(String report, String element, String attribute) {
		return values(report, element, attribute).get(0);
	}

	/** An attribute of each such element of a report, in order. */
	private static List<String> values(String report, String element, String attribute) {
		final List<String> values = new ArrayList<String>();
		// The regex matches the opening tag of the element followed by whitespace, then the first
		// occurrence of the attribute within that tag. `<Hour TempF="70">` yields "70", and the
		// whitespace keeps `<Hour` from matching a longer tag name. An element without the
		// attribute adds nothing, so lists for different attributes can differ in length.
		final Matcher m = Pattern.compile("<" + element + "\\s[^>]*?\\b" + attribute + "=\"([^\"]*)\"").matcher(report);
		while (m.find()) {
			values.add(m.group(1));
		}
		return values;
	}

	private static List<String> buoyIds(WeatherInfo info) {
		final List<String> ids = new ArrayList<String>();
		for (BuoyInfo buoy : info.getBuoyConditions()) {
			ids.add(buoy.getBuoyID());
		}
		return ids;
	}

	private static Set<String> alertIds(WeatherInfo info) {
		final Set<String> ids = new HashSet<String>();
		for (WeatherAlert alert : info.getWeatherAlerts()) {
			ids.add(alert.getId());
		}
		return ids;
	}

	/** Keeps what a listener hears; the provider calls it on its own thread. */
	private class Recorder implements WeatherInfoUpdateListener {
		/**
		 * mUpdates and mFailures are written on the provider's thread and read on the test thread,
		 * so every access is synchronized on this Recorder.
		 */
		private final List<WeatherInfo> mUpdates = new ArrayList<WeatherInfo>();
		private int mFailures;

		@Override
		public void onPreWeatherInfoUpdate() {
		}

		@Override
		public synchronized void onWeatherInfoUpdated(WeatherInfo info) {
			mUpdates.add(info);
			// notifyAll wakes any waiting await method, which then checks its condition again.
			notifyAll();
		}

		@Override
		public synchronized void onWeatherInfoUpdateFailed() {
			mFailures++;
			notifyAll();
		}

		synchronized void clear() {
			mUpdates.clear();
			mFailures = 0;
		}

		/**
		 * The first update fetched from the test's server.
		 */
		synchronized WeatherInfo awaitUpdateFromServer() throws InterruptedException {
			// wait(100) gives up the monitor, so the provider can deliver while the test waits. It
			// also rechecks in case a notify is missed. The earliest update from this server wins,
			// and after 40 seconds the test fails with the failure count.
			final long end = System.currentTimeMillis() + 40000;
			while (System.currentTimeMillis() < end) {
				for (WeatherInfo info : mUpdates) {
					// An update with a null URL would throw a NullPointerException here.
					if (info.getUrl().startsWith(mServer.getBaseUrl())) {
						return info;
					}
				}
				wait(100);
			}
			throw new AssertionError("no update from the server; failures: " + mFailures);
		}

		/** The updates heard once there are this many, or after five seconds. */
		synchronized List<WeatherInfo> awaitUpdates(int count) throws InterruptedException {
			// This does not fail on timeout. After five seconds it returns whatever has arrived,
			// as a copy, so the caller can read it outside the lock and check the size itself.
			final long end = System.currentTimeMillis() + 5000;
			while (mUpdates.size() < count && System.currentTimeMillis() < end) {
				wait(100);
			}
			return new ArrayList<WeatherInfo>(mUpdates);
		}

		synchronized void awaitFailure() throws InterruptedException {
			final long end = System.currentTimeMillis() + 40000;
			while (mFailures == 0 && System.currentTimeMillis() < end) {
				wait(100);
			}
			// Failing is checked as exactly one failure, so a fetch that also failed on retry is
			// caught. The message lists the updates heard.
			assertEquals("updates: " + mUpdates, 1, mFailures);
		}
	}
}
