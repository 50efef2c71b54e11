/*
 * Drives ScreensHostActivity under Robolectric with weather reports fetched from a LocalServer
 * that is started before each test and stopped after it. showAlertsOf fetches a place's report and
 * puts it in the activity's static slot. It then builds the activity and navigates. The tests then
 * look up fragments by tag and compare their rows with the parsed report objects. The static must
 * be set before the activity is built. The main looper must be idled after each navigation or
 * click so that the fragment transactions have run before any view is read.
 */
package com.belronor.android.boating.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.framework.app.location.Location;
import com.belronor.android.framework.app.weather.WeatherAlert;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.framework.utils.DateTimeHelper;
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

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;

/**
 * The alerts tab over the local server's reports: Boston's two alerts, a place without alerts,
 * and an alert's details opened from the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BoatingApp.class, shadows = ShadowXml.class)
public class AlertsScreensTest {

	/**
	 * A fresh server for every test, created and started in startServer and stopped in stopServer.
	 */
	private LocalServer mServer;
	/**
	 * Assigned only by showAlertsOf, so every test calls that first; the helpers dereference it
	 * directly.
	 */
	private ScreensHostActivity mActivity;

	@Before
	public void startServer() throws Exception {
		mServer = new LocalServer(0);
		mServer.start();
	}

	@After
	public void stopServer() {
		mServer.stop();
		// A static field outlives the test instance, so clearing it keeps one test's report from
		// reaching an activity built by a later test.
		ScreensHostActivity.sWeatherInfo = null;
	}

	@Test
	public void listsTheAlertsOfAPlaceWithAlerts() throws Exception {
		final List<WeatherAlert> alerts = showAlertsOf("boston-ma").getWeatherAlerts();
		final View list = fragment("alerts_list_fragment").getView();
		final ListAdapter rows = ((ListView) list.findViewById(R.id.alert_list)).getAdapter();

		assertEquals(2, rows.getCount());
		// The bound of 2 matches the count asserted just above, so alerts.get(i) relies on the
		// Boston report holding at least two alerts.
		for (int i = 0; i < 2; i++) {
			assertEquals(alerts.get(i), rows.getItem(i));
			// A null convertView makes the adapter inflate a new row, with the list itself passed
			// as parent.
			final View row = rows.getView(i, null, (ListView) list.findViewById(R.id.alert_list));
			// The row shows the headline in upper case: a headline "Gale Warning" must read "GALE
			// WARNING".
			assertEquals(alerts.get(i).getHeadline().toUpperCase(), text(row, R.id.alert_description_text));
		}
		assertEquals(View.GONE, list.findViewById(android.R.id.empty).getVisibility());
	}

	@Test
	public void aPlaceWithoutAlertsSaysSoForTheCurrentLocation() throws Exception {
		// Checks the premise first: if the Annapolis report carried alerts, the empty-view checks
		// below would prove nothing.
		assertTrue(showAlertsOf("annapolis-md").getWeatherAlerts().isEmpty());
		final View list = fragment("alerts_list_fragment").getView();

		assertEquals(0, ((ListView) list.findViewById(R.id.alert_list)).getAdapter().getCount());
		final TextView empty = (TextView) list.findViewById(android.R.id.empty);
		assertEquals(View.VISIBLE, empty.getVisibility());
		final Location current = mActivity.getLocationManager().getCurrentLocation();
		// The empty text is the positioned string formatted with one argument, the current
		// location's short description.
		assertEquals(MessageFormat.format(mActivity.getString(R.string.no_active_alerts_positioned_text),
				current.getShortDescription()), empty.getText().toString());
	}

	@Test
	public void aTappedAlertOpensItsDetails() throws Exception {
		// The second alert (index 1) is used, so the details cannot match just because the first
		// item opened.
		final WeatherAlert alert = showAlertsOf("boston-ma").getWeatherAlerts().get(1);
		final ListView list = (ListView) fragment("alerts_list_fragment").getView().findViewById(R.id.alert_list);

		// performItemClick takes a row view, a position and an id; a freshly inflated row for
		// position 1 stands in for the tapped row.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getItemIdAtPosition(1));
		// Idling commits the navigation's fragment transaction before the details fragment is
		// looked up by tag.
		idle();

		// 1001 is the destination the tap must make active; it is asserted before the details
		// fragment is read.
		assertTrue(mActivity.getNavigator().isDestinationActive(1001));
		final View details = fragment("alert_details_fragment").getView();
		assertEquals(alert.getHeadline(), text(details, R.id.alert_screen_content_header));
		final ListAdapter texts = ((ListView) details.findViewById(R.id.alert_details_list)).getAdapter();
		// Three texts in order: the validity range, the geographic name and the bulletin.
		assertEquals(3, texts.getCount());
		// chooseFormat picks between the 12-hour and 24-hour pattern for this activity, so the
		// expected times use the same pattern as the screen.
		final SimpleDateFormat time = new SimpleDateFormat(DateTimeHelper.chooseFormat(
				R.string.alerts_actual_time_pattern, R.string.alerts_actual_time_pattern_h24, mActivity));
		assertEquals(MessageFormat.format(mActivity.getString(R.string.alert_validity_positioned_text),
				time.format(alert.getStartTime()), time.format(alert.getEndTime())), texts.getItem(0));
		assertEquals(alert.getGeographicName(), texts.getItem(1));
		assertEquals(alert.getBulletin(), texts.getItem(2));

		// Popping the back stack must leave 1001 inactive and the list fragment visible again.
		mActivity.getNavigator().popBackStack();
		idle();
		assertFalse(mActivity.getNavigator().isDestinationActive(1001));
		assertTrue(fragment("alerts_list_fragment").isVisible());
	}

	/**
	 * Returns the parsed report so that the tests compare the screen against the same objects it
	 * was given.
	 */
	private WeatherInfo showAlertsOf(String placeId) throws Exception {
		final WeatherInfo weather = ScreensHostActivity.report(mServer, placeId);
		ScreensHostActivity.sWeatherInfo = weather;
		// setup() takes the activity through creation to resumed, so sWeatherInfo has to hold the
		// report before this line.
		mActivity = Robolectric.buildActivity(ScreensHostActivity.class).setup().get();
		// Destination 4 is the one whose screen adds the alerts_list_fragment that the tests look
		// up next.
		mActivity.getNavigator().navigateTo(4);
		idle();
		return weather;
	}

	private Fragment fragment(String tag) {
		// Returns null when no fragment has the tag; callers dereference the result directly.
		return mActivity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static String text(View parent, int id) {
		// The view with the id is cast to TextView, so the id must name a text view inside parent.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Runs the fragment transactions and the layout passes that fill the pagers. */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
