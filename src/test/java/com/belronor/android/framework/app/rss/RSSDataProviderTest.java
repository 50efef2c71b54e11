/*
 * Runs RSSDataProvider against an in-process JDK HttpServer that serves one fixed RSS document on
 * a free loopback port. Each test points the provider at a URL on that server and registers a
 * recording listener. It then pumps Robolectric's main looper until the listener has seen a final
 * callback, and checks the sequence of callbacks. The success case also checks that a listener
 * added while the feed is fresh gets the same feed at once. The failure case asks for a path the
 * server has no handler for.
 */
package com.belronor.android.framework.app.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.belronor.android.framework.map.settings.Polling;
import com.belronor.android.framework.map.settings.PollingUnit;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The provider downloads the configured feed from a local server and tells its listeners on the
 * main thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RSSDataProviderTest {

	/**
	 * A minimal RSS 2.0 document with one item. It is ASCII only, so getBytes with the platform
	 * charset gives the same bytes on any machine, and FEED.length is the exact content length.
	 */
	private static final byte[] FEED = ("<rss version=\"2.0\"><channel><title>Blog</title>"
			+ "<item><title>Gale warning</title><link>http://localhost/gale</link></item>"
			+ "</channel></rss>").getBytes();

	private HttpServer mServer;
	private String mBaseUrl;

	@Before
	public void startServer() throws IOException {
		// The loopback address with port 0 lets the OS choose a free port. A backlog of 0 means
		// the system default.
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Only /feed.xml gets a handler, so the failure test's /missing.xml matches no context and
		// receives an error status from the server.
		mServer.createContext("/feed.xml", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// Headers must be sent before the body is written. The fixed length tells the
				// client where the body ends, and closing the stream finishes the exchange.
				exchange.sendResponseHeaders(200, FEED.length);
				OutputStream body = exchange.getResponseBody();
				body.write(FEED);
				body.close();
			}
		});
		mServer.start();
		// The URL is built from the port the server actually bound, which is only known after
		// create.
		mBaseUrl = "http://localhost:" + mServer.getAddress().getPort();
	}

	@After
	public void stopServer() {
		mServer.stop(0);
	}

	@Test
	public void registeredListenerGetsTheDownloadedFeed() throws Exception {
		final RSSDataProvider provider = new RSSDataProvider();
		// A polling interval of 3600 seconds keeps the first download fresh for the rest of the
		// test; the second listener below depends on that.
		provider.updateConfiguration(mBaseUrl + "/feed.xml", new Polling(PollingUnit.SEC, 3600));
		final RecordingListener listener = new RecordingListener();

		provider.registerListener(listener);
		waitForResult(listener);

		assertEquals("[pre, updated]", listener.events.toString());
		assertEquals("Gale warning", listener.feed.getItems().get(0).toString());
		assertEquals("http://localhost/gale", listener.feed.getItems().get(0).getUrl());

		// a listener registering while the feed is fresh gets it without a new download
		final RecordingListener second = new RecordingListener();
		// Nothing waits or idles here, so the cached feed must reach the second listener inside
		// registerListener itself. It arrives with no pre event and as the very same RSSFeed
		// instance.
		provider.registerListener(second);
		assertEquals("[updated]", second.events.toString());
		assertTrue(second.feed == listener.feed);
	}

	@Test
	public void failedDownloadIsReported() throws Exception {
		final RSSDataProvider provider = new RSSDataProvider();
		// The null polling only matters for configuration; what the test checks is that a download
		// that gets an error status is reported as failed.
		provider.updateConfiguration(mBaseUrl + "/missing.xml", null);
		final RecordingListener listener = new RecordingListener();

		provider.registerListener(listener);
		waitForResult(listener);

		assertEquals("[pre, failed]", listener.events.toString());
	}

	/**
	 * Polls for up to 20000 ms, idling the main looper every 20 ms so that callbacks the provider
	 * posts to the main thread get to run. The final idle flushes anything posted after the last
	 * check. A timeout throws nothing: the events list is then incomplete and the caller's
	 * assertions fail.
	 */
	private static void waitForResult(RecordingListener listener) throws InterruptedException {
		final long end = System.currentTimeMillis() + 20000;
		while (!listener.done() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Records each callback as a word in call order, so a single string comparison checks both
	 * which callbacks came and their sequence. done becomes true on either final callback, updated
	 * or failed.
	 */
	private static class RecordingListener implements RSSUpdateListener {
		final List<String> events = new ArrayList<String>();
		RSSFeed feed;

		@Override
		public void onPreRSSUpdate() {
			events.add("pre");
		}

		@Override
		public void onRSSUpdated(RSSFeed rssFeed) {
			feed = rssFeed;
			events.add("updated");
		}

		@Override
		public void onRSSUpdateFailed() {
			events.add("failed");
		}

		boolean done() {
			return events.contains("updated") || events.contains("failed");
		}
	}
}
