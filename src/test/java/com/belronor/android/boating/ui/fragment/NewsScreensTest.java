/*
 * Tests the news, links and help tabs of MasterActivity. FeedServers puts either the local server
 * or a failing one on the configured port. The tests open the main activity, click a tab by its
 * label and idle the looper. They then read fragments by tag and check what their web views were
 * asked to load. Feed fetches run off the main thread, so the news tests poll with waitFor until
 * rows or the retry dialog appear. Each test's servers are stopped in @After.
 */
package com.belronor.android.boating.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.belronor.android.boating.ui.fragment.FeedServers.idle;
import static com.belronor.android.boating.ui.fragment.FeedServers.tab;
import static com.belronor.android.boating.ui.fragment.FeedServers.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.boating.ui.MasterActivity;
import com.belronor.android.framework.app.rss.RSSItem;
import com.belronor.android.framework.app.ui.dialogs.AlertDialogFragment;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.intellicast.R;
import com.belronor.android.testsupport.ShadowXml;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.Callable;

/**
 * The news (10), links (9) and help (6) tabs of the main activity over the local server the shipped
 * configuration names (port 8089): the feed's items in the server's order, the retry dialog of a
 * failed fetch and its retry, an item's article (1002), the links page and a help section.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoatingApp.class, shadows = ShadowXml.class)
public class NewsScreensTest {

	private final FeedServers mServers = new FeedServers();
	/**
	 * Assigned by openMainActivity, which every test calls before reading it.
	 */
	private MasterActivity mMain;

	@After
	public void stopServers() {
		mServers.stopAll();
	}

	@Test
	public void newsTabListsTheFeedInTheServersOrderAndAnItemOpensItsArticle() throws Exception {
		// The server's base URL, used to check the links the feed's items carry.
		final String base = mServers.startLocalServer();
		final ListView list = openNewsTab();
		// The feed is fetched on a worker, so the list is polled until the adapter has any rows.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});

		final String[] titles = { "Small craft advisories: what they mean for you", "Navigating in fog",
				"Make a hurricane plan for your boat", "Lightning safety afloat" };
		assertEquals(titles.length, list.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			final View row = list.getAdapter().getView(i, null, list);
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.rss_item_title)).getText().toString());
			// Every row shows its details view.
			assertEquals(View.VISIBLE, row.findViewById(R.id.rss_item_details).getVisibility());
		}
		assertEquals(View.GONE, fragment("rss_list_fragment").getView().findViewById(android.R.id.empty).getVisibility());

		final RSSItem fog = (RSSItem) list.getAdapter().getItem(1);
		// The item's link is the served base URL plus the article path, so the article loads from
		// the same server.
		assertEquals(base + "/web/news/fog-on-the-water", fog.getUrl());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getItemIdAtPosition(1));
		idle();

		assertTrue(mMain.getNavigator().isDestinationActive(1002));
		final WebView article = (WebView) fragment("rss_details_fragment").getView().findViewById(R.id.rss_details_view);
		// Robolectric's shadow records the last URL passed to the web view; nothing is fetched.
		assertEquals(fog.getUrl(), shadowOf(article).getLastLoadedUrl());
	}

	@Test
	public void failedFetchShowsTheRetryDialogAndRetryFillsTheList() throws Exception {
		// The failing server takes the port, so the news fetch gets a 503.
		mServers.startFailingServer();
		final ListView list = openNewsTab();
		final Navigator navigator = mMain.getNavigator();
		// Waits until the navigator holds dialog 10009, the one the failed fetch opens.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return navigator.getDialog(10009) != null;
			}
		});

		final AlertDialogFragment dialog = navigator.getDialog(10009).asAlertDialogFragment();
		assertEquals(mMain.getString(R.string.failed_get_available_blog_entries),
				((TextView) dialog.getDialog().findViewById(R.id.wsi_alert_dialog_fragment_content_message_text))
						.getText().toString());
		// After the failure the list is empty and the empty view shows the no-entries text.
		assertEquals(0, list.getAdapter().getCount());
		final TextView empty = (TextView) fragment("rss_list_fragment").getView().findViewById(android.R.id.empty);
		assertEquals(mMain.getString(R.string.rss_no_blog_entries_available), empty.getText().toString());

		// the server is back: retry fetches the feed again
		mServers.stopFailingServer();
		mServers.startLocalServer();
		// The positive button triggers the fetch again, now answered by the local server.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		assertEquals(4, list.getAdapter().getCount());
		// Once the retry has filled the list, the navigator no longer holds dialog 10009.
		assertNull(navigator.getDialog(10009));
	}

	@Test
	public void linksTabLoadsItsPage() throws Exception {
		openMainActivity();
		tab(mMain, "Links").performClick();
		idle();

		assertTrue(mMain.getNavigator().isDestinationActive(9));
		final View page = fragment("web_page_fragment").getView();
		// The page's web view may sit anywhere in the fragment's hierarchy, so it is searched for.
		final WebView web = findWebView(page);
		assertNotNull(web);
		assertEquals("http://localhost:8089/web", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void helpSectionOpensTheConfiguredPage() throws Exception {
		openMainActivity();
		tab(mMain, "Help").performClick();
		idle();

		assertTrue(mMain.getNavigator().isDestinationActive(6));
		final View help = fragment("help_fragment").getView();
		final ViewGroup sections = (ViewGroup) help.findViewById(com.belronor.android.framework.app.R.id.help_screen_section_items_holder);
		// The help screen lists three sections; the first one carries the help header string.
		assertEquals(3, sections.getChildCount());
		final View helpSection = sections.getChildAt(0);
		assertEquals(mMain.getString(com.belronor.android.framework.app.R.string.help_screen_header),
				((TextView) helpSection.findViewById(com.belronor.android.framework.app.R.id.help_screen_section_item_text)).getText().toString());

		helpSection.performClick();
		idle();

		assertEquals(mMain.getString(com.belronor.android.framework.app.R.string.help_screen_header),
				((TextView) help.findViewById(com.belronor.android.framework.app.R.id.help_screen_section_content_header_title)).getText().toString());
		final WebView web = findWebView(help.findViewById(com.belronor.android.framework.app.R.id.help_screen_section_content_holder));
		final ShadowWebView shadowWeb = shadowOf(web);
		assertEquals("about:blank", shadowWeb.getLastLoadedUrl());
		// the blank page clears the section's history, then the section's page loads
		shadowWeb.getWebViewClient().onPageFinished(web, "about:blank");
		assertEquals("http://localhost:8089/web/help", shadowWeb.getLastLoadedUrl());
	}

	private ListView openNewsTab() {
		openMainActivity();
		tab(mMain, "News").performClick();
		idle();
		// Fails early when the click did not make destination 10 active, before the list is looked
		// up.
		assertTrue(mMain.getNavigator().isDestinationActive(10));
		return (ListView) fragment("rss_list_fragment").getView().findViewById(R.id.rss_list);
	}

	private void openMainActivity() {
		mMain = Robolectric.buildActivity(MasterActivity.class).setup().get();
		// Idling runs the activity's first fragment transactions so the tab bar and fragments
		// exist before a test reads them.
		idle();
	}

	private Fragment fragment(String tag) {
		final Fragment fragment = mMain.getSupportFragmentManager().findFragmentByTag(tag);
		// The tag is the assertion message, so a missing fragment is reported by name.
		assertNotNull(tag, fragment);
		return fragment;
	}

	private static WebView findWebView(View view) {
		// Depth-first search in child order that returns the first WebView found, or null when
		// there is none.
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				final WebView found = findWebView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
