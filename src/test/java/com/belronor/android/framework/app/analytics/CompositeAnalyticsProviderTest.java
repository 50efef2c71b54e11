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
import com.belronor.android.boating.app.settings.EditedConfigurationApp;
import com.belronor.android.boating.ui.MasterActivity;
import com.belronor.android.intellicast.R;
import com.belronor.android.testsupport.ShadowXml;
import com.flurry.android.FlurryAgent;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The analytics the app starts with: one provider per configured service, and what the screens
 * report reaching each of them.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ShadowXml.class)
public class CompositeAnalyticsProviderTest {

	/** Flurry and Omniture (Adobe) configured. */
	public static class FlurryAndOmnitureApp extends EditedConfigurationApp {
		@Override
		protected String[] getConfigEdits() {
			return new String[] {"<DisplayAdvertising>false</DisplayAdvertising>",
					"<DisplayAdvertising>false</DisplayAdvertising>"
							+ "<Analytics type=\"Flurry\"><Parameter name=\"key\">flurry-key</Parameter></Analytics>"
							+ "<Analytics type=\"Omniture\"><Parameter name=\"site\">boating</Parameter></Analytics>"};
		}
	}

	@Before
	public void forgetEarlierReports() {
		FlurryAgent.clear();
		Analytics.clearHits();
		Config.pauseCollectingLifecycleData();
	}

	@Test
	@org.robolectric.annotation.Config(application = FlurryAndOmnitureApp.class)
	public void sessionsAndScreensReachEveryConfiguredService() {
		final BoatingApp app = (BoatingApp) RuntimeEnvironment.getApplication();
		final ActivityController<MasterActivity> main = Robolectric.buildActivity(MasterActivity.class).setup();
		idle();
		// the main activity's start opens a session in each
		assertEquals("flurry-key", FlurryAgent.getApiKey());
		assertEquals(1, FlurryAgent.getOpenSessionCount());
		assertTrue(Config.isCollectingLifecycleData());

		// the screen of a tab the user opens is reported to both under the tab's title, to
		// Omniture with the configured and the app's data
		pressTab(main.get(), "Links");
		assertTrue(FlurryAgent.getLoggedEvents().toString(),
				FlurryAgent.getLoggedEvents().contains("Page:Marine Links"));
		final List<Analytics.Hit> hits = Analytics.getHits();
		final Analytics.Hit page = hits.get(hits.size() - 1);
		assertFalse(page.action);
		assertEquals("Marine Links", page.name);
		assertEquals("boating", page.contextData.get("site"));
		assertEquals(app.getAppName(), page.contextData.get("app.name"));
		assertEquals(app.getAppVersion(), page.contextData.get("app.version"));

		main.pause().stop();
		assertEquals(0, FlurryAgent.getOpenSessionCount());
		assertFalse(Config.isCollectingLifecycleData());
	}

	@Test
	@org.robolectric.annotation.Config(application = BoatingApp.class)
	public void theShippedConfigurationReportsToNoService() {
		final MasterActivity main = Robolectric.buildActivity(MasterActivity.class).setup().get();
		idle();
		pressTab(main, "Links");
		assertEquals(0, FlurryAgent.getOpenSessionCount());
		assertTrue(FlurryAgent.getLoggedEvents().isEmpty());
		assertTrue(Analytics.getHits().isEmpty());
		assertFalse(Config.isCollectingLifecycleData());
	}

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
