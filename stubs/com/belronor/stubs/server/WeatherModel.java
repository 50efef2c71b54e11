// Part of the local replacement server that stands in for the weather, alert, push registration,
// news and video servers the app talks to (see README.md, "Local replacement server"): the weather of the places,
// derived from the base values of data/weather.txt and data/buoys.txt by fixed rules (no chance):
// days follow a seven day wave around the averages, hours a daily curve between the day's low and
// high; sun times come from the sun's position, moon times from the moon's age.
package com.belronor.stubs.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class WeatherModel {

	static final long HOUR_MS = 3600000L;
	static final long DAY_MS = 24 * HOUR_MS;

	private static final double SYNODIC_MONTH_DAYS = 29.530588853;
	/** A new moon: 6 January 2000, 18:14 UTC. */
	private static final long NEW_MOON_MS = 947182440000L;
	/** The moon sets this long after it rises. */
	private static final long MOON_UP_MS = 12 * HOUR_MS + 25 * 60000L;

	private static final String[] CARDINALS = { "N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S",
			"SSW", "SW", "WSW", "W", "WNW", "NW", "NNW" };

	/** Base values of a place, a line of data/weather.txt. */
	static final class Base {
		final int avgHighF;
		final int avgLowF;
		final int seasonalSwingF;
		final int dewPointF;
		final int windMph;
		final int windDir;
		final int gustMph;
		final double pressureIn;
		final int visibilityMi;
		final int precipChance;
		final int uvIndex;
		final int recordHighF;
		final String recordHighYear;
		final int recordLowF;
		final String recordLowYear;

		Base(String[] r) {
			avgHighF = Integer.parseInt(r[1]);
			avgLowF = Integer.parseInt(r[2]);
			seasonalSwingF = Integer.parseInt(r[3]);
			dewPointF = Integer.parseInt(r[4]);
			windMph = Integer.parseInt(r[5]);
			windDir = Integer.parseInt(r[6]);
			gustMph = Integer.parseInt(r[7]);
			pressureIn = Double.parseDouble(r[8]);
			visibilityMi = Integer.parseInt(r[9]);
			precipChance = Integer.parseInt(r[10]);
			uvIndex = Integer.parseInt(r[11]);
			recordHighF = Integer.parseInt(r[12]);
			recordHighYear = r[13];
			recordLowF = Integer.parseInt(r[14]);
			recordLowYear = r[15];
		}

		/**
		 * How far the date's averages, dew point and records are from the year's middle: the
		 * swing times a cosine of the date that peaks around 20 July (day 201 of the year).
		 */
		int seasonalOffsetF(long epochDay) {
			final int dayOfYear = LocalDate.ofEpochDay(epochDay).getDayOfYear();
			return (int) Math.round(seasonalSwingF * Math.cos(2 * Math.PI * (dayOfYear - 201) / 365.25));
		}
	}

	/** A buoy reported with a place, a line of data/buoys.txt. */
	static final class Buoy {
		final String id;
		final double latitude;
		final double longitude;
		final double waterTempC;
		final double waveHeightFt;
		final int wavePeriodS;

		Buoy(String[] r) {
			id = r[1];
			latitude = Double.parseDouble(r[2]);
			longitude = Double.parseDouble(r[3]);
			waterTempC = Double.parseDouble(r[4]);
			waveHeightFt = Double.parseDouble(r[5]);
			wavePeriodS = Integer.parseInt(r[6]);
		}
	}

	/** The weather of one local day. */
	static final class Day {
		/** Days since the epoch of the local date. */
		long epochDay;
		int highF;
		int lowF;
		int dewPointF;
		int precipChance;
		int windMph;
		int gustMph;
		int windDir;
		int uvIndex;
		int visibilityMi;
		double pressureIn;
		/** Local wall-clock times, in ms from the local midnight. */
		long sunrise;
		long sunset;
		long moonrise;
		long moonset;
		/** 0 new moon ... 4 full ... 7 waning crescent. */
		int moonPhase;
	}

	/** The weather at one moment. */
	static final class Hour {
		long utcMs;
		long localMs;
		boolean daytime;
		int tempF;
		int dewPointF;
		int humidity;
		int windMph;
		int gustMph;
		int windDir;
		int precipChance;
		int visibilityMi;
		double pressureIn;
		Day day;
	}

	private final Map<String, Base> mBases = new HashMap<String, Base>();
	private final Map<String, List<Buoy>> mBuoys = new HashMap<String, List<Buoy>>();

	WeatherModel() {
		for (String[] r : DataFile.read("weather.txt", 16)) {
			mBases.put(r[0], new Base(r));
		}
		for (String[] r : DataFile.read("buoys.txt", 7)) {
			List<Buoy> buoys = mBuoys.get(r[0]);
			if (buoys == null) {
				buoys = new ArrayList<Buoy>();
				mBuoys.put(r[0], buoys);
			}
			buoys.add(new Buoy(r));
		}
	}

	Base base(Place place) {
		final Base base = mBases.get(place.id);
		if (base == null) {
			throw new IllegalStateException("No weather for place " + place.id + " in weather.txt");
		}
		return base;
	}

	List<Buoy> buoys(Place place) {
		final List<Buoy> buoys = mBuoys.get(place.id);
		return buoys == null ? new ArrayList<Buoy>() : buoys;
	}

	/** The local day of the place that holds the instant, moved by some days. */
	static long localEpochDay(Place place, long utcMs, int plusDays) {
		return Math.floorDiv(utcMs + place.timeZone.getOffset(utcMs), DAY_MS) + plusDays;
	}

	Day day(Place place, long epochDay) {
		final Base base = base(place);
		final Day day = new Day();
		day.epochDay = epochDay;
		final double week = Math.sin(2 * Math.PI * epochDay / 7);
		final int season = base.seasonalOffsetF(epochDay);
		day.highF = base.avgHighF + season + (int) Math.round(4 * week);
		day.lowF = base.avgLowF + season + (int) Math.round(3 * week);
		day.dewPointF = Math.min(day.lowF, base.dewPointF + season + (int) Math.round(3 * week));
		final int precip = base.precipChance + (int) Math.round(30 * Math.sin(2 * Math.PI * (epochDay + 2) / 5));
		day.precipChance = Math.max(0, Math.min(100, Math.round(precip / 10f) * 10));
		day.windMph = Math.max(0, base.windMph + (int) Math.round(5 * Math.sin(2 * Math.PI * (epochDay + 1) / 6)));
		day.gustMph = day.windMph + base.gustMph - base.windMph;
		day.windDir = Math.floorMod(base.windDir + 15 * ((int) Math.floorMod(epochDay, 5L) - 2), 360);
		day.uvIndex = (int) Math.round(base.uvIndex * (1 - day.precipChance / 200.0));
		day.visibilityMi = day.precipChance >= 60 ? base.visibilityMi / 2 : base.visibilityMi;
		day.pressureIn = base.pressureIn - (day.precipChance - base.precipChance) / 300.0;
		sunTimes(place, epochDay, day);
		moonTimes(epochDay, day);
		return day;
	}

	/**
	 * The weather at an instant: the temperature runs from the day's low at 5 AM up to its high at
	 * 3 PM and back down by 5 AM; a sea breeze adds wind in the afternoon.
	 */
	Hour hour(Place place, long utcMs) {
		final Hour hour = new Hour();
		hour.utcMs = utcMs;
		hour.localMs = utcMs + place.timeZone.getOffset(utcMs);
		final long epochDay = Math.floorDiv(hour.localMs, DAY_MS);
		final Day day = day(place, epochDay);
		hour.day = day;
		final long msOfDay = hour.localMs - epochDay * DAY_MS;
		final double h = msOfDay / (double) HOUR_MS;
		final double rise;
		if (h >= 5 && h <= 15) {
			rise = (1 - Math.cos(Math.PI * (h - 5) / 10)) / 2;
		} else {
			final double sinceHigh = (h - 15 + 24) % 24;
			rise = 1 - (1 - Math.cos(Math.PI * sinceHigh / 14)) / 2;
		}
		hour.tempF = (int) Math.round(day.lowF + (day.highF - day.lowF) * rise);
		hour.dewPointF = Math.min(hour.tempF, day.dewPointF);
		hour.humidity = relativeHumidity(fToC(hour.tempF), fToC(hour.dewPointF));
		final int breeze = h >= 9 && h <= 21 ? (int) Math.round(3 * Math.sin(Math.PI * (h - 9) / 12)) : -2;
		hour.windMph = Math.max(0, day.windMph + breeze);
		hour.gustMph = hour.windMph + day.gustMph - day.windMph;
		hour.windDir = day.windDir;
		hour.precipChance = day.precipChance;
		hour.visibilityMi = day.visibilityMi;
		hour.pressureIn = day.pressureIn;
		hour.daytime = msOfDay >= day.sunrise && msOfDay < day.sunset;
		return hour;
	}

	/**
	 * Sunrise and sunset of the local date (sunrise equation: the sun's mean anomaly, equation of
	 * centre, ecliptic longitude and declination give the hour angle at which its upper limb
	 * touches the horizon).
	 */
	private static void sunTimes(Place place, long epochDay, Day day) {
		final double lw = -place.longitude;
		// days from the epoch J2000 (1 January 2000, noon UTC) to noon UTC of the date
		final double n = epochDay - 10957;
		final double jStar = n + lw / 360;
		final double m = Math.toRadians((357.5291 + 0.98560028 * jStar) % 360);
		final double c = 1.9148 * Math.sin(m) + 0.02 * Math.sin(2 * m) + 0.0003 * Math.sin(3 * m);
		final double lambda = Math.toRadians((Math.toDegrees(m) + c + 180 + 102.9372) % 360);
		final double jTransit = 2451545.0 + jStar + 0.0053 * Math.sin(m) - 0.0069 * Math.sin(2 * lambda);
		final double sinDecl = Math.sin(lambda) * Math.sin(Math.toRadians(23.4397));
		final double cosDecl = Math.cos(Math.asin(sinDecl));
		final double phi = Math.toRadians(place.latitude);
		final double cosOmega = (Math.sin(Math.toRadians(-0.833)) - Math.sin(phi) * sinDecl)
				/ (Math.cos(phi) * cosDecl);
		final double omega = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosOmega))));
		final long riseUtc = julianToMs(jTransit - omega / 360);
		final long setUtc = julianToMs(jTransit + omega / 360);
		day.sunrise = Math.floorMod(riseUtc + place.timeZone.getOffset(riseUtc), DAY_MS);
		day.sunset = Math.floorMod(setUtc + place.timeZone.getOffset(setUtc), DAY_MS);
	}

	/**
	 * The moon phase at local noon; the moon rises with the sun at new moon and later by the
	 * moon's age (a full day over a month), and sets 12 h 25 min after rising.
	 */
	private static void moonTimes(long epochDay, Day day) {
		final double ageDays = Math.floorMod(epochDay * DAY_MS + DAY_MS / 2 - NEW_MOON_MS,
				(long) (SYNODIC_MONTH_DAYS * DAY_MS)) / (double) DAY_MS;
		final double fraction = ageDays / SYNODIC_MONTH_DAYS;
		day.moonPhase = (int) Math.floor(fraction * 8 + 0.5) % 8;
		day.moonrise = Math.floorMod(day.sunrise + Math.round(fraction * DAY_MS), DAY_MS);
		day.moonset = Math.floorMod(day.moonrise + MOON_UP_MS, DAY_MS);
	}

	private static long julianToMs(double julianDay) {
		return Math.round((julianDay - 2440587.5) * DAY_MS);
	}

	static int fToC(double f) {
		return (int) Math.round((f - 32) * 5 / 9);
	}

	static int mphToKph(int mph) {
		return (int) Math.round(mph * 1.609344);
	}

	static int mphToKnots(int mph) {
		return (int) Math.round(mph * 0.868976);
	}

	static double mphToMps(int mph) {
		return mph * 0.44704;
	}

	static int milesToKm(int miles) {
		return (int) Math.round(miles * 1.609344);
	}

	static double inchesToMillibars(double inches) {
		return inches * 33.8639;
	}

	static String cardinal(int degrees) {
		return CARDINALS[(int) Math.round(Math.floorMod(degrees, 360) / 22.5) % 16];
	}

	/** Magnus formula. */
	static int relativeHumidity(double tempC, double dewPointC) {
		final double rh = 100 * Math.exp(17.625 * dewPointC / (243.04 + dewPointC))
				/ Math.exp(17.625 * tempC / (243.04 + tempC));
		return (int) Math.max(0, Math.min(100, Math.round(rh)));
	}

	/** NWS wind chill, for 50 F and below with wind over 3 mph; else the temperature. */
	static int windChillF(int tempF, int windMph) {
		if (tempF > 50 || windMph <= 3) {
			return tempF;
		}
		final double v = Math.pow(windMph, 0.16);
		return (int) Math.round(35.74 + 0.6215 * tempF - 35.75 * v + 0.4275 * tempF * v);
	}

	/** Rothfusz regression of the heat index, from 80 F up; else the temperature. */
	static int heatIndexF(int t, int rh) {
		if (t < 80) {
			return t;
		}
		final double hi = -42.379 + 2.04901523 * t + 10.14333127 * rh - 0.22475541 * t * rh - 0.00683783 * t * t
				- 0.05481717 * rh * rh + 0.00122874 * t * t * rh + 0.00085282 * t * rh * rh - 0.00000199 * t * t * rh * rh;
		return (int) Math.round(Math.max(t, hi));
	}
}
