// Part of the local replacement server: stands in for the services the map's callouts read (see
// README.md, "Local replacement server"): a storm cell's details (stormcells.xml) and the marine
// forecasts of coastal zones (Marine/Forecast), from data/stormcells.txt, data/zones.txt and the
// weather of the zones' places.
package com.belronor.stubs.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Callouts {

	private static final String STORM_CELLS = "/stormcells.xml";
	private static final String MARINE_FORECAST = "Marine/Forecast/";
	private static final long MINUTE_MS = 60000L;
	/** Marine forecasts are issued at 4 and 10, morning and evening, local time. */
	private static final int FIRST_ISSUE_HOUR = 4;
	private static final int HOURS_BETWEEN_ISSUES = 6;
	private static final double KNOTS_PER_MPH = 0.868976;

	/** A storm cell's peak values and cycle. */
	private static final class Cell {
		final double maxDbz;
		final double cape;
		final double shear06;
		final double freezingLevelFt;
		final long cycleMs;

		Cell(String[] r) {
			maxDbz = Double.parseDouble(r[1]);
			cape = Double.parseDouble(r[2]);
			shear06 = Double.parseDouble(r[3]);
			freezingLevelFt = Double.parseDouble(r[4]);
			cycleMs = Long.parseLong(r[5]) * MINUTE_MS;
		}
	}

	/** A coastal marine zone. */
	private static final class Zone {
		final Place place;
		final String code;
		final String name;
		final int extraSeasFt;

		Zone(Place place, String[] r) {
			this.place = place;
			code = r[1];
			name = r[2];
			extraSeasFt = Integer.parseInt(r[3]);
		}
	}

	private final Map<String, Cell> mCells = new LinkedHashMap<String, Cell>();
	private final Map<String, Zone> mZones = new LinkedHashMap<String, Zone>();
	private final WeatherModel mWeather;

	Callouts(Places places, WeatherModel weather) {
		mWeather = weather;
		for (String[] r : DataFile.read("stormcells.txt", 6)) {
			mCells.put(r[0], new Cell(r));
		}
		for (String[] r : DataFile.read("zones.txt", 4)) {
			final Place place = places.find(r[0]);
			if (place == null) {
				throw new IllegalStateException("zones.txt: no place " + r[0]);
			}
			mZones.put(r[1], new Zone(place, r));
		}
	}

	/** Whether a services path (after the service id) asks for a callout's details. */
	static boolean isCallout(String service) {
		return (service.startsWith(MARINE_FORECAST) && service.length() > MARINE_FORECAST.length())
				|| (service.endsWith(STORM_CELLS) && service.indexOf('/') == service.length() - STORM_CELLS.length());
	}

	/** The XML answer to a path isCallout accepts. */
	String answer(String service, long now) {
		return service.startsWith(MARINE_FORECAST)
				? marineForecast(service.substring(MARINE_FORECAST.length()).split(","), now)
				: stormCells(service.substring(0, service.length() - STORM_CELLS.length()), now);
	}

	/**
	 * &lt;StormCells&gt; with one &lt;Cell&gt; of the storm's details at this moment, in the short attributes the
	 * app reads; empty for a storm the server has no details of.
	 */
	String stormCells(String stormId, long now) {
		final Xml xml = new Xml().open("StormCells");
		final Cell cell = mCells.get(stormId);
		if (cell != null) {
			// strength over the cycle: 0.3 at its start and end, 1 at its middle
			final double k = 0.65 - 0.35 * Math.cos(2 * Math.PI * Math.floorMod(now, cell.cycleMs) / cell.cycleMs);
			final double dbz = cell.maxDbz * (0.7 + 0.3 * k);
			final double hailIn = Math.max(0, (dbz - 50) / 8) * k;
			final double severeHail = clamp((dbz - 50) * 5 * k);
			final double cape = cell.cape * k;
			final double lightningPerMin = Math.max(0, (dbz - 40) * 2 * k);
			xml.open("Cell").attr("id", stormId)
					.attr("hs", one(10 * k * Math.min(1, cape / 3000)))
					.attr("tp", one(clamp(cell.shear06 * k - 25)))
					.attr("hp", one(severeHail))
					.attr("wp", one(clamp(cell.shear06 * 1.5 * k)))
					.attr("lp", one(clamp(lightningPerMin * 2)))
					.attr("fp", one(clamp((dbz - 45) * 4 * k)))
					.attr("mc", one(cape))
					.attr("mn", one(-50 * (1 - k)))
					.attr("mi", one(-cape / 500))
					.attr("s1", one(cell.shear06 * 0.4))
					.attr("s6", one(cell.shear06))
					.attr("h3", one(cell.shear06 * 5 * k))
					.attr("fh", one(cell.freezingLevelFt))
					.attr("eh", one(cape * cell.shear06 * 5 * k / 160000))
					.attr("vil", one(dbz * k))
					.attr("hz", one(cell.freezingLevelFt / 1000 + 8 * k))
					.attr("h5", one(Math.max(0, cell.freezingLevelFt / 1000 + 12 * k - (60 - dbz) / 2)))
					.attr("r2", one(dbz - 10))
					.attr("mz", one(dbz))
					.attr("mh", one(hailIn))
					.attr("posh", one(severeHail))
					.attr("poh", one(clamp(severeHail * 1.5)))
					.attr("prate", one((dbz - 30) / 10 * k))
					.attr("etop", one(30 + 20 * k))
					.attr("sv", one(100 * k * k))
					.attr("mv", one(cell.shear06 * 0.6 * k))
					.attr("mg", one(cell.shear06 * 1.2 * k))
					.attr("t1", one(Math.max(0, cell.shear06 * 2 * k - 60)))
					.attr("ct", one(Math.round(lightningPerMin * 10)))
					.close("Cell");
		}
		return xml.close("StormCells").toString();
	}

	/**
	 * &lt;Marine&gt; with a &lt;Forecast&gt;&lt;ReportText&gt; for each zone code the server knows, in the order asked:
	 * the zone's name, the issue time and four periods from now on (wind, seas and rain of its place's
	 * days).
	 */
	String marineForecast(String[] codes, long now) {
		final Xml xml = new Xml().open("Marine");
		for (String code : codes) {
			final Zone zone = mZones.get(code.trim());
			if (zone != null) {
				xml.open("Forecast").attr("Zone", zone.code).element("ReportText", forecastText(zone, now)).close("Forecast");
			}
		}
		return xml.close("Marine").toString();
	}

	private String forecastText(Zone zone, long now) {
		final long localMs = now + zone.place.timeZone.getOffset(now);
		final long today = Math.floorDiv(localMs, WeatherModel.DAY_MS);
		final long hourOfDay = (localMs - today * WeatherModel.DAY_MS) / WeatherModel.HOUR_MS;
		final long issuedHour = Math.floorDiv(hourOfDay - FIRST_ISSUE_HOUR, HOURS_BETWEEN_ISSUES) * HOURS_BETWEEN_ISSUES
				+ FIRST_ISSUE_HOUR;
		final SimpleDateFormat issued = new SimpleDateFormat("h:mm a z EEE MMM d yyyy", Locale.US);
		issued.setTimeZone(zone.place.timeZone);
		final StringBuilder text = new StringBuilder(zone.code).append(" - ").append(zone.name).append('\n')
				.append(issued.format(new Date(now - (hourOfDay - issuedHour) * WeatherModel.HOUR_MS
						- (localMs % WeatherModel.HOUR_MS)))).append('\n');

		final SimpleDateFormat weekday = new SimpleDateFormat("EEEE", Locale.US);
		weekday.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		// from the evening on, the first period is tonight
		final List<String> periods = new ArrayList<String>();
		final List<WeatherModel.Day> days = new ArrayList<WeatherModel.Day>();
		for (int half = hourOfDay < 18 ? 0 : 1; periods.size() < 4; half++) {
			final long day = today + half / 2;
			final boolean night = half % 2 == 1;
			final String name = day == today ? (night ? "TONIGHT" : "TODAY")
					: weekday.format(new Date(day * WeatherModel.DAY_MS)).toUpperCase(Locale.US) + (night ? " NIGHT" : "");
			periods.add((night ? "N" : "D") + name);
			days.add(mWeather.day(zone.place, day));
		}
		for (int i = 0; i < periods.size(); i++) {
			final WeatherModel.Day day = days.get(i);
			final boolean night = periods.get(i).charAt(0) == 'N';
			final int knots = (int) Math.round(Math.max(0, day.windMph - (night ? 2 : 0)) * KNOTS_PER_MPH);
			final int low = knots / 5 * 5;
			final int seas = (int) Math.round(knots / 10.0) + zone.extraSeasFt;
			text.append('.').append(periods.get(i).substring(1)).append("...")
					.append(WeatherModel.cardinal(day.windDir)).append(" winds ").append(Math.max(0, low - 5)).append(" to ")
					.append(low + 5).append(" kt. Seas ").append(Math.max(1, seas)).append(" to ").append(Math.max(1, seas) + 1)
					.append(" ft.").append(day.precipChance >= 60 ? " Showers likely." : day.precipChance >= 40 ? " Chance of showers." : "")
					.append('\n');
		}
		return text.toString();
	}

	private static double clamp(double percent) {
		return Math.max(0, Math.min(100, percent));
	}

	private static String one(double value) {
		return String.format(Locale.US, "%.1f", value);
	}
}
