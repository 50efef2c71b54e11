/*
 * Fetches the weather report and its alerts from a local stub server over HTTP and parses them the
 * way the app's data provider does. Each test gets a fresh server from the before/after pair and
 * builds a WeatherInfo through the report helper. It then asserts on the sections that object
 * holds. Alerts named in the report are fetched again one at a time from the alerts path and
 * compared field by field. The location id and the filter query decide which sections the server
 * sends back.
 */
package com.belronor.android.framework.app.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Xml;

import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.utils.ServerConnectivityUtils;
import com.belronor.android.testsupport.ShadowXml;
import com.belronor.stubs.server.LocalServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.List;

/**
 * The weather report and the alerts of the local server, read as WeatherForecastDataProvider reads
 * them: the report with WeatherResponseParser, an alert named by a push with
 * WeatherAlert.parseFromJSONObject.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class, shadows = ShadowXml.class)
public class WeatherReportFromServerTest {

	/**
	 * The filter asks for every section these tests use; the second test shows that dropping 9
	 * from it leaves the alerts empty while the buoys stay.
	 */
	private static final String ALL = "?filter=1,2,3,4,10,9";

	private LocalServer mServer;

	@Before
	public void startServer() throws Exception {
		// Each test starts its own server and reaches it only through getBaseUrl, so no fixed port
		// is assumed and no state carries between tests.
		mServer = new LocalServer(0);
		mServer.start();
	}

	@After
	public void stopServer() {
		mServer.stop();
	}

	@Test
	public void reportGivesEverySectionOfAPlaceAndItsAlertsLoadById() throws Exception {
		// Taken before the request, so the hourly and alert times below are compared with a moment
		// the server's answer has to follow.
		final long now = System.currentTimeMillis();
		final WeatherInfo info = report("boston-ma", ALL);

		final WeatherForecastObservation current = info.getCurrentForecastObs();
		assertNotNull(current);
		final WeatherHistoryInfo history = info.getHistoryInfo();
		// The current temperature has to fall inside the historical record range; for example, 41
		// F passes with records of 2 F and 68 F.
		assertTrue(current.getTempF() >= history.getRecordLowF() && current.getTempF() <= history.getRecordHighF());

		final List<HourlyForecast> hours = info.getHourlyForecasts();
		assertTrue(hours.size() >= 24);
		final long firstHour = hours.get(0).getValidDateUtc().getTime();
		// The first hour is strictly after the start time and at most one hour (3,600,000 ms)
		// later.
		assertTrue(firstHour > now && firstHour <= now + 3600000L);
		assertEquals(3600000L, hours.get(1).getValidDateUtc().getTime() - firstHour);
		// Local time differs from UTC by the zone offset in whole hours: an offset of -5 puts the
		// local date 18,000,000 ms behind the UTC one.
		assertEquals(info.getTimeZoneOffset() * 3600000L,
				hours.get(0).getValidDateLocal().getTime() - firstHour);

		assertEquals(10, info.getDailyForecasts().size());
		for (DailyForecast day : info.getDailyForecasts().values()) {
			assertTrue(day.getSunrise().before(day.getSunset()));
			assertNotNull(day.getMoonrise());
			assertNotNull(day.getMoonset());
			assertTrue(day.getLoTempF() < day.getHiTempF());
		}

		assertEquals(2, info.getBuoyConditions().size());
		assertTrue(info.getBuoyConditions().get(0).getDistance() > 0);

		final List<WeatherAlert> alerts = info.getWeatherAlerts();
		assertEquals(2, alerts.size());
		for (WeatherAlert alert : alerts) {
			// Every alert in the report must still be active. Each is then reloaded by id from an
			// answer that is a JSON array whose first object holds the alert.
			assertTrue(alert.getEndTime().after(new Date(now)));
			final WeatherAlert loaded = WeatherAlert.parseFromJSONObject(new JSONArray(ServerConnectivityUtils
					.loadResourceAsString(mServer.getBaseUrl() + "/alerts/" + alert.getId(), "UTF-8"))
					.getJSONObject(0));
			assertEquals(alert.getId(), loaded.getId());
			assertEquals(alert.getStartTime(), loaded.getStartTime());
			assertEquals(alert.getEndTime(), loaded.getEndTime());
			assertEquals(alert.getType(), loaded.getType());
		}
	}

	@Test
	public void sectionsFollowTheFilterAndThePlace() throws Exception {
		final WeatherInfo withoutAlerts = report("boston-ma", "?filter=1,2,3,4,10");
		assertTrue(withoutAlerts.getWeatherAlerts().isEmpty());
		assertEquals(2, withoutAlerts.getBuoyConditions().size());

		final WeatherInfo quiet = report("annapolis-md", ALL);
		assertNotNull(quiet.getCurrentForecastObs());
		assertTrue(quiet.getWeatherAlerts().isEmpty());
		assertTrue(quiet.getBuoyConditions().isEmpty());
	}

	@Test
	public void unknownLocationOrAlertGivesNoData() throws Exception {
		final WeatherInfo unknown = report("nowhere", ALL);
		assertNull(unknown.getCurrentForecastObs());
		assertTrue(unknown.getHourlyForecasts().isEmpty());
		assertTrue(unknown.getDailyForecasts().isEmpty());

		try {
			ServerConnectivityUtils.loadResourceAsString(mServer.getBaseUrl() + "/alerts/bos-sca-x", "UTF-8");
			// Reached only if the unknown id was answered without a ConnectionException, which
			// fails the test.
			throw new AssertionError("an unknown alert was answered");
		} catch (ConnectionException expected) {
			// 404
		}
	}

	/** The report as WeatherForecastDataProvider asks for it and parses it. */
	private WeatherInfo report(String locationId, String filter) throws Exception {
		// WeatherResponseParser fills this object while the SAX parse runs, so the same instance
		// holds the result once parse returns. For a location the server doesn't know, its
		// sections stay empty or null.
		final WeatherInfo info = new WeatherInfo();
		final String xml = ServerConnectivityUtils.loadResourceAsString(
				mServer.getBaseUrl() + "/services/200904-01/boating/Weather/Report/" + locationId + filter, "UTF-8");
		Xml.parse(xml, new WeatherResponseParser(info, null));
		return info;
	}
}
