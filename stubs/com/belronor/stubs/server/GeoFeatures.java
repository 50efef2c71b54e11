// Part of the local replacement server: stands in for the TeSerra geo feature server, which
// answers the map's geo overlays (warnings, coastal zones, storm cells, EWSD cells, lightning,
// hurricanes, tropical model tracks, fronts and pressure centres, earthquakes, buoys, tides) with
// GML of the features in the requested box, in the form the app's TeSerra*Loader of each overlay
// reads (see README.md, "Local replacement server"). The features are those of data/geofeatures.txt,
// the buoys of data/buoys.txt and the alerts of data/alerts.txt; their times follow the moment
// asked for.
package com.belronor.stubs.server;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class GeoFeatures {

	private static final String GML_NAMESPACE = "http://www.opengis.net/gml";

	private static final String WEATHER_ALERTS = "weather_alerts";
	private static final String COASTAL_WARNINGS = "coastal_warnings";
	private static final String STORM_CELLS = "storm_cells";
	private static final String EWSD_STORM_CELLS = "ewsd_storm_cells";
	private static final String LIGHTNING = "lightning";
	private static final String HURRICANES = "hurricanes";
	private static final String TROPICAL_MODELS = "tropical_models";
	private static final String FRONTS = "fronts";
	private static final String EARTHQUAKES = "earthquakes";
	private static final String BUOYS = "buoys";
	private static final String TIDES = "tides";

	private static final List<String> LAYER_IDS = Collections.unmodifiableList(Arrays.asList(WEATHER_ALERTS,
			STORM_CELLS, LIGHTNING, HURRICANES, BUOYS, TIDES, COASTAL_WARNINGS, EWSD_STORM_CELLS, TROPICAL_MODELS,
			FRONTS, EARTHQUAKES));

	private static final long MINUTE_MS = 60000L;
	private static final long HOUR_MS = WeatherModel.HOUR_MS;
	/** Storm cells and lightning are new every 5 minutes, hurricane advisories every 6 hours. */
	private static final long CELL_SCAN_MS = 5 * MINUTE_MS;
	private static final long ADVISORY_MS = 6 * HOUR_MS;
	/** The principal lunar tide's period and the spring-neap cycle. */
	private static final double TIDE_PERIOD_MS = 12.4206 * HOUR_MS;
	private static final double SPRING_NEAP_MS = 14.765 * 24 * HOUR_MS;
	private static final int TIDE_EVENTS = 8;
	private static final double MILES_PER_DEGREE = 69.05;
	private static final int[] HURRICANE_HOURS = {-24, -18, -12, -6, 0, 12, 24, 36, 48, 72};

	/** A line of data/geofeatures.txt. */
	private static final class Feature {
		final String layer;
		final String id;
		final String name;
		/** longitude, latitude pairs */
		final double[][] points;
		final String[] values;

		Feature(String[] r) {
			layer = r[0];
			id = r[1];
			name = r[2];
			final String[] pairs = r[3].isEmpty() ? new String[0] : r[3].split("\\s+");
			points = new double[pairs.length][];
			for (int i = 0; i < pairs.length; i++) {
				final String[] lonLat = pairs[i].split(",");
				points[i] = new double[] {Double.parseDouble(lonLat[0]), Double.parseDouble(lonLat[1])};
			}
			values = r[4].isEmpty() ? new String[0] : r[4].split(";");
		}

		double value(int index) {
			return Double.parseDouble(values[index]);
		}
	}

	/** The box asked for; left greater than right spans the 180th meridian. */
	private static final class Box {
		final double left;
		final double bottom;
		final double right;
		final double top;

		Box(double left, double bottom, double right, double top) {
			this.left = left;
			this.bottom = bottom;
			this.right = right;
			this.top = top;
		}

		boolean contains(double longitude, double latitude) {
			return latitude >= bottom && latitude <= top && (left <= right
					? longitude >= left && longitude <= right : longitude >= left || longitude <= right);
		}

		/** Whether the bounds of the points meet the box. */
		boolean meets(double[][] points) {
			if (points.length == 1) {
				return contains(points[0][0], points[0][1]);
			}
			double west = 180, east = -180, south = 90, north = -90;
			for (double[] point : points) {
				west = Math.min(west, point[0]);
				east = Math.max(east, point[0]);
				south = Math.min(south, point[1]);
				north = Math.max(north, point[1]);
			}
			if (north < bottom || south > top) {
				return false;
			}
			return left <= right ? east >= left && west <= right : east >= left || west <= right;
		}
	}

	private final List<Feature> mFeatures = new ArrayList<Feature>();
	private final Places mPlaces = new Places();
	private final WeatherModel mWeather = new WeatherModel();
	private final AlertBook mAlerts = new AlertBook();

	public GeoFeatures() {
		for (String[] r : DataFile.read("geofeatures.txt", 5)) {
			mFeatures.add(new Feature(r));
		}
	}

	/** Every feature layer id the map configuration may ask for. */
	public static List<String> layerIds() {
		return LAYER_IDS;
	}

	/**
	 * The GML of a layer's features in the box (degrees; left greater than right across the 180th
	 * meridian) at the moment nowMillis; null for an unknown layer. The zoom is not needed: the app
	 * declutters these layers itself.
	 */
	public String gml(String layerId, double left, double bottom, double right, double top, int zoom, long nowMillis) {
		final Box box = new Box(left, bottom, right, top);
		final Xml xml = new Xml();
		// The fronts loader reads an un-namespaced root element, the others a GML one.
		final String root = FRONTS.equals(layerId) ? "collection" : "gml:collection";
		xml.open(root).attr("xmlns:gml", GML_NAMESPACE);
		if (WEATHER_ALERTS.equals(layerId)) {
			weatherAlerts(xml, box, nowMillis);
		} else if (COASTAL_WARNINGS.equals(layerId)) {
			coastalZones(xml, box);
		} else if (STORM_CELLS.equals(layerId)) {
			stormCells(xml, box, nowMillis);
		} else if (EWSD_STORM_CELLS.equals(layerId)) {
			ewsdStormCells(xml, box, nowMillis);
		} else if (LIGHTNING.equals(layerId)) {
			lightning(xml, box, nowMillis);
		} else if (HURRICANES.equals(layerId)) {
			hurricanes(xml, box, nowMillis);
		} else if (TROPICAL_MODELS.equals(layerId)) {
			tropicalModels(xml, box, nowMillis);
		} else if (FRONTS.equals(layerId)) {
			fronts(xml, box, nowMillis);
		} else if (EARTHQUAKES.equals(layerId)) {
			earthquakes(xml, box, nowMillis);
		} else if (BUOYS.equals(layerId)) {
			buoys(xml, box, nowMillis);
		} else if (TIDES.equals(layerId)) {
			tides(xml, box, nowMillis);
		} else {
			return null;
		}
		return xml.close(root).toString();
	}

	private List<Feature> features(String layer) {
		final List<Feature> found = new ArrayList<Feature>();
		for (Feature feature : mFeatures) {
			if (feature.layer.equals(layer)) {
				found.add(feature);
			}
		}
		return found;
	}

	/** Watch and warning polygons (WAYS) of the alerts in force now. */
	private void weatherAlerts(Xml xml, Box box, long nowMs) {
		final DateFormat until = WeatherReport.gmtFormat("MMM d h:mm a 'UTC'");
		for (Feature feature : features(WEATHER_ALERTS)) {
			final Place place = mPlaces.byId(feature.name);
			if (place == null || !box.meets(feature.points)) {
				continue;
			}
			for (AlertBook.Issue issue : mAlerts.inForce(place, nowMs)) {
				if (issue.alert.key.equals(feature.id)) {
					xml.open("gml:featureMember").open("WAYS");
					xml.element("TYPE", feature.values[0]).element("SUB_TYPE", feature.values[1]);
					xml.element("DESC", issue.alert.type + " for " + issue.alert.area + " until "
							+ until.format(new Date(issue.endMs)));
					xml.element("ActiveAt", WeatherReport.gmtFormat("yyyy-MM-dd HH:mm:ss").format(new Date(issue.startMs)));
					polygon(xml, feature.points);
					xml.close("WAYS").close("gml:featureMember");
				}
			}
		}
	}

	/** Coastal marine zones (MARINEZONE). */
	private void coastalZones(Xml xml, Box box) {
		for (Feature feature : features(COASTAL_WARNINGS)) {
			if (box.meets(feature.points)) {
				xml.open("gml:featureMember").open("MARINEZONE");
				xml.element("UG_CODE", feature.id).element("NAME", feature.name);
				polygon(xml, feature.points);
				xml.close("MARINEZONE").close("gml:featureMember");
			}
		}
	}

	/** Storm cells of the last radar scan (STORM_CELL). */
	private void stormCells(Xml xml, Box box, long nowMs) {
		final String scan = WeatherReport.gmtFormat("yyyyMMddHHmmss").format(new Date(floor(nowMs, CELL_SCAN_MS)));
		for (Feature feature : features(STORM_CELLS)) {
			if (box.meets(feature.points)) {
				xml.open("gml:featureMember").open("STORM_CELL");
				xml.element("STORM_ID", feature.id).element("VALID_TIME", scan);
				xml.element("DIRECTION", feature.values[0]).element("SPEED", feature.values[1]);
				xml.element("HEIGHT", feature.values[2]).element("SEVERITY", feature.values[3]);
				point(xml, feature.points[0][0], feature.points[0][1]);
				xml.close("STORM_CELL").close("gml:featureMember");
			}
		}
	}

	/** EWSD storm cells of the last radar scan (EWSD). */
	private void ewsdStormCells(Xml xml, Box box, long nowMs) {
		final String scan = WeatherReport.gmtFormat("yyyyMMddHHmmss").format(new Date(floor(nowMs, CELL_SCAN_MS)));
		for (Feature feature : features(EWSD_STORM_CELLS)) {
			if (box.meets(feature.points)) {
				xml.open("gml:featureMember").open("EWSD");
				xml.element("ID", feature.id).element("VT", scan);
				xml.element("DIR", feature.values[0]).element("SPD", feature.values[1]);
				xml.element("ICON", feature.values[2]).element("TYPE", feature.values[3]);
				point(xml, feature.points[0][0], feature.points[0][1]);
				xml.close("EWSD").close("gml:featureMember");
			}
		}
	}

	/**
	 * Strikes of the last 5 minutes (LIGHTNING): around each storm and EWSD cell, two plus two per
	 * severity bit (or threat type bit), within about 0.15 degrees, spread anew every 5 minutes.
	 */
	private void lightning(Xml xml, Box box, long nowMs) {
		final long scan = floor(nowMs, CELL_SCAN_MS) / CELL_SCAN_MS;
		final List<Feature> cells = features(STORM_CELLS);
		cells.addAll(features(EWSD_STORM_CELLS));
		for (Feature cell : cells) {
			final int strikes = 2 + 2 * Integer.bitCount((int) cell.value(3));
			for (int k = 0; k < strikes; k++) {
				final long seed = (cell.id + "/" + scan + "/" + k).hashCode();
				final double angle = Math.floorMod(seed, 360L);
				final double distance = 0.02 + 0.13 * Math.floorMod(seed / 360, 100L) / 100.0;
				final double longitude = cell.points[0][0] + distance * Math.sin(Math.toRadians(angle));
				final double latitude = cell.points[0][1] + distance * Math.cos(Math.toRadians(angle));
				if (box.contains(longitude, latitude)) {
					xml.open("gml:featureMember").open("LIGHTNING");
					point(xml, longitude, latitude);
					xml.close("LIGHTNING").close("gml:featureMember");
				}
			}
		}
	}

	/**
	 * Hurricanes: positions of the last day (6-hourly) and of the forecast up to 72 hours
	 * (STORM_POSITION), the track so far (STORM_TRACK) and the forecast cone (FORECAST_CONE), all
	 * from the last advisory.
	 */
	private void hurricanes(Xml xml, Box box, long nowMs) {
		final long advisory = floor(nowMs, ADVISORY_MS);
		final DateFormat validTime = WeatherReport.gmtFormat("EEE MMM d h:mm a 'UTC'");
		for (Feature storm : features(HURRICANES)) {
			final double[][] positions = stormPositions(storm, 0);
			final List<double[]> cone = cone(storm, positions);
			final List<double[]> all = new ArrayList<double[]>(Arrays.asList(positions));
			all.addAll(cone);
			if (!box.meets(all.toArray(new double[all.size()][]))) {
				continue;
			}
			for (int i = 0; i < HURRICANE_HOURS.length; i++) {
				final int hours = HURRICANE_HOURS[i];
				// Weaker before the advisory, as the storm grew.
				final int winds = (int) storm.value(3) + Math.min(0, hours) * 2;
				xml.open("gml:featureMember").open("STORM_POSITION");
				xml.element("STORM_ID", storm.id).element("STORM_NAME", storm.name);
				xml.element("DIRECTION", WeatherModel.cardinal((int) Math.round(heading(storm, 0, hours))));
				xml.element("SPEED", String.valueOf((int) storm.value(2)));
				xml.element("MAX_WINDS", String.valueOf(winds));
				xml.element("GUSTS", String.valueOf((int) storm.value(4) + Math.min(0, hours) * 2));
				xml.element("PRESSURE", String.valueOf((int) storm.value(5) - Math.min(0, hours)));
				xml.element("VALID_TIME", validTime.format(new Date(advisory + hours * HOUR_MS)));
				xml.element("STORM_TYPE", stormType(winds)).element("STRENGTH", strength(winds));
				xml.element("POS_TYPE", hours < 0 ? "PAST" : hours == 0 ? "CURRENT" : "FORECAST");
				xml.element("FCST_TIME", hours > 0 ? hours + " HR" : "");
				point(xml, positions[i][0], positions[i][1]);
				xml.close("STORM_POSITION").close("gml:featureMember");
			}
			xml.open("gml:featureMember").open("STORM_TRACK").element("STORM_ID", storm.id);
			line(xml, Arrays.copyOfRange(positions, 0, Arrays.binarySearch(HURRICANE_HOURS, 0) + 1));
			xml.close("STORM_TRACK").close("gml:featureMember");
			xml.open("gml:featureMember").open("FORECAST_CONE").element("STORM_ID", storm.id)
					.element("COLOR", storm.values[6]);
			polygon(xml, cone.toArray(new double[cone.size()][]));
			xml.close("FORECAST_CONE").close("gml:featureMember");
		}
	}

	/** Tracks of the forecast models (WxFeature), each turning a little otherwise than the storm. */
	private void tropicalModels(Xml xml, Box box, long nowMs) {
		final DateFormat iso = WeatherReport.gmtFormat("yyyy-MM-dd'T'HH:mm:ss");
		final long run = floor(nowMs, ADVISORY_MS);
		for (Feature model : features(TROPICAL_MODELS)) {
			for (Feature storm : features(HURRICANES)) {
				if (!storm.id.equals(model.name)) {
					continue;
				}
				final double[][] positions = stormPositions(storm, model.value(0));
				final int current = Arrays.binarySearch(HURRICANE_HOURS, 0);
				final double[][] track = Arrays.copyOfRange(positions, current, positions.length);
				if (!box.meets(track)) {
					continue;
				}
				xml.open("gml:featureMember").open("WxFeature");
				xml.element("storm_numb", storm.id.replaceAll("\\D", "")).element("storm_name", storm.name);
				xml.element("report_typ", model.id);
				xml.element("first_vali", iso.format(new Date(run)));
				xml.element("last_valid", iso.format(new Date(run + HURRICANE_HOURS[HURRICANE_HOURS.length - 1] * HOUR_MS)));
				line(xml, track);
				xml.close("WxFeature").close("gml:featureMember");
			}
		}
	}

	/** Fronts (FRONT) and pressure centres (PRESSURE_CENTER) of the last 3-hourly analysis. */
	private void fronts(Xml xml, Box box, long nowMs) {
		final String analysis = WeatherReport.gmtFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(floor(nowMs, 3 * HOUR_MS)));
		for (Feature feature : features(FRONTS)) {
			if (!box.meets(feature.points)) {
				continue;
			}
			xml.open("gml:featureMember");
			if (feature.points.length == 1) {
				xml.open("PRESSURE_CENTER").element("VALID_TIME", analysis).element("SOURCE", "Local analysis");
				xml.element("PC_TYPE", feature.name).element("PRESSURE_MB", feature.values[0]);
				point(xml, feature.points[0][0], feature.points[0][1]);
				xml.close("PRESSURE_CENTER");
			} else {
				// The type comes before the line, as the loader reads the line only of a known type.
				xml.open("FRONT").element("FRONT_TYPE", feature.name);
				line(xml, feature.points);
				xml.close("FRONT");
			}
			xml.close("gml:featureMember");
		}
	}

	/** Earthquakes (EARTHQUAKE); the date index tells the age: 1 an hour, 2 a day, 3 a week, 4 older. */
	private void earthquakes(Xml xml, Box box, long nowMs) {
		for (Feature quake : features(EARTHQUAKES)) {
			if (!box.meets(quake.points)) {
				continue;
			}
			final double hoursAgo = quake.value(1);
			final Date when = new Date(nowMs - (long) (hoursAgo * HOUR_MS));
			xml.open("gml:featureMember").open("EARTHQUAKE");
			xml.element("REGION", quake.name).element("MAGNITUDE", quake.values[0]);
			xml.element("DATE", WeatherReport.gmtFormat("yyyy-MM-dd").format(when)).element("TIME", WeatherReport.gmtFormat("HH:mm:ss").format(when));
			xml.element("DATE_INDEX", String.valueOf(hoursAgo <= 1 ? 1 : hoursAgo <= 24 ? 2 : hoursAgo <= 168 ? 3 : 4));
			point(xml, quake.points[0][0], quake.points[0][1]);
			xml.close("EARTHQUAKE").close("gml:featureMember");
		}
	}

	/**
	 * Buoys (BUOY) of buoys.txt with the observation of this hour that the weather report gives for
	 * their place. Units: F, m/s, mb, metres of visibility, feet of waves.
	 */
	private void buoys(Xml xml, Box box, long nowMs) {
		final long thisHour = floor(nowMs, HOUR_MS);
		for (Place place : mPlaces.all()) {
			for (WeatherModel.Buoy buoy : mWeather.buoys(place)) {
				if (!box.contains(buoy.longitude, buoy.latitude)) {
					continue;
				}
				final WeatherModel.Hour hour = mWeather.hour(place, thisHour);
				final int baseWind = Math.max(1, hour.day.windMph);
				final int feelsLike = hour.tempF <= 50 ? WeatherModel.windChillF(hour.tempF, hour.windMph)
						: hour.tempF >= 80 ? WeatherModel.heatIndexF(hour.tempF, hour.humidity) : hour.tempF;
				xml.open("gml:featureMember").open("BUOY");
				xml.element("STATUS", "Active").element("TYPE", buoy.id.matches("\\d+") ? "Buoy" : "C-MAN");
				xml.element("NAME", "Station " + buoy.id).element("ELEVATION", "0");
				xml.element("DATE", WeatherReport.gmtFormat("MM/dd/yyyy").format(new Date(thisHour)));
				xml.element("TIME", WeatherReport.gmtFormat("HH:mm").format(new Date(thisHour)));
				xml.element("TEMP", String.valueOf(hour.tempF)).element("FEELSLIKE", String.valueOf(feelsLike));
				xml.element("DEWPT", String.valueOf(hour.dewPointF)).element("HUMIDITY", String.valueOf(hour.humidity));
				xml.element("WIND_SPD", format1(WeatherModel.mphToMps(hour.windMph)));
				xml.element("WIND_DIR", WeatherModel.cardinal(hour.windDir)).element("WIND_VAR", "0");
				xml.element("GUST_SPD", format1(WeatherModel.mphToMps(hour.gustMph)));
				xml.element("PRESSURE", format1(WeatherModel.inchesToMillibars(hour.pressureIn)));
				xml.element("VISIBILITY", String.valueOf(Math.round(hour.visibilityMi * 1609.344)));
				xml.element("WATER_TEMP", format1(buoy.waterTempC * 9 / 5 + 32));
				xml.element("WAVE_HT", format1(buoy.waveHeightFt * (0.5 + 0.5 * hour.windMph / baseWind)));
				xml.element("WAVE_PD", String.valueOf(buoy.wavePeriodS));
				point(xml, buoy.longitude, buoy.latitude);
				xml.close("BUOY").close("gml:featureMember");
			}
		}
	}

	/**
	 * Tide stations (TIDE) with their next eight high and low waters: semidiurnal tides of the
	 * station's mean range, 20% higher at spring tides and lower at neaps.
	 */
	private void tides(Xml xml, Box box, long nowMs) {
		final DateFormat time = WeatherReport.gmtFormat("yyyy-MM-dd HH:mm:ss");
		for (Feature station : features(TIDES)) {
			if (!box.meets(station.points)) {
				continue;
			}
			final double range = station.value(0);
			final double firstHigh = station.value(1) * HOUR_MS;
			// The first high or low water after now: events come every half period.
			long n = (long) Math.ceil((nowMs - firstHigh) / (TIDE_PERIOD_MS / 2));
			xml.open("gml:featureMember").open("TIDE");
			xml.element("SITE_ID", station.id).element("NAME", station.name);
			for (int i = 0; i < TIDE_EVENTS; i++, n++) {
				final long at = (long) (firstHigh + n * TIDE_PERIOD_MS / 2);
				final double spring = 1 + 0.2 * Math.cos(2 * Math.PI * at / SPRING_NEAP_MS);
				final boolean high = Math.floorMod(n, 2L) == 0;
				xml.element("TIME_" + i, time.format(new Date(at))).element("TYPE_" + i, high ? "H" : "L");
				xml.element("HEIGHT_" + i, format1(high ? range * spring : range * (1 - spring)));
			}
			point(xml, station.points[0][0], station.points[0][1]);
			xml.close("TIDE").close("gml:featureMember");
		}
	}

	/**
	 * The storm's positions at HURRICANE_HOURS: from the current one back and forth along its
	 * heading, which turns by the storm's turn (plus extraTurn ahead of now) every 12 hours.
	 */
	private static double[][] stormPositions(Feature storm, double extraTurn) {
		final double[][] positions = new double[HURRICANE_HOURS.length][];
		final int current = Arrays.binarySearch(HURRICANE_HOURS, 0);
		positions[current] = storm.points[0].clone();
		for (int i = current + 1; i < positions.length; i++) {
			positions[i] = move(storm, extraTurn, positions[i - 1], HURRICANE_HOURS[i - 1], HURRICANE_HOURS[i]);
		}
		for (int i = current - 1; i >= 0; i--) {
			positions[i] = move(storm, 0, positions[i + 1], HURRICANE_HOURS[i + 1], HURRICANE_HOURS[i]);
		}
		return positions;
	}

	private static double[] move(Feature storm, double extraTurn, double[] from, int fromHours, int toHours) {
		final double course = Math.toRadians(heading(storm, extraTurn, (fromHours + toHours) / 2.0));
		final double miles = storm.value(2) * (toHours - fromHours);
		final double latitude = from[1] + miles * Math.cos(course) / MILES_PER_DEGREE;
		final double longitude = from[0]
				+ miles * Math.sin(course) / (MILES_PER_DEGREE * Math.cos(Math.toRadians((from[1] + latitude) / 2)));
		return new double[] {longitude, latitude};
	}

	private static double heading(Feature storm, double extraTurn, double hours) {
		return storm.value(0) + (storm.value(1) + (hours > 0 ? extraTurn : 0)) * hours / 12;
	}

	/**
	 * The forecast cone: the current position, then points on the left of the forecast positions
	 * and back along their right, its half width growing from 20 miles by 2 miles an hour.
	 */
	private static List<double[]> cone(Feature storm, double[][] positions) {
		final int current = Arrays.binarySearch(HURRICANE_HOURS, 0);
		final List<double[]> left = new ArrayList<double[]>();
		final List<double[]> right = new ArrayList<double[]>();
		for (int i = current; i < positions.length; i++) {
			final double halfWidth = (20 + 2 * HURRICANE_HOURS[i]) / MILES_PER_DEGREE;
			final double course = Math.toRadians(heading(storm, 0, HURRICANE_HOURS[i]));
			final double cos = Math.cos(Math.toRadians(positions[i][1]));
			left.add(new double[] {positions[i][0] - halfWidth * Math.cos(course) / cos,
					positions[i][1] + halfWidth * Math.sin(course)});
			right.add(0, new double[] {positions[i][0] + halfWidth * Math.cos(course) / cos,
					positions[i][1] - halfWidth * Math.sin(course)});
		}
		left.addAll(right);
		return left;
	}

	private static String stormType(int windsMph) {
		return windsMph < 39 ? "Tropical Depression" : windsMph < 74 ? "Tropical Storm" : "Hurricane";
	}

	/** The Saffir-Simpson category of a hurricane, else its type. */
	private static String strength(int windsMph) {
		final int[] categoryFloors = {74, 96, 111, 130, 157};
		int category = 0;
		while (category < categoryFloors.length && windsMph >= categoryFloors[category]) {
			category++;
		}
		return category == 0 ? stormType(windsMph) : "Category " + category;
	}

	private static void point(Xml xml, double longitude, double latitude) {
		xml.open("gml:pointProperty").open("gml:Point").open("gml:coord");
		xml.element("gml:X", format4(longitude)).element("gml:Y", format4(latitude));
		xml.close("gml:coord").close("gml:Point").close("gml:pointProperty");
	}

	private static void line(Xml xml, double[][] points) {
		xml.open("gml:lineStringProperty").open("gml:LineString");
		xml.open("gml:coordinates").attr("cs", ",").attr("ts", " ").text(coordinates(points, false)).close("gml:coordinates");
		xml.close("gml:LineString").close("gml:lineStringProperty");
	}

	/** A polygon's outer ring, closed by its first point. */
	private static void polygon(Xml xml, double[][] points) {
		xml.open("gml:polygonProperty").open("gml:Polygon").open("gml:outerBoundaryIs").open("gml:LinearRing");
		xml.open("gml:coordinates").attr("cs", ",").attr("ts", " ").text(coordinates(points, true)).close("gml:coordinates");
		xml.close("gml:LinearRing").close("gml:outerBoundaryIs").close("gml:Polygon").close("gml:polygonProperty");
	}

	private static String coordinates(double[][] points, boolean closed) {
		final StringBuilder text = new StringBuilder();
		for (int i = 0; i < points.length + (closed ? 1 : 0); i++) {
			final double[] point = points[i % points.length];
			text.append(i == 0 ? "" : " ").append(format4(point[0])).append(',').append(format4(point[1]));
		}
		return text.toString();
	}

	private static long floor(long ms, long step) {
		return ms - Math.floorMod(ms, step);
	}

	private static String format1(double value) {
		return String.format(Locale.US, "%.1f", value);
	}

	private static String format4(double value) {
		return String.format(Locale.US, "%.4f", value);
	}
}
