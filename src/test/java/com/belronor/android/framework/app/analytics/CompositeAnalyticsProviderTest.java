/*
 * Starts MasterActivity under the shipped BoatingApp and checks that the analytics services named
 * in the configuration were set up at app start. Each service is then checked for a session opened
 * by the activity's start, for the page of a tab the user opens and for the end of the session
 * when the activity stops. The service classes keep recorded state in statics, so it is reset
 * before each test.
 */
package com.belronor.android.framework.app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.boating.ui.MasterActivity;
import com.belronor.android.intellicast.R;
import com.belronor.android.testsupport.ShadowXml;
import com.comscore.analytics.comScore;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.localytics.android.Localytics;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The analytics the app starts with: one provider per service the shipped configuration names, and
 * what the screens report reaching each of them.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ShadowXml.class)
public class CompositeAnalyticsProviderTest {

	@Before
	public void forgetEarlierReports() {
		FlurryAgent.clear();
		Analytics.clearHits();
		// Lifecycle collection is paused first, so that isCollectingLifecycleData later reflects
		// only this test's activity start.
		Config.pauseCollectingLifecycleData();
	}

	@Test
	@org.robolectric.annotation.Config(application = BoatingApp.class)
	public void sessionsAndScreensReachEveryConfiguredService() {
		final BoatingApp app = (BoatingApp) RuntimeEnvironment.getApplication();
		// the shipped configuration's providers, built at the app's start
		assertEquals("0000000", comScore.getCustomerC2());
		final Tracker google = GoogleAnalytics.getInstance(app).getTracker("UA-00000000-1");
		// The hit count is taken before the activity starts, so the later subList holds only hits
		// from this point on.
		final int googleHits = google.getHits().size();
		final ActivityController<MasterActivity> main = Robolectric.buildActivity(MasterActivity.class).setup();
		idle();
		// the main activity's start opens a session in each
		assertEquals("flurry-placeholder-key", FlurryAgent.getApiKey());
		// Exactly one session is open after a single activity start.
		assertEquals(1, FlurryAgent.getOpenSessionCount());
		assertTrue(Config.isCollectingLifecycleData());
		assertEquals("localytics-placeholder-key", Localytics.getAppKey());
		assertTrue(Localytics.isSessionOpen());

		// the screen of a tab the user opens is reported to each under the tab's title, to
		// Omniture with the configured and the app's data
		pressTab(main.get(), "Links");
		assertTrue(FlurryAgent.getLoggedEvents().toString(),
				FlurryAgent.getLoggedEvents().contains("Page:Marine Links"));
		// Only hits recorded after the count taken at the start are searched.
		final List<String> views = google.getHits().subList(googleHits, google.getHits().size());
		assertTrue(views.toString(), views.contains("view:Marine Links"));
		Analytics.Hit page = null;
		// The last matching hit is kept; action hits are skipped, so only a page view counts.
		for (Analytics.Hit hit : Analytics.getHits()) {
			page = "Marine Links".equals(hit.name) && !hit.action ? hit : page;
		}
		assertNotNull(Analytics.getHits().toString(), page);
		// The page carries the configured site and the app's name and version as context data.
		assertEquals("boating", page.contextData.get("site"));
		assertEquals(app.getAppName(), page.contextData.get("app.name"));
		assertEquals(app.getAppVersion(), page.contextData.get("app.version"));

		main.pause().stop();
		// Stopping the activity closes the session and stops lifecycle collection.
		assertEquals(0, FlurryAgent.getOpenSessionCount());
		assertFalse(Config.isCollectingLifecycleData());
	}

	/**
	 * Unlike the ad tests, this only runs due tasks: a screen report needs no delayed ad switch.
	 */
	private static void pressTab(MasterActivity main, String title) {
		final ViewGroup tabs = (ViewGroup) main.findViewById(R.id.navigation_bar_content_holder);
		View tab = null;
		for (int i = 0; i < tabs.getChildCount() && tab == null; i++) {
			final TextView text = (TextView) tabs.getChildAt(i).findViewById(R.id.navigation_bar_item_text);
			if (text != null && title.contentEquals(text.getText())) {
				tab = tabs.getChildAt(i);
			}
		}
		assertNotNull("no " + title + " tab", tab);
		tab.performClick();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
