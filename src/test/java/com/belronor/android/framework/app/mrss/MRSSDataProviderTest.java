/*
 * Serves two media RSS feeds and a PNG file from a loopback HttpServer. It drives MRSSDataProvider
 * through updateConfiguration and a registered listener until the listener receives a feed. The
 * download runs away from the test thread, and the delivery is posted to the main looper, so
 * download() alternates running the looper with short sleeps. The first test checks that
 * thumbnails arrive already loaded; the second looks up a Brightcove video by title id after its
 * feed has been delivered.
 */
package com.belronor.android.framework.app.mrss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.belronor.android.framework.app.rss.RSSFeed;
import com.belronor.android.framework.app.rss.RSSUpdateListener;
import com.brightcove.mobile.mediaapi.model.Video;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * The video feed reaches its listeners with the thumbnails already downloaded, so lists show them
 * at once (a thumbnail that can't be downloaded is left without image), and a Brightcove video is
 * found with the renditions its item lists.
 */
@RunWith(RobolectricTestRunner.class)
public class MRSSDataProviderTest {

	private HttpServer mServer;
	private String mBaseUrl;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port, and the port actually bound is read back for
		// the base URL.
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mBaseUrl = "http://localhost:" + mServer.getAddress().getPort();
		// The second item's thumbnail path has no handler, so the server answers it with 404 and
		// that item must end up without an image.
		final String feed = "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel>"
				+ "<item><title>Harbor</title><media:thumbnail url=\"" + mBaseUrl + "/harbor.png\"/></item>"
				+ "<item><title>Bay</title><media:thumbnail url=\"" + mBaseUrl + "/missing.png\"/></item>"
				+ "</channel></rss>";
		serve("/videos.xml", feed.getBytes("UTF-8"));
		// The two renditions are given at 240 and 800, and title id 987 is what findVideoById
		// looks up.
		final String brightcove = "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\""
				+ " xmlns:bc=\"http://www.brightcove.tv/link\"><channel>"
				+ "<item><title>Harbor</title><media:group>"
				+ "<media:content url=\"" + mBaseUrl + "/harbor_240.mp4\" bitrate=\"240\"/>"
				+ "<media:content url=\"" + mBaseUrl + "/harbor_800.mp4\" bitrate=\"800\"/>"
				+ "</media:group><bc:titleid>987</bc:titleid></item>"
				+ "</channel></rss>";
		serve("/brightcove.xml", brightcove.getBytes("UTF-8"));
		final ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 2×2 blue bitmap, compressed to PNG, gives a small image that decodes successfully.
		Bitmap.createBitmap(new int[] { Color.BLUE, Color.BLUE, Color.BLUE, Color.BLUE }, 2, 2,
				Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		serve("/harbor.png", png.toByteArray());
		// All handlers are registered before the server starts, so no request can reach a path
		// that is not yet served.
		mServer.start();
	}

	@After
	public void stopServer() {
		// A delay of 0 stops the server at once without waiting for exchanges still open.
		mServer.stop(0);
	}

	@Test
	public void thumbnailsAreDownloadedBeforeTheFeedIsDelivered() throws Exception {
		final RSSFeed feed = download(new MRSSDataProvider(), "/videos.xml");

		assertEquals(2, feed.getItems().size());
		assertNotNull(((MRSSItem) feed.getItems().get(0)).getThumbnail().getImage());
		assertNull(((MRSSItem) feed.getItems().get(1)).getThumbnail().getImage());
	}

	@Test
	public void brightcoveVideoIsFoundWithTheRenditionsOfItsItem() throws Exception {
		final MRSSDataProvider provider = new MRSSDataProvider();
		download(provider, "/brightcove.xml");

		final Video video = provider.findVideoById(987L);
		assertEquals(2, video.getRenditions().size());
		// The renditions keep the order of the feed's media:content elements, so index 1 is the
		// 800 one.
		assertEquals(mBaseUrl + "/harbor_800.mp4", video.getRenditions().get(1).getUrl());
		// the feed gives kbps, renditions bps
		assertEquals(240000, video.getRenditions().get(0).getEncodingRate());
		// An id that no delivered item carries gives null rather than an exception.
		assertNull(provider.findVideoById(988L));
	}

	private RSSFeed download(MRSSDataProvider provider, String path) throws InterruptedException {
		// The feed URL is set before the listener registers; the loop below only waits for the
		// listener to be called.
		provider.updateConfiguration(mBaseUrl + path, null);
		final RSSFeed[] delivered = new RSSFeed[1];
		provider.registerListener(new RSSUpdateListener() {
			@Override
			public void onPreRSSUpdate() {
			}

			@Override
			public void onRSSUpdated(RSSFeed rssFeed) {
				delivered[0] = rssFeed;
			}

			@Override
			public void onRSSUpdateFailed() {
			}
		});
		// The wait is capped at 20 seconds; on timeout null is returned and the caller's first
		// dereference fails.
		final long end = System.currentTimeMillis() + 20000;
		while (delivered[0] == null && System.currentTimeMillis() < end) {
			// Running the main looper delivers callbacks posted from the download thread, and the
			// short sleep gives that thread time to work.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return delivered[0];
	}

	private void serve(String path, final byte[] body) {
		mServer.createContext(path, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// The length is announced exactly, so the client reads the whole body and the
				// stream closes when it is done.
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
	}
}
