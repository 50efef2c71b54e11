// Part of the local replacement server: stands in for the personal weather station servers the map's
// station overlay and its callout read (see README.md, "Local replacement server"): the stations of
// an area and one station's current conditions, from the stations of data/stations.txt and the
// weather of their places.
package com.belronor.stubs.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Stations {

	private static final long MINUTE_MS = 60000L;

	/** A station: where it is and how its reports differ from its place's weather. */
	static final class Station {
		final Place place;
		final String type;
		final String id;
		final String neighborhood;
		final double latitude;
		final double longitude;
		final int elevationFeet;
		final int tempOffsetF;
		final double windFactor;
		final long reportIntervalMs;

		Station(Place place, String[] r) {
			this.place = place;
			type = r[1];
			id = r[2];
			neighborhood = r[3];
			latitude = Double.parseDouble(r[4]);
			longitude = Double.parseDouble(r[5]);
			elevationFeet = Integer.parseInt(r[6]);
			tempOffsetF = Integer.parseInt(r[7]);
			windFactor = Double.parseDouble(r[8]);
			reportIntervalMs = Integer.parseInt(r[9]) * MINUTE_MS;
		}

		/** The time of its last report before the instant. */
		long lastReport(long now) {
			return Math.floorDiv(now, reportIntervalMs) * reportIntervalMs;
		}
	}

	/** What a station reports at one moment. */
	static final class Report {
		final long utcMs;
		final int tempF;
		final int dewPointF;
		final int humidity;
		final int windMph;
		final int gustMph;
		final int windDir;
		final double pressureIn;
		final WeatherModel.Hour hour;

		Report(Station station, WeatherModel.Hour hour) {
			this.hour = hour;
			utcMs = hour.utcMs;
			tempF = hour.tempF + station.tempOffsetF;
			dewPointF = Math.min(tempF, hour.dewPointF);
			humidity = WeatherModel.relativeHumidity(WeatherModel.fToC(tempF), WeatherModel.fToC(dewPointF));
			windMph = (int) Math.round(hour.windMph * station.windFactor);
			gustMph = (int) Math.round(hour.gustMph * station.windFactor);
			windDir = hour.windDir;
			pressureIn = hour.pressureIn - station.elevationFeet / 1000.0;
		}
	}

	private final List<Station> mStations = new ArrayList<Station>();
	private final WeatherModel mWeather;

	Stations(Places places, WeatherModel weather) {
		mWeather = weather;
		for (String[] r : DataFile.read("stations.txt", 10)) {
			final Place place = places.find(r[0]);
			if (place == null) {
				throw new IllegalStateException("stations.txt: no place " + r[0]);
			}
			mStations.add(new Station(place, r));
		}
	}

	Report report(Station station, long now) {
		return new Report(station, mWeather.hour(station.place, station.lastReport(now)));
	}

	/**
	 * /cgi-bin/stationdata?maxlat&amp;minlat&amp;maxlon&amp;minlon&amp;type&amp;iconsize&amp;format&amp;width&amp;height
	 * &amp;maxage&amp;maxstations&amp;station: the stations of the given types inside the area whose last report
	 * is not older than maxage seconds, as JSON {"conds": {id: {...}}}. Laid out over width x height
	 * pixels, a station whose icon (iconsize pixels) would overlap one already taken is left out;
	 * the stations listed in "station" (shown before) are taken first, then the others in the data
	 * file's order, up to maxstations.
	 *
	 * @return null when the area is missing or the format isn't json
	 */
	String stationData(Map<String, String> query, long now) {
		final double maxLat = number(query.get("maxlat"));
		final double minLat = number(query.get("minlat"));
		final double maxLon = number(query.get("maxlon"));
		final double minLon = number(query.get("minlon"));
		if (Double.isNaN(maxLat) || Double.isNaN(minLat) || Double.isNaN(maxLon) || Double.isNaN(minLon)
				|| !"json".equals(query.get("format"))) {
			return null;
		}
		final Set<String> types = list(query.get("type"));
		final double maxAgeMs = orDefault(number(query.get("maxage")), Double.MAX_VALUE / 2000) * 1000;
		final double maxStations = orDefault(number(query.get("maxstations")), Double.MAX_VALUE);
		final double width = orDefault(number(query.get("width")), 0);
		final double height = orDefault(number(query.get("height")), 0);
		final double iconSize = orDefault(number(query.get("iconsize")), 0);
		// across the 180th meridian the west edge is east of the east edge
		final double lonSpan = maxLon >= minLon ? maxLon - minLon : maxLon + 360 - minLon;

		final List<Station> candidates = new ArrayList<Station>();
		final Set<String> shownBefore = list(query.get("station"));
		for (int pass = 0; pass < 2; pass++) {
			for (Station station : mStations) {
				if (shownBefore.contains(station.id) == (pass == 0)) {
					candidates.add(station);
				}
			}
		}
		final List<Station> taken = new ArrayList<Station>();
		final List<double[]> icons = new ArrayList<double[]>();
		for (Station station : candidates) {
			final double lonOffset = ((station.longitude - minLon) % 360 + 360) % 360;
			if (taken.size() >= maxStations || station.latitude < minLat || station.latitude > maxLat
					|| lonOffset > lonSpan || (!types.isEmpty() && !types.contains(station.type))
					|| now - station.lastReport(now) > maxAgeMs) {
				continue;
			}
			final double[] icon = { lonOffset / lonSpan * width, (maxLat - station.latitude) / (maxLat - minLat) * height };
			boolean overlaps = false;
			for (double[] other : icons) {
				overlaps |= Math.abs(other[0] - icon[0]) < iconSize && Math.abs(other[1] - icon[1]) < iconSize;
			}
			if (!overlaps) {
				taken.add(station);
				icons.add(icon);
			}
		}

		final StringBuilder json = new StringBuilder("{\"conds\":{");
		for (int i = 0; i < taken.size(); i++) {
			final Station station = taken.get(i);
			final Report report = report(station, now);
			final boolean buoy = "BUOY".equals(station.type);
			json.append(i == 0 ? "" : ",").append(quote(station.id)).append(":{")
					.append("\"type\":").append(quote(station.type))
					.append(",\"id\":").append(quote(station.id))
					.append(",\"adm1\":").append(quote(buoy ? station.place.name + ", " + station.place.state : station.place.name))
					.append(buoy ? "" : ",\"adm2\":" + quote(station.place.state))
					.append(",\"neighborhood\":").append(quote(station.neighborhood))
					.append(",\"lat\":").append(station.latitude)
					.append(",\"lon\":").append(station.longitude)
					.append(",\"elev\":").append(station.elevationFeet)
					.append(",\"tempf\":").append(report.tempF)
					.append(",\"dewptf\":").append(report.dewPointF)
					.append(",\"humidity\":").append(report.humidity)
					.append(",\"winddir\":").append(report.windDir)
					.append(",\"windspeedmph\":").append(report.windMph)
					.append(",\"windgustmph\":").append(report.gustMph)
					.append(",\"baromin\":").append(String.format(Locale.US, "%.2f", report.pressureIn))
					.append(",\"rainin\":").append(String.format(Locale.US, "%.2f", rainInches(report, 1)))
					.append(",\"dailyrainin\":").append(String.format(Locale.US, "%.2f", rainInches(report, 6)))
					.append(",\"updated\":").append(report.utcMs / 1000).append('}');
		}
		return json.append("}}").toString();
	}

	/**
	 * /api/&lt;key&gt;/conditions_v11/q/&lt;type&gt;:&lt;station id&gt;.json: the station's last report as JSON
	 * {"current_observation": {...}}, with the sky of its place's weather.
	 *
	 * @return null for an unknown station or type
	 */
	String conditions(String query, long now) {
		final int colon = query.indexOf(':');
		if (colon < 0 || !query.endsWith(".json")) {
			return null;
		}
		final String type = query.substring(0, colon);
		final String id = query.substring(colon + 1, query.length() - ".json".length());
		for (Station station : mStations) {
			if (station.id.equals(id) && station.type.equalsIgnoreCase(type)) {
				final Report report = report(station, now);
				final int feelsLikeF = report.tempF >= 80 ? WeatherModel.heatIndexF(report.tempF, report.humidity)
						: WeatherModel.windChillF(report.tempF, report.windMph);
				final String[] sky = sky(report);
				return new StringBuilder("{\"current_observation\":{")
						.append("\"station_id\":").append(quote(station.id))
						.append(",\"observation_epoch\":").append(quote(String.valueOf(report.utcMs / 1000)))
						.append(",\"weather\":").append(quote(sky[1]))
						.append(",\"icon\":").append(quote((report.hour.daytime ? "" : "nt_") + sky[0]))
						.append(",\"temp_f\":").append(report.tempF)
						.append(",\"temp_c\":").append(WeatherModel.fToC(report.tempF))
						.append(",\"feelslike_f\":").append(quote(String.valueOf(feelsLikeF)))
						.append(",\"feelslike_c\":").append(quote(String.valueOf(WeatherModel.fToC(feelsLikeF))))
						.append(",\"visibility_mi\":").append(quote(String.valueOf(report.hour.visibilityMi)))
						.append(",\"visibility_km\":").append(quote(String.format(Locale.US, "%.1f", report.hour.visibilityMi * 1.609344)))
						.append("}}").toString();
			}
		}
		return null;
	}

	/** Icon name and sky text: rain from the chance of rain, clouds from the humidity. */
	private static String[] sky(Report report) {
		final int chance = report.hour.precipChance;
		if (chance >= 60) {
			return new String[] { "rain", "Rain" };
		} else if (chance >= 40) {
			return new String[] { "chancerain", "Chance of Rain" };
		} else if (report.humidity < 55) {
			return new String[] { "clear", "Clear" };
		} else if (report.humidity < 70) {
			return new String[] { "partlycloudy", "Partly Cloudy" };
		} else if (report.humidity < 85) {
			return new String[] { "mostlycloudy", "Mostly Cloudy" };
		}
		return new String[] { "cloudy", "Overcast" };
	}

	/** Rain over the last hours: the chance of rain over 50 % gives a tenth of an inch an hour per 10 %. */
	private static double rainInches(Report report, int hours) {
		return Math.max(0, report.hour.precipChance - 50) / 100.0 * hours;
	}

	private static Set<String> list(String value) {
		return value == null || value.isEmpty() ? new LinkedHashSet<String>()
				: new LinkedHashSet<String>(Arrays.asList(value.split(",")));
	}

	private static double number(String value) {
		try {
			return value == null ? Double.NaN : Double.parseDouble(value);
		} catch (NumberFormatException nfe) {
			return Double.NaN;
		}
	}

	private static double orDefault(double value, double otherwise) {
		return Double.isNaN(value) ? otherwise : value;
	}

	static String quote(String text) {
		final StringBuilder sb = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format(Locale.US, "\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}
}
