// Part of the local replacement server: stands in for the INRIX mobile API the map's traffic overlay
// (INRIXServerConnectorImpl, INRIXTrafficIncidentsLoader) and the routes API (InrixRoutesServerConnector,
// InrixRoutesParserImpl) talk to, at the configuration's <Inrix><Domain> (http://localhost:8089/inrix). Its
// incidents are in data/inrix_incidents.txt; README.md, "Local replacement server" lists the requests.
package com.belronor.stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The INRIX requests, told apart by their Action parameter: at /inrix device registration and
 * authentication, at /inrix/mobile (the "Mobile" server path the authentication hands out)
 * incidents in a radius and route finding, at /inrix/tts (the "TTS" path) traffic tiles.
 */
final class Inrix {

	/** The path of the configuration's Domain. */
	static final String PATH = "/inrix";

	private static final String MOBILE_PATH = PATH + "/mobile";
	private static final String TILES_PATH = PATH + "/tts";
	private static final String XML = "text/xml; charset=utf-8";

	/** How long an authentication token lasts. */
	private static final long TOKEN_LIFETIME_MS = 60 * 60 * 1000L;
	/** Signs the tokens, so a token stays good for another instance of the server. */
	private static final String TOKEN_SECRET = "local-inrix";

	private static final double KM_PER_MILE = 1.609344;
	/** Speed on roads free of traffic, and the congested speed of the direct route, in mph. */
	private static final double FREE_FLOW_MPH = 60;
	private static final double DIRECT_ROUTE_MPH = 42;
	/** Each alternate leaves the direct line by this share of a leg's length more than the one before. */
	private static final double ALTERNATE_OFFSET = 0.15;

	private static final String[] INCIDENT_TYPE_NAMES = { "Construction", "Events", "Flow", "Incidents" };

	private final List<String[]> mIncidents = DataFile.read("inrix_incidents.txt", 10);
	/** Registered devices: INRIX device id to hardware id. */
	private final Map<String, String> mDevices = new HashMap<String, String>();

	void serve(HttpExchange exchange, String path) throws IOException {
		final Map<String, String> query = LocalServer.parseForm(exchange.getRequestURI().getRawQuery());
		final String action = query.get("Action");
		final long now = System.currentTimeMillis();
		if (PATH.equals(path) && "Mobile.Device.Register".equals(action)) {
			register(exchange, query, now);
		} else if (PATH.equals(path) && "Mobile.Device.Auth".equals(action)) {
			authenticate(exchange, query, now);
		} else if (!(MOBILE_PATH.equals(path) || TILES_PATH.equals(path))) {
			LocalServer.sendBytes(exchange, 404, "text/plain; charset=utf-8", null);
		} else if (!isValidToken(query.get("Token"), now)) {
			error(exchange, 401, 401, "Token missing, unknown or expired", now);
		} else if (MOBILE_PATH.equals(path) && "Mobile.Incidents.Radius".equals(action)) {
			incidents(exchange, query, now);
		} else if (MOBILE_PATH.equals(path) && "Mobile.Route.Find".equals(action)) {
			findRoute(exchange, query, now);
		} else if (TILES_PATH.equals(path) && "Mobile.Tile".equals(action)) {
			tile(exchange, query);
		} else {
			error(exchange, 400, 400, "Unknown action " + action, now);
		}
	}

	/** Mobile.Device.Register: the same device id for the same vendor and hardware id. */
	private void register(HttpExchange exchange, Map<String, String> query, long now) throws IOException {
		final String vendorId = query.get("VendorID");
		final String hardwareId = query.get("HardwareID");
		if (isEmpty(vendorId) || isEmpty(hardwareId) || isEmpty(query.get("AppVersion"))
				|| isEmpty(query.get("DeviceModel")) || isEmpty(query.get("SystemVersion")) || isEmpty(query.get("Token"))) {
			error(exchange, 400, 400, "VendorID, HardwareID, AppVersion, DeviceModel, SystemVersion and Token are needed", now);
			return;
		}
		final String deviceId = UUID.nameUUIDFromBytes((vendorId + "|" + hardwareId).getBytes(StandardCharsets.UTF_8))
				.toString();
		synchronized (mDevices) {
			mDevices.put(deviceId, hardwareId);
		}
		final Xml xml = document("RegisterDevice", 0, "OK", now);
		sendXml(exchange, 200, xml.element("DeviceId", deviceId).close("Inrix"));
	}

	/**
	 * Mobile.Device.Auth: the Token must be the SHA-1 of "vendor|device id|hardware id" in lower
	 * case, for a registered device.
	 */
	private void authenticate(HttpExchange exchange, Map<String, String> query, long now) throws IOException {
		final String vendorId = query.get("VendorID");
		final String deviceId = query.get("deviceID");
		final String hardwareId;
		synchronized (mDevices) {
			hardwareId = deviceId == null ? null : mDevices.get(deviceId);
		}
		if (hardwareId == null || !sha1((vendorId + "|" + deviceId + "|" + hardwareId).toLowerCase(Locale.US))
				.equals(query.get("Token"))) {
			error(exchange, 403, 403, "Device not registered or token mismatch", now);
			return;
		}
		// Tokens are built here instead of coming from the real service: the device id, the expiry
		// rounded down to the second, and a SHA-1 over a fixed secret. isValidToken recomputes
		// that hash, so no list of issued tokens is kept.
		final long expiry = (now + TOKEN_LIFETIME_MS) / 1000 * 1000;
		final String token = deviceId + "." + expiry + "." + sha1(TOKEN_SECRET + "|" + deviceId + "|" + expiry);
		final String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
		final Xml xml = document("AuthDevice", 0, "OK", now).open("AuthResponse");
		xml.open("AuthToken").attr("expiry", utc(expiry)).text(token).close("AuthToken");
		xml.open("ServerPaths");
		xml.open("ServerPath").attr("type", "Mobile").attr("region", "NA").text(base + MOBILE_PATH).close("ServerPath");
		xml.open("ServerPath").attr("type", "TTS").attr("region", "NA").text(base + TILES_PATH).close("ServerPath");
		sendXml(exchange, 200, xml.close("ServerPaths").close("AuthResponse").close("Inrix"));
	}

	private static boolean isValidToken(String token, long now) {
		final String[] parts = token == null ? new String[0] : token.split("\\.");
		if (parts.length != 3) {
			return false;
		}
		try {
			return Long.parseLong(parts[1]) > now
					&& sha1(TOKEN_SECRET + "|" + parts[0] + "|" + parts[1]).equals(parts[2]);
		} catch (NumberFormatException nfe) {
			return false;
		}
	}

	/**
	 * Mobile.Incidents.Radius with center=latitude|longitude, Radius in miles and IncidentType a
	 * list of Construction, Events, Flow, Incidents: the incidents of those types inside the circle
	 * that have not ended yet.
	 */
	private void incidents(HttpExchange exchange, Map<String, String> query, long now) throws IOException {
		final String[] center = query.containsKey("center") ? query.get("center").split("\\|") : new String[0];
		final double latitude;
		final double longitude;
		final double radius;
		try {
			latitude = Double.parseDouble(center[0]);
			longitude = Double.parseDouble(center[1]);
			radius = Double.parseDouble(query.get("Radius"));
		} catch (RuntimeException re) {
			error(exchange, 400, 400, "center=latitude|longitude and Radius are needed", now);
			return;
		}
		final String types = "," + (query.containsKey("IncidentType") ? query.get("IncidentType") : "Incidents") + ",";
		final Xml xml = document("GetIncidentsInRadius", 0, "OK", now).open("Incidents");
		for (String[] incident : mIncidents) {
			final int type = Integer.parseInt(incident[1]);
			final double lat = Double.parseDouble(incident[3]);
			final double lon = Double.parseDouble(incident[4]);
			// Start and end come from the data file as minutes counted from the current time,
			// unlike real incidents with fixed times, so each incident keeps the same place in
			// time on every request. An incident is left out only when its start and duration
			// offsets add up to zero or less.
			final long start = now + Long.parseLong(incident[7]) * 60000L;
			final long end = start + Long.parseLong(incident[8]) * 60000L;
			if (end <= now || !types.contains("," + INCIDENT_TYPE_NAMES[type - 1] + ",")
					|| Place.milesBetween(latitude, longitude, lat, lon) > radius) {
				continue;
			}
			xml.open("Incident").attr("id", incident[0]).attr("version", 1).attr("type", type)
					.attr("eventCode", incident[2]).attr("latitude", lat).attr("longitude", lon)
					.attr("startTime", utc(start)).attr("endTime", utc(end)).attr("impacting", "Y");
			xml.open("ParameterizedDescription").element("EventCode", incident[2]).element("RoadName", incident[5])
					.element("Direction", incident[6]).close("ParameterizedDescription");
			xml.element("FullDesc", incident[9]).close("Incident");
		}
		sendXml(exchange, 200, xml.close("Incidents").close("Inrix"));
	}

	/**
	 * Mobile.Route.Find with the way points wp_1, wp_2..., MaxAlternates and Units (1 metric,
	 * else miles): the direct route along great circles between the way points, then each
	 * alternate through a point beside the middle of every leg, alternately left and right of it
	 * and farther out each time.
	 */
	private void findRoute(HttpExchange exchange, Map<String, String> query, long now) throws IOException {
		final List<double[]> wayPoints = new ArrayList<double[]>();
		try {
			for (int i = 1; query.containsKey("wp_" + i); i++) {
				final String[] point = query.get("wp_" + i).split(",");
				wayPoints.add(new double[] { Double.parseDouble(point[0]), Double.parseDouble(point[1]) });
			}
		} catch (RuntimeException re) {
			error(exchange, 400, 400, "Way points are latitude,longitude", now);
			return;
		}
		if (wayPoints.size() < 2) {
			error(exchange, 400, 400, "A route needs two way points or more (wp_1, wp_2...)", now);
			return;
		}
		final int alternates = query.containsKey("MaxAlternates") ? Integer.parseInt(query.get("MaxAlternates")) : 0;
		final boolean metric = "1".equals(query.get("Units"));
		final Xml xml = document("FindRoute", 0, "OK", now).open("Trip");
		for (int route = 0; route <= alternates; route++) {
			// alternates 1, 2, 3...: left, right, farther left...
			final double offset = ALTERNATE_OFFSET * ((route + 1) / 2) * (route % 2 == 1 ? 1 : -1);
			double miles = 0;
			final StringBuilder via = new StringBuilder();
			for (int leg = 1; leg < wayPoints.size(); leg++) {
				final double[] from = wayPoints.get(leg - 1);
				final double[] to = wayPoints.get(leg);
				if (offset == 0) {
					miles += Place.milesBetween(from[0], from[1], to[0], to[1]);
				} else {
					final double[] beside = beside(from, to, offset);
					miles += Place.milesBetween(from[0], from[1], beside[0], beside[1])
							+ Place.milesBetween(beside[0], beside[1], to[0], to[1]);
					via.append(via.length() == 0 ? " via " : ", ").append(String.format(Locale.US, "%.3f,%.3f", beside[0],
							beside[1]));
				}
			}
			// alternates are longer and less congested
			final double mph = Math.min(FREE_FLOW_MPH, DIRECT_ROUTE_MPH + 6 * route);
			final int minutes = (int) Math.round(miles / mph * 60);
			final int uncongested = (int) Math.round(miles / FREE_FLOW_MPH * 60);
			final double ratio = mph / FREE_FLOW_MPH;
			final double unit = metric ? KM_PER_MILE : 1;
			xml.open("Route").attr("id", route + 1).attr("routeQuality", ratio >= 0.9 ? 3 : ratio >= 0.7 ? 2 : ratio >= 0.5 ? 1 : 0)
					.attr("totalDistance", String.format(Locale.US, "%.1f", miles * unit))
					.attr("travelTimeMinutes", minutes).attr("uncongestedTravelTimeMinutes", uncongested)
					.attr("abnormalityMinutes", minutes - uncongested)
					.attr("averageSpeed", String.format(Locale.US, "%.1f", mph * unit)).attr("hasClosures", false)
					.attr("trafficConsidered", true).attr("statusId", 0);
			xml.open("Summary").element("Text", (route == 0 ? "Direct route" : "Alternate route " + route) + via
					+ String.format(Locale.US, ", %.1f %s, %d min", miles * unit, metric ? "km" : "mi", minutes))
					.close("Summary").close("Route");
		}
		sendXml(exchange, 200, xml.close("Trip").close("Inrix"));
	}

	/**
	 * The point beside the middle of the leg from a to b, the given share of the leg's length to
	 * its left (positive) or right (negative), on a plane true to scale at the middle.
	 */
	private static double[] beside(double[] a, double[] b, double share) {
		final double middleLat = (a[0] + b[0]) / 2;
		final double middleLon = (a[1] + b[1]) / 2;
		final double cos = Math.cos(Math.toRadians(middleLat));
		final double north = b[0] - a[0];
		final double east = (b[1] - a[1]) * cos;
		return new double[] { middleLat + share * east, middleLon - share * north / cos };
	}

	/** Mobile.Tile: a PNG of the asked width and height, greener the deeper the quadkey's level. */
	private void tile(HttpExchange exchange, Map<String, String> query) throws IOException {
		final int width = query.containsKey("width") ? Integer.parseInt(query.get("width")) : 256;
		final int height = query.containsKey("height") ? Integer.parseInt(query.get("height")) : 256;
		final String quadkey = query.containsKey("quadkey") ? query.get("quadkey") : "";
		// Unlike real traffic tiles, which draw flow along roads, each tile is a single solid
		// green. Its strength starts at 96 and rises 8 per quadkey digit, reaching the 255 cap at
		// 20 digits.
		final int green = Math.min(255, 96 + 8 * quadkey.length());
		LocalServer.sendBytes(exchange, 200, "image/png", Feeds.solidPng(width, height, green << 8));
	}

	/** The root element with the attributes every answer has; the caller closes it. */
	private static Xml document(String docType, int statusId, String statusText, long now) {
		return new Xml().open("Inrix").attr("docType", docType).attr("versionNumber", "5.0")
				.attr("createdDate", utc(now)).attr("statusId", statusId).attr("statusText", statusText)
				.attr("responseId", UUID.randomUUID());
	}

	private static void error(HttpExchange exchange, int httpStatus, int statusId, String text, long now)
			throws IOException {
		sendXml(exchange, httpStatus, document("Error", statusId, text, now).close("Inrix"));
	}

	private static String utc(long ms) {
		return WeatherReport.gmtFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(ms);
	}

	private static String sha1(String text) {
		try {
			final StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException nsae) {
			throw new IllegalStateException(nsae);
		}
	}

	private static boolean isEmpty(String value) {
		return value == null || value.trim().isEmpty();
	}

	private static void sendXml(HttpExchange exchange, int status, Xml xml) throws IOException {
		LocalServer.sendBytes(exchange, status, XML, xml.toString().getBytes(StandardCharsets.UTF_8));
	}
}
