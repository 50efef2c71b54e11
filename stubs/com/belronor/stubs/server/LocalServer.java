// The local replacement server: stands in for the servers the app talks to (weather reports and
// location search, alerts by id, push registration, the news feed and web pages, the video feed,
// the TeSerra map tile servers),
// as the shipped configuration res/raw/app_config.xml names them under http://localhost:8089. Its
// data files are in data/ beside these classes; README.md, "Local replacement server" lists the endpoints.
// Run by hand: java -cp target/classes com.belronor.stubs.server.LocalServer [port]
// (the port may also be given by the system property stubs.server.port; 8089 by default).
package com.belronor.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class LocalServer {

	public static final int DEFAULT_PORT = 8089;
	public static final String PORT_PROPERTY = "stubs.server.port";

	private static final String XML = "text/xml; charset=utf-8";
	private static final String JSON = "application/json; charset=utf-8";
	private static final String HTML = "text/html; charset=utf-8";
	private static final String TEXT = "text/plain; charset=utf-8";

	private static final String SERVICES_VERSION = "200904-01";
	private static final String REPORT_PATH = "Weather/Report";
	private static final String SEARCH_PATH = "Locations/Search";

	private final int mRequestedPort;
	private final Places mPlaces = new Places();
	private final WeatherModel mWeather = new WeatherModel();
	private final AlertBook mAlerts = new AlertBook();
	private final Feeds mFeeds = new Feeds();
	private final Stations mStations = new Stations(mPlaces, mWeather);
	private final Callouts mCallouts = new Callouts(mPlaces, mWeather);
	private final Inrix mInrix = new Inrix();
	private final Tessera mTessera = new Tessera();
	private final List<PushRegistration> mRegistrations = new ArrayList<PushRegistration>();
	private HttpServer mServer;
	private ExecutorService mExecutor;

	/**
	 * @param port the port to listen on; 0 for any free one (see {@link #getPort()})
	 */
	public LocalServer(int port) {
		mRequestedPort = port;
	}

	public static void main(String[] args) throws IOException {
		final int port = args.length > 0 ? Integer.parseInt(args[0])
				: Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
		final LocalServer server = new LocalServer(port);
		server.start();
		System.out.println("Local server listening on " + server.getBaseUrl());
	}

	/** Starts listening on the loopback address. */
	public synchronized void start() throws IOException {
		// Listens only on the loopback address, so unlike the public servers it stands in for, it
		// can be reached only from this machine; port 0 takes any free port, which getPort reports
		// after start.
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), mRequestedPort), 0);
		mServer.createContext("/", new Handler() {
			@Override
			void serve(HttpExchange exchange, String path) throws IOException {
				if ("/services".equals(path) || path.startsWith("/services/")) {
					services(exchange, path.substring("/services".length()));
				} else if ("/pws/cgi-bin/stationdata".equals(path)) {
					final String data = mStations.stationData(parseForm(exchange.getRequestURI().getRawQuery()), System.currentTimeMillis());
					send(exchange, data == null ? 400 : 200, data == null ? TEXT : JSON, data);
				} else if (path.startsWith("/pws/api/") && path.contains("/conditions_v11/q/")) {
					final String data = mStations.conditions(path.substring(path.indexOf("/q/") + 3), System.currentTimeMillis());
					send(exchange, data == null ? 404 : 200, data == null ? TEXT : JSON, data);
				} else if (path.startsWith("/alerts/")) {
					alert(exchange, path.substring("/alerts/".length()));
				} else if (path.startsWith("/push/register/")) {
					register(exchange, path.substring("/push/register/".length()));
				} else if (path.startsWith("/push/unregister/")) {
					unregister(exchange, path.substring("/push/unregister/".length()));
				} else if ("/rss".equals(path)) {
					send(exchange, 200, XML, mFeeds.rss(base(exchange), System.currentTimeMillis()));
				} else if ("/mrss".equals(path)) {
					send(exchange, 200, XML, mFeeds.mrss(base(exchange), System.currentTimeMillis()));
				} else if (path.startsWith("/mrss/thumbnails/") && path.endsWith(".png")) {
					final byte[] png = mFeeds.thumbnail(path.substring("/mrss/thumbnails/".length(), path.length() - 4));
					sendBytes(exchange, png == null ? 404 : 200, png == null ? TEXT : "image/png", png);
				} else if ("/web".equals(path) || "/web/".equals(path)) {
					send(exchange, 200, HTML, mFeeds.linksPage());
				} else if ("/web/help".equals(path)) {
					send(exchange, 200, HTML, mFeeds.helpPage());
				} else if (Inrix.PATH.equals(path) || path.startsWith(Inrix.PATH + "/")) {
					mInrix.serve(exchange, path);
				} else if (path.startsWith("/web/news/")) {
					final String page = mFeeds.newsPage(path.substring("/web/news/".length()));
					send(exchange, page == null ? 404 : 200, HTML, page);
				} else if (path.startsWith("/tiles/wind/")) {
					final byte[] png = WindImages.png(path.substring("/tiles/wind/".length()), System.currentTimeMillis());
					sendBytes(exchange, png == null ? 404 : 200, png == null ? TEXT : "image/png", png);
				} else if (Tessera.serves(path)) {
					final Tessera.Answer answer = mTessera.answer(path, parseForm(exchange.getRequestURI().getRawQuery()),
							base(exchange), System.currentTimeMillis());
					sendBytes(exchange, answer.status, answer.type, answer.body);
				} else {
					send(exchange, 404, TEXT, null);
				}
			}
		});
		mExecutor = Executors.newFixedThreadPool(4, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				final Thread thread = new Thread(r, "local-server");
				thread.setDaemon(true);
				return thread;
			}
		});
		mServer.setExecutor(mExecutor);
		mServer.start();
	}

	public synchronized void stop() {
		if (mServer != null) {
			mServer.stop(0);
			mExecutor.shutdown();
			mServer = null;
		}
	}

	/** The port listened on, once started. */
	public synchronized int getPort() {
		return mServer.getAddress().getPort();
	}

	/** For example "http://localhost:8089". */
	public String getBaseUrl() {
		return "http://localhost:" + getPort();
	}

	/** The push registrations held now, oldest first. */
	public List<PushRegistration> getPushRegistrations() {
		synchronized (mRegistrations) {
			return new ArrayList<PushRegistration>(mRegistrations);
		}
	}

	/** The TeSerra geo feature layer's requests answer 500 from now on (for tests of a failed load). */
	public void failGeoFeatures(String layerId) {
		mTessera.failFeatures(layerId);
	}

	/** The TeSerra 3.0 geo feature requests received, oldest first: each its path and query, as {name=value, ...}. */
	public List<String> getGeoFeatureRequests() {
		return mTessera.featureRequests();
	}

	/**
	 * /services/200904-01/&lt;service id&gt;/Weather/Report/&lt;location id&gt;?filter=...
	 * and /services/200904-01/&lt;service id&gt;/Locations/Search?query=...
	 */
	private void services(HttpExchange exchange, String path) throws IOException {
		final String[] parts = path.split("/", 4);
		if (parts.length < 4 || !SERVICES_VERSION.equals(parts[1]) || parts[2].isEmpty()) {
			send(exchange, 404, TEXT, null);
			return;
		}
		final String service = parts[3];
		final Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
		if (service.startsWith(REPORT_PATH + "/") && service.length() > REPORT_PATH.length() + 1) {
			final String locationId = service.substring(REPORT_PATH.length() + 1);
			final Place place = mPlaces.find(locationId);
			send(exchange, 200, XML, place == null ? WeatherReport.error(locationId)
					: new WeatherReport(mWeather, mAlerts).write(place, WeatherReport.sections(query.get("filter")),
							System.currentTimeMillis()));
		} else if (SEARCH_PATH.equals(service)) {
			final String text = query.get("query");
			final Xml xml = new Xml().open("LocationSearch").attr("Query", text);
			for (Place place : mPlaces.search(text)) {
				xml.open("Location").attr("Id", place.id).attr("City", place.name).attr("StateAbbr", place.state)
						.attr("Country", place.country).attr("Zip", place.zip).attr("Latitude", place.latitude)
						.attr("Longitude", place.longitude).close("Location");
			}
			send(exchange, 200, XML, xml.close("LocationSearch").toString());
		} else if (Callouts.isCallout(service)) {
			send(exchange, 200, XML, mCallouts.answer(service, System.currentTimeMillis()));
		} else {
			send(exchange, 404, TEXT, null);
		}
	}

	/** /alerts/&lt;id&gt; */
	private void alert(HttpExchange exchange, String id) throws IOException {
		final AlertBook.Issue issue = mAlerts.byId(id, System.currentTimeMillis());
		if (issue == null) {
			send(exchange, 404, TEXT, "Unknown alert " + id);
		} else {
			send(exchange, 200, JSON, AlertBook.toJson(issue));
		}
	}

	/** POST /push/register/&lt;site code&gt; with protocolId, typeId, address, deviceId, locationId. */
	private void register(HttpExchange exchange, String siteCode) throws IOException {
		final Map<String, String> form = readForm(exchange);
		if (form == null) {
			return;
		}
		final String[] values = required(form, "protocolId", "typeId", "address", "deviceId", "locationId");
		if (siteCode.isEmpty() || values == null) {
			send(exchange, 400, TEXT, "Site code, protocolId, typeId, address, deviceId and locationId are needed");
			return;
		}
		synchronized (mRegistrations) {
			for (PushRegistration registration : mRegistrations) {
				if (registration.isOf(siteCode, values[1], values[2], values[3])
						&& registration.locationId.equals(values[4])) {
					send(exchange, 200, TEXT, "Already registered");
					return;
				}
			}
			mRegistrations.add(new PushRegistration(siteCode, values[0], values[1], values[2], values[3], values[4]));
		}
		send(exchange, 200, TEXT, "Registered");
	}

	/** POST /push/unregister/&lt;site code&gt; with protocolId, typeId, address, deviceId. */
	private void unregister(HttpExchange exchange, String siteCode) throws IOException {
		final Map<String, String> form = readForm(exchange);
		if (form == null) {
			return;
		}
		final String[] values = required(form, "protocolId", "typeId", "address", "deviceId");
		if (siteCode.isEmpty() || values == null) {
			send(exchange, 400, TEXT, "Site code, protocolId, typeId, address and deviceId are needed");
			return;
		}
		int removed = 0;
		synchronized (mRegistrations) {
			for (Iterator<PushRegistration> it = mRegistrations.iterator(); it.hasNext();) {
				if (it.next().isOf(siteCode, values[1], values[2], values[3])) {
					it.remove();
					removed++;
				}
			}
		}
		send(exchange, 200, TEXT, "Unregistered " + removed);
	}

	/** The form of a POST; null (and 405 sent) for another method. */
	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			exchange.getResponseHeaders().set("Allow", "POST");
			send(exchange, 405, TEXT, null);
			return null;
		}
		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = exchange.getRequestBody()) {
			final byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				body.write(buffer, 0, read);
			}
		}
		return parseForm(new String(body.toByteArray(), StandardCharsets.US_ASCII));
	}

	/** The values of the named fields, or null if one is missing or empty. */
	private static String[] required(Map<String, String> form, String... names) {
		final String[] values = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			values[i] = form.get(names[i]);
			if (values[i] == null || values[i].trim().isEmpty()) {
				return null;
			}
		}
		return values;
	}

	/** name=value pairs joined by '&amp;', URL encoded in UTF-8. */
	static Map<String, String> parseForm(String encoded) {
		final Map<String, String> form = new HashMap<String, String>();
		if (encoded == null || encoded.isEmpty()) {
			return form;
		}
		for (String pair : encoded.split("&")) {
			final int eq = pair.indexOf('=');
			final String name = eq < 0 ? pair : pair.substring(0, eq);
			final String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return form;
	}

	/** Scheme and host the request was sent to, for links back to this server. */
	private String base(HttpExchange exchange) {
		final String host = exchange.getRequestHeaders().getFirst("Host");
		return "http://" + (host == null || host.isEmpty() ? "localhost:" + getPort() : host);
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		sendBytes(exchange, status, type, (body == null ? statusText(status) : body).getBytes(StandardCharsets.UTF_8));
	}

	static void sendBytes(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		final byte[] bytes = body == null ? statusText(status).getBytes(StandardCharsets.UTF_8) : body;
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String statusText(int status) {
		switch (status) {
		case 400:
			return "Bad request";
		case 404:
			return "Not found";
		case 405:
			return "Method not allowed";
		default:
			return "";
		}
	}

	/** Serves the decoded path of a request; a failure ends the exchange with 500. */
	private abstract static class Handler implements HttpHandler {

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			try {
				serve(exchange, exchange.getRequestURI().getPath());
			} catch (RuntimeException re) {
				send(exchange, 500, TEXT, "Server error: " + re);
			} finally {
				exchange.close();
			}
		}

		abstract void serve(HttpExchange exchange, String path) throws IOException;
	}
}
