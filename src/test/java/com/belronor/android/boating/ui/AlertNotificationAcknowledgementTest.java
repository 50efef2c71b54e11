/*
 * Drives the alert acknowledgement flow end to end against the local stub server. The weather data
 * service runs until it posts the alert notification, whose saved content intent starts
 * AcknowledgementActivity, and the test follows the activities it starts. One case fakes a running
 * task so the activity forwards straight to MasterActivity. The other two answer the two-item
 * choice dialog shown otherwise. Each case also checks when the app records the alert as
 * acknowledged.
 */
package com.belronor.android.boating.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.boating.app.weather.BoatingWeatherDataService;
import com.belronor.android.framework.app.location.Location;
import com.belronor.android.framework.app.location.LocationManager;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.ui.dialogs.ListDialogFragment;
import com.belronor.android.framework.app.weather.WeatherAlert;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;

/**
 * The status bar notification of an alert that requires it (Charleston's Severe Thunderstorm
 * Warning on the local server) opens the acknowledgement screen: with the app running, the app
 * shows the alert's details (1001) and the alert is acknowledged; without it, a choice either
 * starts the app on the alert's details or only acknowledges the alert.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BoatingApp.class, shadows = ShadowXml.class)
public class AlertNotificationAcknowledgementTest {

	private LocalServer mServer;
	private BoatingApp mApp;

	@Before
	public void startServerAndApp() throws Exception {
		mServer = ServicesPort.startLocalServer();
		mApp = (BoatingApp) RuntimeEnvironment.getApplication();
		idle();
		// a user past the first run, at home in Charleston
		PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean(
				mApp.getString(com.belronor.android.framework.app.R.string.license_agreement_key), true).commit();
		// This flag, with the license flag above, marks the first run as done.
		mApp.getDataLayerAccessor().getSettingsManager().getSettings(WSIAppUiSettings.class)
				.setFirstHomeLocationSelected();
		final LocationManager locationManager = mApp.getDataLayerAccessor().getLocationManager();
		final Location charleston = new Location("charleston-sc", "Charleston", "SC", "USA", "29401", 32.78, -79.93,
				false);
		locationManager.addLocation(charleston);
		locationManager.setHomeLocation(charleston);
		// Charleston is both home and the current stationary location, so the data service asks
		// for its weather and the server answers with its warning.
		locationManager.setStationaryLocationAsCurrent(charleston);
	}

	@After
	public void stopServer() {
		mServer.stop();
	}

	@Test
	public void notificationTappedWhileTheAppRunsShowsTheAlertInItAndAcknowledgesIt() throws Exception {
		// the app runs, on its Links tab
		final ActivityController<MasterActivity> main = Robolectric.buildActivity(MasterActivity.class).setup();
		idle();
		findTab(main.get(), "Links").performClick();
		idle();
		// The activity manager shadow reports a running task whose base is MasterActivity, so
		// AcknowledgementActivity sees the app as running.
		final ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(mApp, MasterActivity.class);
		shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));

		final WeatherAlert alert = tapAlertNotification();

		final AcknowledgementActivity acknowledgement = startAcknowledgement();
		// With the app running it finishes at once and forwards to MasterActivity, and nothing is
		// acknowledged until MasterActivity handles that intent.
		assertTrue(acknowledgement.isFinishing());
		final Intent open = nextStartedActivity();
		assertEquals(MasterActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(MasterActivity.ACTION_OPEN_ALERT_NOTIFICATION, open.getAction());
		assertNull(mApp.getAcknowledgedAlert());

		// Delivers the forwarded intent to the live activity as a new intent, rather than starting
		// a second one.
		main.newIntent(open);
		assertAlertDetailsShown(main.get(), alert);
		assertEquals(alert, mApp.getAcknowledgedAlert());
	}

	@Test
	public void notificationTappedWithoutTheAppOffersToStartItOnTheAlert() throws Exception {
		final WeatherAlert alert = tapAlertNotification();

		final AcknowledgementActivity acknowledgement = startAcknowledgement();
		final ListView choices = choices(acknowledgement);
		assertEquals(2, choices.getAdapter().getCount());
		assertEquals(mApp.getString(R.string.ack_start_application_item), choices.getAdapter().getItem(0));
		// getView with no convert view builds a real row to pass as the clicked view; row 0 is the
		// start-app item.
		choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
		idle();
		assertTrue(acknowledgement.isFinishing());

		// the launcher screen, past the first run, goes on to the main activity with the alert
		final Intent launch = nextStartedActivity();
		assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
		assertEquals(MasterActivity.ACTION_OPEN_ALERT_NOTIFICATION, launch.getAction());
		// The splash screen is built from the launch intent itself, so the alert action travels
		// through it into the intent it starts for MasterActivity.
		Robolectric.buildActivity(SplashScreen.class, launch).setup();
		idle();
		final Intent open = nextStartedActivity();
		assertEquals(MasterActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(MasterActivity.ACTION_OPEN_ALERT_NOTIFICATION, open.getAction());

		final MasterActivity main = Robolectric.buildActivity(MasterActivity.class, open).setup().get();
		assertAlertDetailsShown(main, alert);
		assertEquals(alert, mApp.getAcknowledgedAlert());
	}

	@Test
	public void acknowledgingFromTheChoiceStartsNothing() throws Exception {
		final WeatherAlert alert = tapAlertNotification();

		final AcknowledgementActivity acknowledgement = startAcknowledgement();
		final ListView choices = choices(acknowledgement);
		assertEquals(mApp.getString(R.string.ack_acknowledge_alert_item), choices.getAdapter().getItem(1));
		// Row 1 is the acknowledge-only item; it must acknowledge without starting any activity.
		choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
		idle();

		assertTrue(acknowledgement.isFinishing());
		assertNull(shadowOf(mApp).getNextStartedActivity());
		assertEquals(alert, mApp.getAcknowledgedAlert());
	}

	/**
	 * Runs the weather data service for home, as the widget scheduler does, until it posts the
	 * alert notification; keeps its content intent for startAcknowledgement and returns the alert.
	 */
	private WeatherAlert tapAlertNotification() throws Exception {
		final NotificationManager notifications = (NotificationManager) mApp
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// startCommand(0, 1) passes no flags and start id 1.
		Robolectric.buildService(BoatingWeatherDataService.class,
				new Intent(mApp, BoatingWeatherDataService.class)).create().startCommand(0, 1);
		final long end = System.currentTimeMillis() + 20000;
		Notification notification = null;
		// Polls for up to 20 s, idling the main looper each round. A notification under the same
		// id with another action is not the alert one, so the loop keeps waiting.
		while (System.currentTimeMillis() < end) {
			idle();
			notification = shadowOf(notifications).getNotification(mApp.getStatusBarNotificationId());
			if (notification != null && "wsi.intent.action.framework.app.ACKNOWLEDGE_ALERT".equals(
					shadowOf(notification.contentIntent).getSavedIntent().getAction())) {
				break;
			}
			Thread.sleep(50);
		}
		assertNotNull("no alert notification", notification);
		// Kept in a field because startAcknowledgement reads it, so tapAlertNotification must run
		// first in every case.
		mTapped = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(AcknowledgementActivity.class.getName(), mTapped.getComponent().getClassName());

		final WeatherAlert alert = mApp.getLastActiveAlert();
		assertNotNull(alert);
		assertEquals("Severe Thunderstorm Warning", alert.getStrType());
		assertNull(mApp.getAcknowledgedAlert());
		// the started activities so far are no concern of the notification
		while (shadowOf(mApp).getNextStartedActivity() != null) {
			// drop
		}
		return alert;
	}

	private Intent mTapped;

	private AcknowledgementActivity startAcknowledgement() {
		final AcknowledgementActivity activity = Robolectric.buildActivity(AcknowledgementActivity.class, mTapped)
				.setup().get();
		idle();
		return activity;
	}

	private static ListView choices(AcknowledgementActivity activity) {
		// The choice dialog is a ListDialogFragment under this tag; while it shows, the activity
		// must not be finishing.
		final Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("wsi_dialog_10018");
		assertNotNull("no choice dialog", dialog);
		assertFalse(activity.isFinishing());
		return ((ListDialogFragment) dialog).getListView();
	}

	private Intent nextStartedActivity() {
		// Each call removes the returned intent from the shadow's queue, so successive calls walk
		// the started activities in order.
		final Intent started = shadowOf(mApp).getNextStartedActivity();
		assertNotNull("no activity started", started);
		return started;
	}

	/** The splash passes and leads to the alert's details. */
	private static void assertAlertDetailsShown(FragmentActivity main, WeatherAlert alert) {
		// Advances the main looper's clock by 2.5 s and runs every task due by then, so delayed
		// navigation gets to happen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		// The navigator must have destination 1001 active, the details fragment must be visible,
		// and its header must show the alert's headline.
		assertTrue(((MasterActivity) main).getNavigator().isDestinationActive(1001));
		final Fragment details = main.getSupportFragmentManager().findFragmentByTag("alert_details_fragment");
		assertNotNull(details);
		assertTrue(details.isVisible());
		assertEquals(alert.getHeadline(), ((TextView) details.getView()
				.findViewById(R.id.alert_screen_content_header)).getText().toString());
	}

	private static View findTab(FragmentActivity activity, String title) {
		final ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.navigation_bar_content_holder);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			final TextView text = (TextView) tabs.getChildAt(i).findViewById(R.id.navigation_bar_item_text);
			// Rows without the text view are skipped; contentEquals compares the title with any
			// CharSequence, styled or not.
			if (text != null && title.contentEquals(text.getText())) {
				return tabs.getChildAt(i);
			}
		}
		// No matching tab fails the test and names the title.
		throw new AssertionError("no tab " + title);
	}

	private static void idle() {
		// Runs the main looper's tasks that are due now, without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
