// Part of the local replacement server: the map tile servers, TeSerra 3.0 (capability.json,
// settings.json, tiles and geo features under /tessera) and TeSerra 2.0 (token.axd, tiles.axd,
// features.axd, tiles and geo features under /tiles/<culture>), in the forms the app's TeSerra
// connectors request (see README.md, "Local replacement server"). The tile layers come from
// data/tessera.txt, their frames from the time of the request; tiles are drawn per request from
// the layer's colour field at the frame's time. Geo features are answered by GeoFeatures.
package com.belronor.stubs.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

final class Tessera {

	static final String PREFIX_30 = "/tessera/";
	static final String PREFIX_20 = "/tiles/";

	private static final String JSON = "application/json; charset=utf-8";
	private static final String XML = "text/xml; charset=utf-8";
	private static final String TEXT = "text/plain; charset=utf-8";
	private static final String PNG = "image/png";

	private static final long MINUTE_MS = 60L * 1000L;
	private static final long HOUR_MS = 60L * MINUTE_MS;
	private static final int TILE_SIZE = 256;
	/** Cache modifiers ("s") capability.json names; the tile URL template has no {s}. */
	private static final String CACHE_MODIFIERS = "[1,2,3,4]";
	/** Minutes between the frames of the geo feature layers. */
	private static final int GEO_FEATURES_STEP_MINUTES = 5;
	/** The cipher ("c") of each frame: also the first path segment of its URL. */
	private static final String TILES = "tiles";
	private static final String FEATURES = "features";

	/** An answer: status, content type and body. */
	static final class Answer {
		final int status;
		final String type;
		final byte[] body;

		Answer(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		Answer(int status, String type, String body) {
			this(status, type, body.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A line of data/tessera.txt. */
	static final class Layer {
		final String id;
		final String label;
		final int minZoom;
		final int maxZoom;
		final boolean future;
		final long stepMs;
		final int frames;
		final long modelRunMs;
		final String field;

		Layer(String[] r) {
			id = r[0];
			label = r[1];
			minZoom = Integer.parseInt(r[2]);
			maxZoom = Integer.parseInt(r[3]);
			future = "future".equals(r[4]);
			stepMs = Long.parseLong(r[5]) * MINUTE_MS;
			frames = Integer.parseInt(r[6]);
			modelRunMs = Long.parseLong(r[7]) * MINUTE_MS;
			field = r[8];
		}

		/** The latest past frames up to now, oldest first. */
		List<Long> pastFrames(long now) {
			final List<Long> times = new ArrayList<Long>(frames);
			final long last = floor(now, stepMs);
			for (int i = frames - 1; i >= 0; i--) {
				times.add(last - i * stepMs);
			}
			return times;
		}

		/** Start of the latest model run (index 0) and of the one before (1). */
		long modelRun(long now, int index) {
			return floor(now, modelRunMs) - index * modelRunMs;
		}

		/** The frames of a model run, the first one step after the run. */
		List<Long> runFrames(long run) {
			final List<Long> times = new ArrayList<Long>(frames);
			for (int i = 1; i <= frames; i++) {
				times.add(run + i * stepMs);
			}
			return times;
		}

		/** Whether a frame of this time is listed now or was one step ago. */
		boolean hasFrame(long time, long now) {
			if (time % stepMs != 0) {
				return false;
			}
			if (!future) {
				final long last = floor(now, stepMs);
				return time <= last && time >= last - frames * stepMs;
			}
			for (int run = 0; run <= 2; run++) {
				final long start = modelRun(now, run);
				if (time > start && time <= start + frames * stepMs) {
					return true;
				}
			}
			return false;
		}
	}

	private final List<Layer> mLayers = new ArrayList<Layer>();
	private final GeoFeatures mGeoFeatures = new GeoFeatures();
	/** Geo feature layers that answer 500, as those of a feature server with the layer down. */
	private final Set<String> mFailingFeatures = ConcurrentHashMap.newKeySet();
	/** The 3.0 geo feature requests received, each its path and query. */
	private final List<String> mFeatureRequests = new CopyOnWriteArrayList<String>();

	Tessera() {
		for (String[] r : DataFile.read("tessera.txt", 9)) {
			mLayers.add(new Layer(r));
		}
	}

	/** Whether the path is one of this server's. */
	static boolean serves(String path) {
		return path.startsWith(PREFIX_30) || (path.startsWith(PREFIX_20) && culture20(path) != null);
	}

	/**
	 * @param path the decoded path, one {@link #serves(String)} accepts
	 * @param query the request's query parameters
	 * @param base scheme and host the request was sent to, for the URLs handed out
	 * @param now the time of the request
	 */
	Answer answer(String path, Map<String, String> query, String base, long now) {
		if (path.startsWith(PREFIX_30)) {
			return answer30(path.substring(PREFIX_30.length()).split("/"), query, base, now);
		}
		final String culture = culture20(path);
		return answer20(culture, path.substring(PREFIX_20.length() + culture.length() + 1), query, base, now);
	}

	/** The geo feature layer's requests answer 500 from now on. */
	void failFeatures(String layerId) {
		mFailingFeatures.add(layerId);
	}

	List<String> featureRequests() {
		return new ArrayList<String>(mFeatureRequests);
	}

	// ---- TeSerra 3.0

	/**
	 * &lt;release&gt;/&lt;culture&gt;/&lt;member&gt;/&lt;map&gt;/capability.json and settings.json;
	 * tiles/&lt;layer&gt;/&lt;time&gt;/&lt;z&gt;/&lt;x&gt;/&lt;y&gt;.&lt;e&gt; (y counted from the south) and
	 * features/&lt;layer&gt;/&lt;time&gt;/0/0/0.gml?left=..&amp;right=..&amp;top=..&amp;bottom=..&amp;zoom=..
	 */
	private Answer answer30(String[] parts, Map<String, String> query, String base, long now) {
		if (parts.length == 5 && !parts[0].isEmpty() && !parts[3].isEmpty()) {
			if ("capability.json".equals(parts[4])) {
				return new Answer(200, JSON, capability(base, now));
			} else if ("settings.json".equals(parts[4])) {
				return new Answer(200, JSON, settings());
			}
		} else if (parts.length == 6 && TILES.equals(parts[0])) {
			return tile(parts[1], parts[2], parts[3], parts[4], parts[5], now);
		} else if (parts.length == 6 && FEATURES.equals(parts[0])) {
			mFeatureRequests.add(PREFIX_30 + String.join("/", parts) + new TreeMap<String, String>(query));
			return features(parts[1], doubleOf(query.get("left"), -180), doubleOf(query.get("bottom"), -90),
					doubleOf(query.get("right"), 180), doubleOf(query.get("top"), 90), (int) doubleOf(query.get("zoom"), 0),
					now);
		}
		return notFound();
	}

	private String capability(String base, long now) {
		final StringBuilder json = new StringBuilder("{\"s\":").append(CACHE_MODIFIERS).append(",\"uri\":")
				.append(quote(base + PREFIX_30 + "{c}/{n}/{v}/{z}/{x}/{y}.{e}")).append(",\"layers\":[");
		boolean first = true;
		for (Layer layer : mLayers) {
			json.append(first ? "" : ",").append("{\"_\":\"tile\",\"n\":").append(quote(layer.id))
					.append(",\"e\":\"png\",");
			first = false;
			if (layer.future) {
				json.append("\"m\":[");
				for (int run = 0; run < 2; run++) {
					final long start = layer.modelRun(now, run);
					json.append(run == 0 ? "" : ",").append("{\"t\":").append(quote(version(start))).append(",\"v\":");
					validTimes(json, layer.runFrames(start), TILES);
					json.append('}');
				}
				json.append(']');
			} else {
				json.append("\"v\":");
				validTimes(json, layer.pastFrames(now), TILES);
			}
			json.append('}');
		}
		final List<Long> geoTime = new ArrayList<Long>(1);
		geoTime.add(floor(now, GEO_FEATURES_STEP_MINUTES * MINUTE_MS));
		for (String id : GeoFeatures.layerIds()) {
			json.append(",{\"_\":\"geo\",\"n\":").append(quote(id)).append(",\"e\":\"gml\",\"v\":");
			validTimes(json, geoTime, FEATURES);
			json.append('}');
		}
		return json.append("]}").toString();
	}

	/** "v": the frames, newest first, each with its time, iterations and cipher. */
	private static void validTimes(StringBuilder json, List<Long> times, String cipher) {
		json.append('[');
		for (int i = times.size() - 1; i >= 0; i--) {
			json.append("{\"t\":").append(quote(version(times.get(i)))).append(",\"i\":[0],\"c\":").append(quote(cipher))
					.append('}').append(i == 0 ? "" : ",");
		}
		json.append(']');
	}

	private String settings() {
		final StringBuilder json = new StringBuilder("{\"layers\":[");
		for (Layer layer : mLayers) {
			json.append("{\"id\":").append(quote(layer.id)).append(",\"_\":\"tile\",\"label\":").append(quote(layer.label))
					.append(",\"minZoom\":").append(layer.minZoom).append(",\"maxZoom\":").append(layer.maxZoom)
					.append("},");
		}
		for (String id : GeoFeatures.layerIds()) {
			json.append("{\"id\":").append(quote(id)).append(",\"_\":\"geo\",\"label\":").append(quote(id))
					.append(",\"minZoom\":0,\"maxZoom\":21},");
		}
		json.setLength(json.length() - 1);
		return json.append("]}").toString();
	}

	// ---- TeSerra 2.0

	/**
	 * token.axd?k=&lt;shared key&gt;&amp;s=S&amp;m=&lt;member&gt;; tiles.axd?t=&lt;token&gt; and
	 * features.axd?t=&lt;token&gt;; layers/&lt;layer&gt;/&lt;time&gt;/&lt;z&gt;/&lt;x&gt;/&lt;y&gt;.png
	 * (y counted from the south); features/&lt;layer&gt;/&lt;time&gt; with the area as in 3.0.
	 */
	private Answer answer20(String culture, String rest, Map<String, String> query, String base, long now) {
		final String[] parts = rest.split("/");
		if ("token.axd".equals(rest)) {
			final String key = query.get("k");
			final String member = query.get("m");
			if (key == null || key.isEmpty() || member == null || member.isEmpty()) {
				return new Answer(400, TEXT, "Shared key (k) and member (m) are needed");
			}
			return new Answer(200, TEXT, token(key, member, now / HOUR_MS));
		} else if ("tiles.axd".equals(rest) || "features.axd".equals(rest)) {
			if (!isToken(query.get("t"), now)) {
				return new Answer(403, TEXT, "Token missing or expired");
			}
			final String href = base + PREFIX_20 + culture + "/";
			return new Answer(200, XML, "tiles.axd".equals(rest) ? tileMaps(href, now) : featureList(href, now));
		} else if (parts.length == 6 && "layers".equals(parts[0])) {
			return tile(parts[1], parts[2], parts[3], parts[4], parts[5], now);
		} else if (parts.length == 3 && FEATURES.equals(parts[0])) {
			return features(parts[1], doubleOf(query.get("left"), -180), doubleOf(query.get("bottom"), -90),
					doubleOf(query.get("right"), 180), doubleOf(query.get("top"), 90), (int) doubleOf(query.get("zoom"), 0),
					now);
		}
		return notFound();
	}

	/** TeSerra 2.0 has past frames only: one TileMap per frame of each past layer. */
	private String tileMaps(String href, long now) {
		final Xml xml = new Xml().open("TileMapService").open("TileMaps");
		for (Layer layer : mLayers) {
			if (layer.future) {
				continue;
			}
			for (long time : layer.pastFrames(now)) {
				// the href is a MessageFormat pattern: {0} is z/x/y.png
				xml.open("TileMap").attr("title", layer.id)
						.attr("href", href + "layers/" + layer.id + "/" + version(time) + "/{0}").attr("version", version(time))
						.attr("imageFormat", "png").attr("maxZoom", String.valueOf(layer.maxZoom))
						.attr("startingServer", "0").attr("serverAmount", "1").close("TileMap");
			}
		}
		return xml.close("TileMaps").close("TileMapService").toString();
	}

	private String featureList(String href, long now) {
		final String version = version(floor(now, GEO_FEATURES_STEP_MINUTES * MINUTE_MS));
		final Xml xml = new Xml().open("FeatureService").open("Features");
		for (String id : GeoFeatures.layerIds()) {
			xml.open("Feature").attr("title", id).attr("version", version)
					.attr("href", href + FEATURES + "/" + id + "/" + version).close("Feature");
		}
		return xml.close("Features").close("FeatureService").toString();
	}

	/** A token of the shared key and member for the hour; valid in that hour and the next. */
	private static String token(String key, String member, long hour) {
		return Long.toHexString(hour) + "-" + Integer.toHexString((key + "|" + member + "|" + hour).hashCode());
	}

	private static boolean isToken(String token, long now) {
		final int dash = token == null ? -1 : token.indexOf('-');
		if (dash <= 0) {
			return false;
		}
		try {
			final long hour = Long.parseLong(token.substring(0, dash), 16);
			return hour == now / HOUR_MS || hour == now / HOUR_MS - 1;
		} catch (NumberFormatException nfe) {
			return false;
		}
	}

	/** The segment after /tiles/ when it names a culture (e.g. en-us), else null. */
	private static String culture20(String path) {
		final int end = path.indexOf('/', PREFIX_20.length());
		final String culture = end < 0 ? "" : path.substring(PREFIX_20.length(), end);
		return culture.matches("[a-zA-Z]{2}-[a-zA-Z]{2}") ? culture : null;
	}

	// ---- tiles and features

	/**
	 * A tile of a layer's frame; 404 for an unknown layer, a frame not listed, a zoom outside the
	 * layer's or a tile outside the world.
	 */
	private Answer tile(String layerId, String time, String zoom, String tileX, String tileYAndExtension, long now) {
		final Layer layer = layer(layerId);
		final int dot = tileYAndExtension.lastIndexOf('.');
		if (layer == null || dot < 0 || !"png".equals(tileYAndExtension.substring(dot + 1))) {
			return notFound();
		}
		final long frameTime;
		final int z;
		final int x;
		final int tmsY;
		try {
			frameTime = parseVersion(time);
			z = Integer.parseInt(zoom);
			x = Integer.parseInt(tileX);
			tmsY = Integer.parseInt(tileYAndExtension.substring(0, dot));
		} catch (NumberFormatException | ParseException e) {
			return notFound();
		}
		if (!layer.hasFrame(frameTime, now) || z < layer.minZoom || z > layer.maxZoom || x < 0 || tmsY < 0
				|| x >= (1 << z) || tmsY >= (1 << z)) {
			return notFound();
		}
		return new Answer(200, PNG, png(draw(layer.field, frameTime, z, x, (1 << z) - 1 - tmsY)));
	}

	private Answer features(String layerId, double left, double bottom, double right, double top, int zoom, long now) {
		if (mFailingFeatures.contains(layerId)) {
			return new Answer(500, TEXT, "Layer " + layerId + " unavailable");
		}
		final String gml = mGeoFeatures.gml(layerId, left, bottom, right, top, zoom, now);
		return gml == null ? notFound() : new Answer(200, XML, gml);
	}

	/** The tile z/x/y (y counted from the north) of the field at the time, 256 x 256 ARGB. */
	static BufferedImage draw(String field, long time, int z, int x, int y) {
		final BufferedImage image = new BufferedImage(TILE_SIZE, TILE_SIZE, BufferedImage.TYPE_INT_ARGB);
		final double world = TILE_SIZE * (double) (1 << z);
		final double hours = time / (double) HOUR_MS;
		final int[] row = new int[TILE_SIZE];
		for (int py = 0; py < TILE_SIZE; py++) {
			final double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (y * TILE_SIZE + py + 0.5) / world))));
			for (int px = 0; px < TILE_SIZE; px++) {
				final double lon = (x * TILE_SIZE + px + 0.5) / world * 360 - 180;
				row[px] = colour(field, lat, lon, hours);
			}
			image.setRGB(0, py, TILE_SIZE, 1, row, 0, TILE_SIZE);
		}
		return image;
	}

	/** The ARGB colour of the field at the place and time (hours since the epoch). */
	static int colour(String field, double lat, double lon, double hours) {
		switch (field) {
		case "radar": {
			// rain cells drifting east at about 1.5 degrees an hour and growing and fading
			final double drift = lon - 1.5 * (hours % 240);
			final double cells = Math.sin(Math.toRadians(lat * 9)) * Math.cos(Math.toRadians(drift * 7))
					+ 0.5 * Math.sin(Math.toRadians(lat * 23 + drift * 17 + hours * 20));
			final double rain = (cells - 0.55) / 0.95;
			if (rain <= 0) {
				return 0;
			}
			return ramp(rain, 0xB0, 0x00C800, 0xFFFF00, 0xFF0000);
		}
		case "clouds": {
			final double cover = 0.5 + 0.3 * Math.sin(Math.toRadians(lat * 6 + hours * 4))
					* Math.cos(Math.toRadians((lon - hours % 360) * 5)) + 0.2 * Math.sin(Math.toRadians(lon * 19 + lat * 13));
			final int alpha = (int) Math.round(Math.max(0, Math.min(1, (cover - 0.4) / 0.6)) * 230);
			return alpha << 24 | 0xF0F0F0;
		}
		case "wind": {
			// knots: stronger away from the tropics, with passing lows
			final double knots = 8 + 14 * Math.abs(Math.sin(Math.toRadians(lat * 2)))
					+ 10 * Math.sin(Math.toRadians(lon * 4 + hours * 6)) * Math.cos(Math.toRadians(lat * 5));
			return ramp(Math.max(0, Math.min(1, knots / 40)), 0xA0, 0x3060FF, 0x30D060, 0xFF3000);
		}
		case "sst": {
			// deg C: warm at the equator, cold at the poles, a slow seasonal swing
			final double celsius = 29 * Math.cos(Math.toRadians(lat)) - 1 + 2 * Math.sin(Math.toRadians(lon * 3))
					+ 2 * Math.sin(2 * Math.PI * hours / (24 * 365.25)) * Math.signum(lat);
			return ramp(Math.max(0, Math.min(1, (celsius + 2) / 34)), 0xA0, 0x2020C0, 0x20C0C0, 0xFF4000);
		}
		default:
			return 0;
		}
	}

	/** The colour of v in [0, 1] on a three colour ramp, with the alpha. */
	private static int ramp(double v, int alpha, int low, int middle, int high) {
		final double t = v < 0.5 ? v * 2 : (v - 0.5) * 2;
		final int from = v < 0.5 ? low : middle;
		final int to = v < 0.5 ? middle : high;
		int rgb = 0;
		for (int shift = 16; shift >= 0; shift -= 8) {
			final int a = from >> shift & 0xFF;
			final int b = to >> shift & 0xFF;
			rgb |= (int) Math.round(a + (b - a) * t) << shift;
		}
		return alpha << 24 | rgb;
	}

	private static byte[] png(BufferedImage image) {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException ioe) {
			throw new UncheckedIOException(ioe);
		}
		return out.toByteArray();
	}

	private Layer layer(String id) {
		for (Layer layer : mLayers) {
			if (layer.id.equals(id)) {
				return layer;
			}
		}
		return null;
	}

	private static Answer notFound() {
		return new Answer(404, TEXT, "Not found");
	}

	private static long floor(long time, long step) {
		return time - Math.floorMod(time, step);
	}

	private static double doubleOf(String value, double missing) {
		try {
			return value == null ? missing : Double.parseDouble(value);
		} catch (NumberFormatException nfe) {
			return missing;
		}
	}

	/** A frame's time as the frame's version, yyyyMMddHHmm in GMT. */
	static String version(long time) {
		return versionFormat().format(time);
	}

	private static long parseVersion(String version) throws ParseException {
		if (version.length() != 12) {
			throw new ParseException(version, 0);
		}
		return versionFormat().parse(version).getTime();
	}

	private static DateFormat versionFormat() {
		final DateFormat format = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		format.setLenient(false);
		return format;
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
