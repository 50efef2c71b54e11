/*
 * Checks the main activity's alerts tab against a local server started through ServicesPort. Each
 * test goes through showAlertsTabAt, which adds a place and makes it current, starts
 * MasterActivity, and polls the weather provider until the place's weather arrives. It then
 * presses the tab whose title is "Alerts". The test then reads the list and details fragments by
 * tag through fragment(), which relies on mMain being set by showAlertsTabAt first. idle() runs
 * the tasks queued on the main looper, so that clicks and weather updates take effect before the
 * assertions.
 */
package com.belronor.android.boating.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.framework.app.location.Location;
import com.belronor.android.framework.app.location.LocationManager;
import com.belronor.android.framework.app.weather.WeatherAlert;
import com.belronor.android.framework.app.weather.WeatherForecastDataProvider;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.intellicast.R;
import com.belronor.android.testsupport.ServicesPort;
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

import java.text.MessageFormat;
import java.util.List;

/**
 * The main activity's alerts tab (destination 4) lists the local server's alerts for the current
 * place, says so for a place without alerts, and a tapped alert shows its details (1001) until new
 * weather rebuilds the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BoatingApp.class, shadows = ShadowXml.class)
public class MasterAlertsTabTest {

	private LocalServer mServer;
	private BoatingApp mApp;
	/**
	 * mMain stays null until showAlertsTabAt runs, and both fragment() and findTab() use it.
	 */
	private MasterActivity mMain;

	@Before
	public void startServerAndApp() throws Exception {
		mServer = ServicesPort.startLocalServer();
		mApp = (BoatingApp) RuntimeEnvironment.getApplication();
		// Runs the main looper tasks queued while the application started, before any test builds
		// the activity.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stopServer() {
		mServer.stop();
	}

	@Test
	public void alertsTabListsTheAlertsOfTheCurrentPlaceAndATapShowsTheDetailsUntilNewWeather() throws Exception {
		final List<WeatherAlert> alerts = showAlertsTabAt(new Location("boston-ma", "Boston", "MA", "USA", "02110",
				42.36, -71.05, false)).getWeatherAlerts();
		// The Boston weather from the local server carries two alerts, and the list must show them
		// in the same order as getWeatherAlerts().
		assertEquals(2, alerts.size());
		final ListView list = (ListView) fragment("alerts_list_fragment").getView().findViewById(R.id.alert_list);
		final ListAdapter rows = list.getAdapter();
		assertEquals(2, rows.getCount());
		for (int i = 0; i < 2; i++) {
			assertEquals(alerts.get(i), rows.getItem(i));
		}
		// When there are rows, the list's empty view is GONE.
		assertEquals(View.GONE, fragment("alerts_list_fragment").getView().findViewById(android.R.id.empty)
				.getVisibility());

		// Taps the first row by passing its view, position 0 and that row's id; idle() then lets
		// the navigation to the details run.
		list.performItemClick(rows.getView(0, null, list), 0, list.getItemIdAtPosition(0));
		idle();

		assertTrue(mMain.getNavigator().isDestinationActive(1001));
		// the details are reported under their parent, the alerts tab
		assertEquals(4, mMain.getScreenId());
		assertEquals(alerts.get(0).getHeadline(), ((TextView) fragment("alert_details_fragment").getView()
				.findViewById(R.id.alert_screen_content_header)).getText().toString());

		// new weather for the place rebuilds the list and closes the details
		mMain.onWeatherInfoUpdated(mApp.getDataLayerAccessor().getWeatherDataProvider()
				.getWeatherInfoForCurrentLocation());
		// After the new weather is handled, the details destination is inactive. The adapter is
		// read again from the same ListView and still holds two rows.
		idle();
		assertFalse(mMain.getNavigator().isDestinationActive(1001));
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void alertsTabOfAPlaceWithoutAlertsSaysSo() throws Exception {
		final Location annapolis = new Location("annapolis-md", "Annapolis", "MD", "USA", "21401", 38.98, -76.49,
				false);
		// Annapolis must come back from the server with no alerts, so the list has no rows and
		// shows its empty view.
		assertTrue(showAlertsTabAt(annapolis).getWeatherAlerts().isEmpty());
		final View list = fragment("alerts_list_fragment").getView();

		assertEquals(0, ((ListView) list.findViewById(R.id.alert_list)).getAdapter().getCount());
		final TextView empty = (TextView) list.findViewById(android.R.id.empty);
		assertEquals(View.VISIBLE, empty.getVisibility());
		// The empty text is the resource string formatted by MessageFormat with the place's short
		// description.
		assertEquals(MessageFormat.format(mMain.getString(R.string.no_active_alerts_positioned_text),
				annapolis.getShortDescription()), empty.getText().toString());
	}

	/**
	 * Makes the place current, starts the main activity, waits for the place's weather and presses
	 * the Alerts tab while the splash shows (the clock stands still, so the splash doesn't lead on).
	 */
	private WeatherInfo showAlertsTabAt(Location place) throws Exception {
		// The place is added to the location manager and then set as the stationary current place,
		// before the activity starts.
		final LocationManager locationManager = mApp.getDataLayerAccessor().getLocationManager();
		locationManager.addLocation(place);
		locationManager.setStationaryLocationAsCurrent(place);
		// setup() takes the activity through its start-up lifecycle before its views are used.
		mMain = Robolectric.buildActivity(MasterActivity.class).setup().get();

		final WeatherForecastDataProvider provider = mApp.getDataLayerAccessor().getWeatherDataProvider();
		// Weather arrives asynchronously, so the loop waits up to 20 seconds of wall-clock time.
		// It idles the main looper and sleeps 50 ms between reads; if time runs out, weather stays
		// null and the assertion fails naming the place id.
		final long end = System.currentTimeMillis() + 20000;
		WeatherInfo weather = null;
		while (weather == null && System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(50);
			weather = provider.getWeatherInfoForCurrentLocation();
		}
		assertNotNull("no weather for " + place.getId(), weather);

		// The tab is found by its displayed title, so this depends on the text resource that reads
		// "Alerts".
		final View alertsTab = findTab("Alerts");
		assertNotNull("no Alerts tab", alertsTab);
		alertsTab.performClick();
		idle();
		// Screen id 4 confirms that the alerts tab is now active.
		assertEquals(4, mMain.getScreenId());
		assertTrue(fragment("alerts_list_fragment").isVisible());
		return weather;
	}

	/**
	 * Fails with the tag as its message instead of returning null, so callers can use the result
	 * directly.
	 */
	private Fragment fragment(String tag) {
		final Fragment fragment = mMain.getSupportFragmentManager().findFragmentByTag(tag);
		assertNotNull(tag, fragment);
		return fragment;
	}

	/**
	 * Walks the navigation bar's children and compares each one's title with contentEquals, which
	 * needs no toString call. Children without a title view are skipped, and the method returns
	 * null when no title matches.
	 */
	private View findTab(String title) {
		final ViewGroup tabs = (ViewGroup) mMain.findViewById(R.id.navigation_bar_content_holder);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			final TextView text = (TextView) tabs.getChildAt(i).findViewById(R.id.navigation_bar_item_text);
			if (text != null && title.contentEquals(text.getText())) {
				return tabs.getChildAt(i);
			}
		}
		return null;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
