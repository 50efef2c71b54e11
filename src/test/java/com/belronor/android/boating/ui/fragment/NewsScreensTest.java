package com.belronor.android.boating.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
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
import com.belronor.stubs.server.LocalServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

/**
 * The news (10), links (9) and help (6) tabs of the main activity over the local server the shipped
 * configuration names (port 8089): the feed's items in the server's order, the retry dialog of a
 * failed fetch and its retry, an item's article (1002), the links page and a help section.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoatingApp.class, shadows = ShadowXml.class)
public class NewsScreensTest {

	private static final int SERVICES_PORT = 8089;

	private LocalServer mServer;
	/** Answers 503 to every request on the services port, as a server that is down. */
	private HttpServer mFailingServer;
	private MasterActivity mMain;

	@After
	public void stopServers() {
		stopFailingServer();
		if (mServer != null) {
			mServer.stop();
		}
	}

	@Test
	public void newsTabListsTheFeedInTheServersOrderAndAnItemOpensItsArticle() throws Exception {
		startLocalServer();
		final ListView list = openNewsTab();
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
			assertEquals(View.VISIBLE, row.findViewById(R.id.rss_item_details).getVisibility());
		}
		assertEquals(View.GONE, fragment("rss_list_fragment").getView().findViewById(android.R.id.empty).getVisibility());

		final RSSItem fog = (RSSItem) list.getAdapter().getItem(1);
		assertEquals(mServer.getBaseUrl() + "/web/news/fog-on-the-water", fog.getUrl());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getItemIdAtPosition(1));
		idle();

		assertTrue(mMain.getNavigator().isDestinationActive(1002));
		final WebView article = (WebView) fragment("rss_details_fragment").getView().findViewById(R.id.rss_details_view);
		assertEquals(fog.getUrl(), shadowOf(article).getLastLoadedUrl());
	}

	@Test
	public void failedFetchShowsTheRetryDialogAndRetryFillsTheList() throws Exception {
		startFailingServer();
		final ListView list = openNewsTab();
		final Navigator navigator = mMain.getNavigator();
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
		assertEquals(0, list.getAdapter().getCount());
		final TextView empty = (TextView) fragment("rss_list_fragment").getView().findViewById(android.R.id.empty);
		assertEquals(mMain.getString(R.string.rss_no_blog_entries_available), empty.getText().toString());

		// the server is back: retry fetches the feed again
		stopFailingServer();
		startLocalServer();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		assertEquals(4, list.getAdapter().getCount());
		assertNull(navigator.getDialog(10009));
	}

	@Test
	public void linksTabLoadsItsPage() throws Exception {
		openMainActivity();
		tab("Links").performClick();
		idle();

		assertTrue(mMain.getNavigator().isDestinationActive(9));
		final View page = fragment("web_page_fragment").getView();
		final WebView web = findWebView(page);
		assertNotNull(web);
		assertEquals("http://localhost:8089/web", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void helpSectionOpensTheConfiguredPage() throws Exception {
		openMainActivity();
		tab("Help").performClick();
		idle();

		assertTrue(mMain.getNavigator().isDestinationActive(6));
		final View help = fragment("help_fragment").getView();
		final ViewGroup sections = (ViewGroup) help.findViewById(com.belronor.android.framework.app.R.id.help_screen_section_items_holder);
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
		tab("News").performClick();
		idle();
		assertTrue(mMain.getNavigator().isDestinationActive(10));
		return (ListView) fragment("rss_list_fragment").getView().findViewById(R.id.rss_list);
	}

	private void openMainActivity() {
		mMain = Robolectric.buildActivity(MasterActivity.class).setup().get();
		idle();
	}

	private View tab(String name) {
		final ViewGroup tabs = (ViewGroup) mMain.findViewById(R.id.navigation_bar_content_holder);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			final TextView text = (TextView) tabs.getChildAt(i).findViewById(R.id.navigation_bar_item_text);
			if (text != null && name.contentEquals(text.getText())) {
				return tabs.getChildAt(i);
			}
		}
		throw new AssertionError("no tab " + name);
	}

	private Fragment fragment(String tag) {
		final Fragment fragment = mMain.getSupportFragmentManager().findFragmentByTag(tag);
		assertNotNull(tag, fragment);
		return fragment;
	}

	private static WebView findWebView(View view) {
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

	private void startLocalServer() throws Exception {
		mServer = new LocalServer(SERVICES_PORT);
		// other test runs on this machine may hold the port for a while
		for (int attempt = 1;; attempt++) {
			try {
				mServer.start();
				return;
			} catch (BindException be) {
				if (attempt == 120) {
					throw be;
				}
				Thread.sleep(500);
			}
		}
	}

	private void startFailingServer() throws Exception {
		for (int attempt = 1;; attempt++) {
			try {
				mFailingServer = HttpServer.create(
						new InetSocketAddress(InetAddress.getLoopbackAddress(), SERVICES_PORT), 0);
				break;
			} catch (BindException be) {
				if (attempt == 120) {
					throw be;
				}
				Thread.sleep(500);
			}
		}
		mFailingServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				exchange.sendResponseHeaders(503, -1);
				exchange.close();
			}
		});
		mFailingServer.start();
	}

	private void stopFailingServer() {
		if (mFailingServer != null) {
			mFailingServer.stop(0);
			mFailingServer = null;
		}
	}

	/** Runs the main looper until the condition holds, while the feed downloads on its worker. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		final long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
