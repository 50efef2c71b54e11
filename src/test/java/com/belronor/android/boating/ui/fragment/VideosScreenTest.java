/*
 * Builds the real main activity against FeedServers' servers. Each test starts the server it needs
 * and opens the Videos tab through openVideosTab. Because the feed arrives asynchronously, the
 * test then polls with waitFor until the list or the retry dialog is there. Plays are checked
 * through the next activity intent recorded for the main activity, and a place switch by cycling
 * the activity through its lifecycle.
 */
package com.belronor.android.boating.ui.fragment;

import static com.belronor.android.boating.ui.fragment.FeedServers.idle;
import static com.belronor.android.boating.ui.fragment.FeedServers.tab;
import static com.belronor.android.boating.ui.fragment.FeedServers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.boating.ui.MasterActivity;
import com.belronor.android.framework.app.location.Location;
import com.belronor.android.framework.app.mrss.MRSSItem;
import com.belronor.android.framework.app.ui.dialogs.AlertDialogFragment;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.intellicast.R;
import com.belronor.android.testsupport.ShadowXml;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/**
 * The videos tab (5) of the main activity over the local server's video feed: its videos with their
 * titles and thumbnails, a tap playing the chosen video, the forecast video of a place that has one
 * (and none for a place without), and the retry dialog of a failed fetch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoatingApp.class, shadows = ShadowXml.class)
public class VideosScreenTest {

	private final FeedServers mServers = new FeedServers();
	private ActivityController<MasterActivity> mController;
	private MasterActivity mMain;

	@After
	public void stopServers() {
		mServers.stopAll();
	}

	@Test
	public void videosTabListsTheFeedWithThumbnailsAndATapPlaysTheChosenVideo() throws Exception {
		// Returns the server's base URL, which the play check below expects at the front of the
		// video's address.
		final String base = mServers.startLocalServer();
		final ListView list = openVideosTab(null);
		// The fetch completes asynchronously, so the list is read only once the adapter has rows.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});

		final String[] titles = { "Boston Harbor outlook", "Chesapeake weekend forecast", "Gulf coast tides and winds",
				"West coast swell report" };
		assertEquals(titles.length, list.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			// getView with no recycled view builds a fresh row for position i, whatever rows the
			// ListView itself has laid out.
			final View row = list.getAdapter().getView(i, null, list);
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.video_description_text)).getText().toString());
			final Drawable thumbnail = ((ImageView) row.findViewById(R.id.video_thumbnail)).getDrawable();
			assertNotNull(titles[i], thumbnail);
			// The row must show the very drawable object held by the feed item's thumbnail, and it
			// must be 160 by 90.
			assertSame(((MRSSItem) list.getAdapter().getItem(i)).getThumbnail().getImage(), thumbnail);
			assertEquals(160, thumbnail.getIntrinsicWidth());
			assertEquals(90, thumbnail.getIntrinsicHeight());
		}

		list.performItemClick(list.getAdapter().getView(2, null, list), 2, list.getItemIdAtPosition(2));

		final Intent play = shadowOf(mMain).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
		assertEquals(base + "/mrss/videos/gulf-coast-tides.mp4", play.getDataString());
	}

	@Test
	public void aPlaceWithAForecastVideoShowsAndPlaysItAndAPlaceWithoutShowsNone() throws Exception {
		mServers.startLocalServer();
		// Boston is made current before the activity starts, so the screen finds a forecast video
		// for it when it first shows.
		openVideosTab(new Location("boston-ma", "Boston", "MA", "USA", "02110", 42.3601, -71.0589, false));

		final View section = mMain.findViewById(R.id.video_screen_your_forecast);
		assertEquals(View.VISIBLE, section.getVisibility());
		assertEquals("Your forecast: Massachusetts Bay and Rhode Island Sound",
				((TextView) section.findViewById(R.id.video_description_text)).getText().toString());
		section.findViewById(R.id.video_screen_your_forecast_item).performClick();
		final Intent play = shadowOf(mMain).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
		assertEquals("http://localhost:8089/mrss/videos/forecast-new-england.mp4", play.getDataString());

		// the screen follows the current place each time it comes back
		mMain.getLocationManager().setStationaryLocationAsCurrent(
				new Location("USFL0316", "Miami", "FL", "USA", "33101", 25.77, -80.19, false));
		// Walking the activity through pause, stop, restart, start and resume makes the screen
		// read the current place again; Miami has no forecast video, so the section must hide.
		mController.pause().stop().restart().start().resume();
		idle();
		assertEquals(View.GONE, section.getVisibility());
	}

	@Test
	public void failedFetchShowsTheRetryDialogAndRetryFillsTheList() throws Exception {
		// With the failing server up, the fetch fails and the screen must raise the dialog with ID
		// 10008, which waitFor polls for.
		mServers.startFailingServer();
		final ListView list = openVideosTab(null);
		final Navigator navigator = mMain.getNavigator();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return navigator.getDialog(10008) != null;
			}
		});

		final AlertDialogFragment dialog = navigator.getDialog(10008).asAlertDialogFragment();
		assertEquals(mMain.getString(R.string.failed_get_available_videos),
				((TextView) dialog.getDialog().findViewById(R.id.wsi_alert_dialog_fragment_content_message_text))
						.getText().toString());
		// After a failure the list stays empty and the list's empty view shows the no-videos text.
		assertEquals(0, list.getAdapter().getCount());
		final TextView empty = (TextView) mMain.findViewById(android.R.id.empty);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(mMain.getString(R.string.no_available_videos), empty.getText().toString());

		// The working server must be running before retry is pressed, because the positive button
		// starts a new fetch.
		mServers.stopFailingServer();
		mServers.startLocalServer();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		// Retry must fill the list with the feed's four videos and dismiss the dialog.
		assertEquals(4, list.getAdapter().getCount());
		assertNull(navigator.getDialog(10008));
	}

	/**
	 * Starts the main activity, with the place given made the current one, and presses its Videos
	 * tab.
	 */
	private ListView openVideosTab(Location place) {
		// Null keeps whatever place the app already holds as current. Otherwise the place is set
		// through the app's own location manager before the activity is created, so the screens
		// read it on start.
		if (place != null) {
			((BoatingApp) RuntimeEnvironment.getApplication()).getDataLayerAccessor().getLocationManager()
					.setStationaryLocationAsCurrent(place);
		}
		mController = Robolectric.buildActivity(MasterActivity.class).setup();
		mMain = mController.get();
		// Idling after setup and again after the tap lets the fragment transactions run, so
		// destination 5 is active and the videos fragment can be found by its tag.
		idle();
		tab(mMain, "Videos").performClick();
		idle();
		assertTrue(mMain.getNavigator().isDestinationActive(5));
		return (ListView) mMain.getSupportFragmentManager().findFragmentByTag("videos_fragment").getView()
				.findViewById(R.id.video_screen_video_list);
	}
}
