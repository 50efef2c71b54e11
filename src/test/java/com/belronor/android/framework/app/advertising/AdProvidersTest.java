package com.belronor.android.framework.app.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.boating.app.settings.EditedConfigurationApp;
import com.belronor.android.boating.ui.MasterActivity;
import com.belronor.android.framework.app.advertising.AdViewController.AdProvider;
import com.belronor.android.framework.app.settings.advertising.AdvertisingType;
import com.belronor.android.intellicast.R;
import com.belronor.android.testsupport.ShadowXml;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.time.Duration;
import java.util.Collection;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The ad the app shows on each tab: the providers AdProviderBuilder chooses from the advertising
 * settings and the tabs' own ads (the shipped configuration gives each tab a DoubleClick ad with an
 * AdMob fallback), and a tab's ad reaching the ad SDK as the user moves between tabs, all through
 * the main activity's own ad controller and ad holder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXml.class)
public class AdProvidersTest {

	private static final int MAP = 1;
	private static final int NOW = 14;
	private static final int HOURLY = 3;
	private static final int VIDEOS = 5;
	private static final int LINKS = 9;

	/** The shipped tabs' own ads left out (an element the parser doesn't read). */
	private static final String[] NO_TAB_ADS = {"<Ad>", "<LeftOut>", "</Ad>", "</LeftOut>"};

	/**
	 * The tabs' own ads left out but the Links tab's AdMob ad and the Videos tab's ad without an
	 * ID, with the default IDs.
	 */
	public static class DefaultSlotsApp extends EditedConfigurationApp {
		@Override
		protected String[] getConfigEdits() {
			return new String[] {NO_TAB_ADS[0], NO_TAB_ADS[1], NO_TAB_ADS[2], NO_TAB_ADS[3],
					"<DisplayAdvertising>true</DisplayAdvertising>",
					"<DisplayAdvertising>true</DisplayAdvertising>"
							+ "<ClientAdvertisingID>client-banner</ClientAdvertisingID>"
							+ "<WSIAdvertisingID>map-banner</WSIAdvertisingID>",
					"<TabID>9</TabID>",
					"<TabID>9</TabID><Ad><Type>AdMob</Type><ID>links-banner</ID></Ad>",
					"<TabID>5</TabID>",
					"<TabID>5</TabID><Ad><Type>AdMob</Type></Ad>"};
		}
	}

	/** The tabs' own ads left out, and no default ad IDs. */
	public static class NoTabAdsApp extends EditedConfigurationApp {
		@Override
		protected String[] getConfigEdits() {
			return NO_TAB_ADS;
		}
	}

	/** The tabs' own ads left out but the Links tab's TWC DoubleClick ad. */
	public static class TwcLinksApp extends EditedConfigurationApp {
		@Override
		protected String[] getConfigEdits() {
			return new String[] {NO_TAB_ADS[0], NO_TAB_ADS[1], NO_TAB_ADS[2], NO_TAB_ADS[3],
					"<TabID>9</TabID>",
					"<TabID>9</TabID><Ad><Type>TWCDFP</Type><ID>links-dfp</ID></Ad>"};
		}
	}

	private ActivityController<MasterActivity> mMainController;
	private MasterActivity mMain;
	private FrameLayout mAdHolder;

	/** Starts the main activity; its ad controller shows the ads in its ad holder. */
	private void start() {
		mMainController = Robolectric.buildActivity(MasterActivity.class).setup();
		mMain = mMainController.get();
		idle();
		mAdHolder = (FrameLayout) mMain.findViewById(R.id.advertising_holder);
	}

	/** What AdProviderBuilder handed to the main activity's ad controller. */
	private <T> T handedToController(String field) {
		final AdViewController controller = ReflectionHelpers.getField(mMain, "mAdViewController");
		return ReflectionHelpers.getField(controller, field);
	}

	@Test
	@Config(application = DefaultSlotsApp.class)
	public void aTabsAdReachesTheAdSdkWhenTheUserOpensTheTab() {
		start();

		pressTab("Links");
		// the AdMob banner of the Links tab is put in the holder and asked for an ad; the
		// stand-in serves none and the provider hears of it
		assertEquals(View.VISIBLE, mAdHolder.getVisibility());
		assertEquals(1, mAdHolder.getChildCount());
		assertTrue(mAdHolder.getChildAt(0) instanceof AdView);
		assertTrue(logged(Log.ERROR, "AdMobAdProvider", "failed to load ad and fallback links-banner"));

		// the Help tab has no ad of its own: its default Millennial slot shows nothing
		pressTab("Help");
		assertEquals(0, mAdHolder.getChildCount());
		assertEquals(View.GONE, mAdHolder.getVisibility());
		assertTrue(logged(Log.WARN, "MillennialAdProvider", "no ad for client-banner"));

		// back on Links, a new banner is asked for
		ShadowLog.clear();
		pressTab("Links");
		assertEquals(View.VISIBLE, mAdHolder.getVisibility());
		assertTrue(mAdHolder.getChildAt(0) instanceof AdView);
		assertTrue(logged(Log.ERROR, "AdMobAdProvider", "failed to load ad and fallback links-banner"));

		// once stopped, a tab change shows no new ad
		mMainController.pause().stop();
		assertEquals(0, mAdHolder.getChildCount());
		pressTab("Help");
		assertEquals(View.VISIBLE, mAdHolder.getVisibility());
	}

	@Test
	@Config(application = BoatingApp.class)
	public void theShippedConfigurationGivesEachTabItsDoubleClickAdWithAnAdMobFallback() {
		start();
		final SparseArray<AdProvider> providers = handedToController("mAdProviders");
		final Map<AdProvider, AdProvider> fallbacks = handedToController("mFallbackAdProviders");
		assertEquals(10, providers.size());
		assertEquals(10, fallbacks.size());
		final AdProvider hourly = providers.get(HOURLY);
		assertTrue(hourly instanceof DoubleClickAdProvider);
		assertEquals("/boating/hourly", hourly.getAd().getId());
		assertTrue(fallbacks.get(hourly) instanceof AdMobAdProvider);
		assertEquals("boating-hourly", fallbacks.get(hourly).getAd().getId());

		// the Links tab's banner is put in the holder and asked for an ad; the stand-in serves none
		pressTab("Links");
		assertEquals(View.VISIBLE, mAdHolder.getVisibility());
		assertTrue(mAdHolder.getChildAt(0) instanceof PublisherAdView);
		assertTrue(logged(Log.ERROR, "DoubleClickAdProvider", "failed to load ad and fallback /boating/links"));
	}

	@Test
	@Config(application = DefaultSlotsApp.class)
	public void eachTabGetsItsOwnAdOrTheDefaultSlot() {
		start();
		final SparseArray<AdProvider> providers = handedToController("mAdProviders");

		// without an ad of its own, the map tab gets the WSI ID and any other tab the client ID
		assertDefaultSlot(providers.get(MAP), "map-banner");
		assertDefaultSlot(providers.get(NOW), "client-banner");

		final AdProvider links = providers.get(LINKS);
		assertTrue(links instanceof AdMobAdProvider);
		assertEquals("links-banner", links.getAd().getId());

		// an ad without an ID is refused, so that tab keeps whatever ad was showing
		assertNull(providers.get(VIDEOS));
	}

	@Test
	@Config(application = NoTabAdsApp.class)
	public void withoutDefaultIdsATabWithoutItsOwnAdShowsNothing() {
		start();
		final SparseArray<AdProvider> providers = handedToController("mAdProviders");
		assertTrue(providers.get(MAP) instanceof NoAdProvider);
		assertSame(providers.get(MAP), providers.get(NOW));
	}

	@Test
	@Config(application = TwcLinksApp.class)
	public void theTwcAdOfAClosedScreenNoLongerHearsOfTheWeather() {
		start();
		final SparseArray<AdProvider> providers = handedToController("mAdProviders");
		final AdProvider links = providers.get(LINKS);
		assertTrue(links instanceof WSIAdTWCDFP);
		// the provider follows the weather of the current location from its start
		final Collection<?> weatherListeners = ReflectionHelpers.getField(
				((BoatingApp) mMain.getApplication()).getDataLayerAccessor().getWeatherDataProvider(),
				"mCurrentLocationWeatherForecastUpdateListeners");
		assertTrue(weatherListeners.contains(links));

		mMainController.pause().stop().destroy();
		assertFalse(weatherListeners.contains(links));
	}

	private static void assertDefaultSlot(AdProvider provider, String id) {
		assertTrue(String.valueOf(provider), provider instanceof MillennialAdProvider);
		assertEquals(AdvertisingType.MILLENNIAL, provider.getAd().getType());
		assertEquals(id, provider.getAd().getId());
	}

	private void pressTab(String title) {
		final ViewGroup tabs = (ViewGroup) mMain.findViewById(R.id.navigation_bar_content_holder);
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
		// the controller switches ads 200 ms after the last tab change
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	private static boolean logged(int level, String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.type == level && item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
