package com.belronor.android.framework.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Pair;

import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.exception.XmlParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.xml.sax.Attributes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ServerConnectivityUtilsTest {

	private static final String WEATHER_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<Weather><City Name=\"Zürich\"/><Day Index=\"1\"/><Day Index=\"2\"/><Phrase>Sunny</Phrase></Weather>";

	private HttpServer mServer;
	private String mBaseUrl;
	private String mReceivedForm;

	private void respond(final HttpExchange exchange, final int status, final byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		final OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	@Before
	public void startServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		mServer.createContext("/text", new HttpHandler() {
			@Override
			public void handle(final HttpExchange exchange) throws IOException {
				respond(exchange, 200, "{\"city\":\"Zürich\"}".getBytes("UTF-8"));
			}
		});
		mServer.createContext("/weather.xml", new HttpHandler() {
			@Override
			public void handle(final HttpExchange exchange) throws IOException {
				respond(exchange, 200, WEATHER_XML.getBytes("UTF-8"));
			}
		});
		mServer.createContext("/weather.xml.gz", new HttpHandler() {
			@Override
			public void handle(final HttpExchange exchange) throws IOException {
				final ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
				final GZIPOutputStream gzip = new GZIPOutputStream(gzipped);
				gzip.write(WEATHER_XML.getBytes("UTF-8"));
				gzip.close();
				respond(exchange, 200, gzipped.toByteArray());
			}
		});
		mServer.createContext("/broken.xml", new HttpHandler() {
			@Override
			public void handle(final HttpExchange exchange) throws IOException {
				respond(exchange, 200, "<Weather><Day></Weather>".getBytes("UTF-8"));
			}
		});
		mServer.createContext("/bytes", new HttpHandler() {
			@Override
			public void handle(final HttpExchange exchange) throws IOException {
				respond(exchange, 200, new byte[] {1, 2, 3, 4, 5});
			}
		});
		mServer.createContext("/missing", new HttpHandler() {
			@Override
			public void handle(final HttpExchange exchange) throws IOException {
				respond(exchange, 404, "not here".getBytes("UTF-8"));
			}
		});
		mServer.createContext("/register", new HttpHandler() {
			@Override
			public void handle(final HttpExchange exchange) throws IOException {
				final InputStream in = exchange.getRequestBody();
				final ByteArrayOutputStream body = new ByteArrayOutputStream();
				final byte[] buffer = new byte[1024];
				int read;
				while ((read = in.read(buffer)) != -1) {
					body.write(buffer, 0, read);
				}
				mReceivedForm = "POST".equals(exchange.getRequestMethod())
						? URLDecoder.decode(body.toString("UTF-8"), "UTF-8") : null;
				respond(exchange, mReceivedForm != null && mReceivedForm.contains("locationId") ? 200 : 400, new byte[0]);
			}
		});
		mServer.start();
		mBaseUrl = "http://localhost:" + mServer.getAddress().getPort();
	}

	@After
	public void stopServer() {
		mServer.stop(0);
	}

	/**
	 * Collects what an android.sax parser built the way the settings and data parsers build theirs
	 * sees.
	 */
	private static class WeatherCollector {
		final List<String> seen = new ArrayList<String>();
		final RootElement root = new RootElement("Weather");

		WeatherCollector() {
			root.getChild("City").setStartElementListener(new StartElementListener() {
				@Override
				public void start(final Attributes attributes) {
					seen.add("City " + ParserUtils.stringValue(attributes, "Name"));
				}
			});
			root.getChild("Day").setStartElementListener(new StartElementListener() {
				@Override
				public void start(final Attributes attributes) {
					seen.add("Day " + ParserUtils.intValue(attributes, "Index", 0));
				}
			});
			final Element phrase = root.getChild("Phrase");
			phrase.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(final String body) {
					seen.add("Phrase " + body);
				}
			});
		}
	}

	@Test
	public void textIsLoadedInTheGivenCharset() throws Exception {
		assertEquals("{\"city\":\"Zürich\"}", ServerConnectivityUtils.loadResourceAsString(mBaseUrl + "/text", "UTF-8"));
	}

	@Test
	public void xmlIsStreamedIntoTheSaxHandlerPlainOrGzipped() throws Exception {
		final List<String> expected = Arrays.asList("City Zürich", "Day 1", "Day 2", "Phrase Sunny");

		final WeatherCollector plain = new WeatherCollector();
		ServerConnectivityUtils.loadAndParseXml(mBaseUrl + "/weather.xml", plain.root.getContentHandler(), false);
		assertEquals(expected, plain.seen);

		final WeatherCollector gzipped = new WeatherCollector();
		ServerConnectivityUtils.loadAndParseXml(mBaseUrl + "/weather.xml.gz", gzipped.root.getContentHandler(), true);
		assertEquals(expected, gzipped.seen);
	}

	@Test
	public void malformedXmlIsAParseErrorNotAConnectionError() throws Exception {
		try {
			ServerConnectivityUtils.loadAndParseXml(mBaseUrl + "/broken.xml", new WeatherCollector().root.getContentHandler(), false);
			fail();
		} catch (XmlParseException expected) {
			// expected
		}
	}

	@Test
	public void bytesReplaceWhatTheReusedStreamHeld() throws Exception {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {9, 9});
		ServerConnectivityUtils.loadBytes(mBaseUrl + "/bytes", out, new byte[2]);
		assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, out.toByteArray());
	}

	@Test
	public void errorStatusesAndUnreachableServersAreConnectionErrors() throws Exception {
		try {
			ServerConnectivityUtils.loadResourceAsString(mBaseUrl + "/missing", "UTF-8");
			fail();
		} catch (ConnectionException expected) {
			assertTrue(expected.getMessage().contains("404"));
		}

		final ServerSocket socket = new ServerSocket(0);
		final int closedPort = socket.getLocalPort();
		socket.close();
		try {
			ServerConnectivityUtils.loadResourceAsString("http://localhost:" + closedPort + "/text", "UTF-8");
			fail();
		} catch (ConnectionException expected) {
			assertTrue(expected.getCause() instanceof IOException);
		}

		try {
			ServerConnectivityUtils.loadBitmap("not a url");
			fail();
		} catch (ConnectionException expected) {
			// expected
		}
	}

	@Test
	public void formPostSendsTheFieldsAndGivesTheStatus() throws Exception {
		final List<Pair<String, String>> fields = new ArrayList<Pair<String, String>>();
		fields.add(new Pair<String, String>("protocolId", "3"));
		fields.add(new Pair<String, String>("address", "a b&c"));
		fields.add(new Pair<String, String>("locationId", "USIL0225"));

		assertEquals(200, ServerConnectivityUtils.executePostHTTPRequest(mBaseUrl + "/register", fields)
				.getStatusLine().getStatusCode());
		assertEquals("protocolId=3&address=a b&c&locationId=USIL0225", mReceivedForm);

		assertEquals(400, ServerConnectivityUtils.executePostHTTPRequest(mBaseUrl + "/register",
				new ArrayList<Pair<String, String>>()).getStatusLine().getStatusCode());
	}

	@Test
	public void connectionTypeFollowsTheActiveNetwork() {
		final Context context = RuntimeEnvironment.getApplication();
		final ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(ServerConnectivityUtils.isNetworkAvailable(context));
		assertEquals(NetworkConnectionType.WIFI, ServerConnectivityUtils.getConnectionType(context));

		shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(NetworkConnectionType.MOBILE, ServerConnectivityUtils.getConnectionType(context));

		shadowOf(connectivityManager).setActiveNetworkInfo(null);
		assertFalse(ServerConnectivityUtils.isNetworkAvailable(context));
		assertEquals(NetworkConnectionType.UNKNOWN, ServerConnectivityUtils.getConnectionType(context));
	}
}
