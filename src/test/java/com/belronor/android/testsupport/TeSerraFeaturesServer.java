package com.belronor.android.testsupport;

import com.belronor.stubs.server.GeoFeatures;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The TeSerra 3.0 geo feature layers of stubs/' GeoFeatures on a free port (see {@link #getDomain()}),
 * for the map tests, until the local server answers them itself: settings.json and capability.json
 * name every layer of GeoFeatures.layerIds() as a "geo" layer whose features are at
 * /tessera/features/&lt;layer id&gt;/&lt;valid time&gt;.gml?left=..&amp;right=..&amp;top=..&amp;bottom=..&amp;zoom=..
 * (the query the app adds), answered by GeoFeatures for that box and the moment of the request.
 */
public final class TeSerraFeaturesServer {

	private final HttpServer mServer;
	private final GeoFeatures mFeatures = new GeoFeatures();
	private final Set<String> mFailingLayers = ConcurrentHashMap.newKeySet();
	private final List<String> mFeatureRequests = Collections.synchronizedList(new ArrayList<String>());

	private TeSerraFeaturesServer() throws Exception {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/tessera/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		mServer.start();
	}

	public static TeSerraFeaturesServer start() throws Exception {
		return new TeSerraFeaturesServer();
	}

	/** What the configuration's Tessera/Domain is to be for this server. */
	public String getDomain() {
		return "http://localhost:" + mServer.getAddress().getPort() + "/tessera";
	}

	public void stop() {
		mServer.stop(0);
	}

	/** The layer's feature requests answer 500 from now on. */
	public void failLayer(String layerId) {
		mFailingLayers.add(layerId);
	}

	/** The feature requests received, path and query. */
	public List<String> featureRequests() {
		synchronized (mFeatureRequests) {
			return new ArrayList<String>(mFeatureRequests);
		}
	}

	private void serve(HttpExchange exchange) throws IOException {
		final URI uri = exchange.getRequestURI();
		final String path = uri.getPath();
		if (path.endsWith("/settings.json")) {
			final StringBuilder json = new StringBuilder("{\"layers\":[");
			for (String id : GeoFeatures.layerIds()) {
				json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"id\":\"").append(id)
						.append("\",\"_\":\"geo\",\"label\":\"").append(id).append("\",\"minZoom\":0,\"maxZoom\":16}");
			}
			send(exchange, 200, json.append("]}").toString());
		} else if (path.endsWith("/capability.json")) {
			final SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			final String validTime = format.format(new Date());
			final StringBuilder json = new StringBuilder("{\"s\":[0],\"uri\":\"http://localhost:")
					.append(mServer.getAddress().getPort()).append("/tessera/features/{n}/{v}.{e}\",\"layers\":[");
			for (String id : GeoFeatures.layerIds()) {
				json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"_\":\"geo\",\"n\":\"").append(id)
						.append("\",\"e\":\"gml\",\"v\":[{\"t\":\"").append(validTime).append("\",\"i\":[0],\"c\":\"c\"}]}");
			}
			send(exchange, 200, json.append("]}").toString());
		} else if (path.startsWith("/tessera/features/")) {
			mFeatureRequests.add(path + "?" + uri.getRawQuery());
			final String layerId = path.split("/")[3];
			final Map<String, Double> query = new HashMap<String, Double>();
			for (String pair : String.valueOf(uri.getRawQuery()).split("&")) {
				final String[] nameValue = pair.split("=", 2);
				if (nameValue.length == 2) {
					query.put(nameValue[0], Double.valueOf(nameValue[1]));
				}
			}
			final String gml = mFailingLayers.contains(layerId) ? null : mFeatures.gml(layerId, query.get("left"),
					query.get("bottom"), query.get("right"), query.get("top"), query.get("zoom").intValue(),
					System.currentTimeMillis());
			send(exchange, gml == null ? 500 : 200, gml == null ? "" : gml);
		} else {
			send(exchange, 404, "");
		}
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		final OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
