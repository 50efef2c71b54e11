// Part of the local replacement server that stands in for the weather, alert, push registration,
// news and video servers the app talks to (see README.md, "Local replacement server"): the XML weather report of
// a place, with the sections the request's filter names (1 current observation, 2 historic
// averages, 3 hourly forecast, 4 daily forecast, 9 alerts, 10 buoys; all without a filter), and
// the report for a location no place fits, which holds only an Error element.
package com.belronor.stubs.server;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

final class WeatherReport {

	static final String CURRENT = "1";
	static final String HISTORIC = "2";
	static final String HOURLY = "3";
	static final String DAILY = "4";
	static final String ALERTS = "9";
	static final String BUOYS = "10";

	private static final int HOURS = 48;
	private static final int DAYS = 10;
	private static final int FREEZING_F = 32;

	private final DateFormat mValidDate = gmtFormat("M/d/yyyy h:mm:ss a");
	private final DateFormat mAlertTime = gmtFormat("yy:MM:dd:HH:mm:ss");
	private final DateFormat mRiseSet = gmtFormat("hh:mm:ss a");

	private final WeatherModel mModel;
	private final AlertBook mAlerts;

	WeatherReport(WeatherModel model, AlertBook alerts) {
		mModel = model;
		mAlerts = alerts;
	}

	/**
	 * @param filter the comma separated section numbers, or null for all
	 */
	static Set<String> sections(String filter) {
		final Set<String> sections = new HashSet<String>();
		if (filter == null) {
			sections.add(CURRENT);
			sections.add(HISTORIC);
			sections.add(HOURLY);
			sections.add(DAILY);
			sections.add(ALERTS);
			sections.add(BUOYS);
		} else {
			for (String section : filter.split(",")) {
				sections.add(section.trim());
			}
		}
		return sections;
	}

	static String error(String locationId) {
		return new Xml().open("WeatherReport").element("Error", "Unknown location: " + locationId)
				.close("WeatherReport").toString();
	}

	String write(Place place, Set<String> sections, long nowMs) {
		final Xml xml = new Xml().open("WeatherReport");
		xml.open("City").attr("Id", place.id).attr("Name", place.name).attr("StateAbbr", place.state)
				.attr("Country", place.country).attr("Zip", place.zip).attr("Latitude", place.latitude)
				.attr("Longitude", place.longitude)
				.attr("TimeZone", place.timeZone.getOffset(nowMs) / WeatherModel.HOUR_MS).close("City");
		final long thisHour = nowMs - Math.floorMod(nowMs, WeatherModel.HOUR_MS);
		final WeatherModel.Hour observed = mModel.hour(place, thisHour);
		if (sections.contains(CURRENT)) {
			writeObservation(xml, observed);
		}
		if (sections.contains(HISTORIC)) {
			writeHistory(xml, mModel.base(place), mModel.base(place).seasonalOffsetF(
					WeatherModel.localEpochDay(place, nowMs, 0)));
		}
		if (sections.contains(HOURLY)) {
			xml.open("HourlyForecast");
			for (int i = 1; i <= HOURS; i++) {
				writeHour(xml, i, mModel.hour(place, thisHour + i * WeatherModel.HOUR_MS));
			}
			xml.close("HourlyForecast");
		}
		if (sections.contains(DAILY)) {
			xml.open("DailyForecast");
			for (int i = 1; i <= DAYS; i++) {
				writeDay(xml, i, place, mModel.day(place, WeatherModel.localEpochDay(place, nowMs, i - 1)));
			}
			xml.close("DailyForecast");
		}
		if (sections.contains(ALERTS)) {
			xml.open("Alerts");
			for (AlertBook.Issue issue : mAlerts.inForce(place, nowMs)) {
				writeAlert(xml, issue);
			}
			xml.close("Alerts");
		}
		if (sections.contains(BUOYS)) {
			xml.open("Buoys");
			for (WeatherModel.Buoy buoy : mModel.buoys(place)) {
				writeBuoy(xml, place, buoy, observed);
			}
			xml.close("Buoys");
		}
		return xml.close("WeatherReport").toString();
	}

	private void writeObservation(Xml xml, WeatherModel.Hour hour) {
		final int icon = icon(hour.precipChance, hour.windMph, hour.daytime, hour.tempF);
		final int heatIndex = WeatherModel.heatIndexF(hour.tempF, hour.humidity);
		final int windChill = WeatherModel.windChillF(hour.tempF, hour.windMph);
		final int feelsLike = heatIndex != hour.tempF ? heatIndex : windChill;
		xml.open("CurrentObservation").attr("IconCode", iconCode(icon)).attr("RelHumidity", hour.humidity)
				// the local wall-clock time of the observation
				.attr("ReportTime", mValidDate.format(new Date(hour.localMs)))
				.attr("TempF", hour.tempF).attr("TempC", WeatherModel.fToC(hour.tempF))
				.attr("FeelsLikeF", feelsLike).attr("FeelsLikeC", WeatherModel.fToC(feelsLike))
				.attr("DewPtF", hour.dewPointF).attr("DewPtC", WeatherModel.fToC(hour.dewPointF))
				.attr("WndSpdMph", hour.windMph).attr("WndDirDegr", hour.windDir)
				.attr("WndDirCardinal", WeatherModel.cardinal(hour.windDir)).attr("WndGustMph", hour.gustMph)
				.attr("Pressure", format2(hour.pressureIn)).attr("Weather", sky(icon)).attr("Sky", sky(icon))
				.attr("Ceiling", ceiling(icon)).attr("Visibility", hour.visibilityMi)
				.attr("HeatIdxF", heatIndex).attr("HeatIdxC", WeatherModel.fToC(heatIndex))
				.attr("WndChillF", windChill).attr("WndChillC", WeatherModel.fToC(windChill))
				.attr("DayNight", hour.daytime ? "D" : "N").close("CurrentObservation");
	}

	/** The averages and records of today's date. */
	private static void writeHistory(Xml xml, WeatherModel.Base base, int seasonalOffsetF) {
		final int high = base.avgHighF + seasonalOffsetF;
		final int low = base.avgLowF + seasonalOffsetF;
		final int recordHigh = base.recordHighF + seasonalOffsetF;
		final int recordLow = base.recordLowF + seasonalOffsetF;
		xml.open("HistoricAverage").attr("AvgHiF", high).attr("AvgHiC", WeatherModel.fToC(high))
				.attr("AvgLoF", low).attr("AvgLoC", WeatherModel.fToC(low))
				.attr("RecordHiF", recordHigh).attr("RecordHiC", WeatherModel.fToC(recordHigh))
				.attr("RecordHiDate", base.recordHighYear).attr("RecordLoF", recordLow)
				.attr("RecordLoC", WeatherModel.fToC(recordLow)).attr("RecordLoDate", base.recordLowYear)
				.close("HistoricAverage");
	}

	private void writeHour(Xml xml, int number, WeatherModel.Hour hour) {
		final int icon = icon(hour.precipChance, hour.windMph, hour.daytime, hour.tempF);
		xml.open("Hour").attr("HourNum", number).attr("IconCode", iconCode(icon)).attr("RelHumidity", hour.humidity)
				.attr("TempF", hour.tempF).attr("TempC", WeatherModel.fToC(hour.tempF))
				.attr("ValidDateUtc", mValidDate.format(new Date(hour.utcMs)))
				.attr("ValidDateLocal", mValidDate.format(new Date(hour.localMs)))
				.attr("PrecipChance", hour.precipChance).attr("WndSpdMph", hour.windMph)
				.attr("WndSpdKm", WeatherModel.mphToKph(hour.windMph)).attr("WndSpdKn", WeatherModel.mphToKnots(hour.windMph))
				.attr("WndDirDegr", hour.windDir).attr("WndDirCardinal", WeatherModel.cardinal(hour.windDir));
		final int heatIndex = WeatherModel.heatIndexF(hour.tempF, hour.humidity);
		final int windChill = WeatherModel.windChillF(hour.tempF, hour.windMph);
		xml.attr("HeatIdxF", heatIndex).attr("HeatIdxC", WeatherModel.fToC(heatIndex)).attr("WndChillF", windChill)
				.attr("WndChillC", WeatherModel.fToC(windChill)).attr("VisibilityMi", hour.visibilityMi)
				.attr("VisibilityKm", WeatherModel.milesToKm(hour.visibilityMi)).attr("DewPtF", hour.dewPointF)
				.attr("DewPtC", WeatherModel.fToC(hour.dewPointF)).attr("SkyShort", sky(icon)).close("Hour");
	}

	private void writeDay(Xml xml, int number, Place place, WeatherModel.Day day) {
		final int dayIcon = icon(day.precipChance, day.windMph, true, day.highF);
		final int nightIcon = icon(day.precipChance, day.windMph, false, day.lowF);
		// the forecast is valid from 7 AM local time
		final long localMs = day.epochDay * WeatherModel.DAY_MS + 7 * WeatherModel.HOUR_MS;
		final long utcMs = localMs - place.timeZone.getOffset(localMs - place.timeZone.getRawOffset());
		final int humidity = WeatherModel.relativeHumidity(WeatherModel.fToC(day.highF), WeatherModel.fToC(day.dewPointF));
		final String cardinal = WeatherModel.cardinal(day.windDir);
		final int nightWind = Math.max(0, day.windMph - 3);
		xml.open("Day").attr("DayNum", number).attr("IconCode", iconCode(dayIcon)).attr("RelHumidity", humidity)
				.attr("HiTempF", day.highF).attr("LoTempF", day.lowF).attr("HiTempC", WeatherModel.fToC(day.highF))
				.attr("LoTempC", WeatherModel.fToC(day.lowF)).attr("ValidDateUtc", mValidDate.format(new Date(utcMs)))
				.attr("ValidDateLocal", mValidDate.format(new Date(localMs))).attr("PrecipChance", day.precipChance)
				.attr("WndSpdMph", day.windMph).attr("WndSpdKm", WeatherModel.mphToKph(day.windMph))
				.attr("WndSpdKn", WeatherModel.mphToKnots(day.windMph)).attr("WndDirDegr", day.windDir)
				.attr("WndDirCardinal", cardinal).attr("ShortPhrase", sky(dayIcon))
				.attr("PhraseDay", sky(dayIcon) + ". High " + day.highF + "F. Winds " + cardinal + " at " + day.windMph
						+ " to " + day.gustMph + " mph. Chance of precipitation " + day.precipChance + "%.")
				.attr("PhraseNight", sky(nightIcon) + ". Low " + day.lowF + "F. Winds " + cardinal + " at " + nightWind
						+ " mph.")
				.attr("PhraseDayC", sky(dayIcon) + ". High " + WeatherModel.fToC(day.highF) + "C. Winds " + cardinal
						+ " at " + WeatherModel.mphToKph(day.windMph) + " to " + WeatherModel.mphToKph(day.gustMph)
						+ " km/h. Chance of precipitation " + day.precipChance + "%.")
				.attr("PhraseNightC", sky(nightIcon) + ". Low " + WeatherModel.fToC(day.lowF) + "C. Winds " + cardinal
						+ " at " + WeatherModel.mphToKph(nightWind) + " km/h.")
				.attr("UvIdx", day.uvIndex).attr("UvDescr", uvDescription(day.uvIndex))
				.attr("Sunrise", riseSet(day.sunrise)).attr("Sunset", riseSet(day.sunset))
				.attr("Moonrise", riseSet(day.moonrise)).attr("Moonset", riseSet(day.moonset))
				.attr("MoonPhase", day.moonPhase).close("Day");
	}

	private void writeAlert(Xml xml, AlertBook.Issue issue) {
		final AlertBook.Alert alert = issue.alert;
		xml.open("Alert").attr("Id", issue.id).attr("Type", alert.type).attr("Headline", alert.type)
				.attr("StartTime", mAlertTime.format(new Date(issue.startMs)))
				.attr("EndTime", mAlertTime.format(new Date(issue.endMs))).attr("Bulletin", alert.bulletin)
				.attr("GeographicName", alert.area).attr("CountyName", alert.county)
				.attr("StateAbbr", alert.state).close("Alert");
	}

	/**
	 * A buoy measures the place's air and wind; its waves grow with the wind. Units: C, millibars,
	 * m/s, feet, seconds, miles; the report time is month (0 = January) x 10000 + day x 100 + hour,
	 * local to the place.
	 */
	private static void writeBuoy(Xml xml, Place place, WeatherModel.Buoy buoy, WeatherModel.Hour hour) {
		final DateFormat monthDayHour = gmtFormat("M d H");
		final String[] mdh = monthDayHour.format(new Date(hour.localMs)).split(" ");
		final int reportTime = (Integer.parseInt(mdh[0]) - 1) * 10000 + Integer.parseInt(mdh[1]) * 100
				+ Integer.parseInt(mdh[2]);
		final int baseWind = Math.max(1, hour.day.windMph);
		xml.open("Buoy").attr("Id", buoy.id).attr("Latitude", buoy.latitude).attr("Longitude", buoy.longitude)
				.attr("Distance", format1(place.milesTo(buoy.latitude, buoy.longitude)));
		xml.open("Conditions").attr("ReportTime", reportTime)
				.attr("AirTemp", format1((hour.tempF - 32) * 5 / 9.0))
				.attr("Pressure", format1(WeatherModel.inchesToMillibars(hour.pressureIn)))
				.attr("WaterTemp", format1(buoy.waterTempC))
				.attr("WndSpd", format1(WeatherModel.mphToMps(hour.windMph))).attr("WndDir", hour.windDir)
				.attr("WndGust", format1(WeatherModel.mphToMps(hour.gustMph)))
				.attr("WaveHeight", format1(buoy.waveHeightFt * (0.5 + 0.5 * hour.windMph / baseWind)))
				.attr("WavePeriod", buoy.wavePeriodS).close("Conditions");
		xml.close("Buoy");
	}

	/**
	 * The icon code of the sky: rain (snow at freezing temperatures) by its chance, then wind,
	 * then clouds growing with the chance.
	 */
	static int icon(int precipChance, int windMph, boolean daytime, int tempF) {
		final boolean snow = tempF <= FREEZING_F;
		if (precipChance >= 70) {
			return snow ? 16 : 12;
		} else if (precipChance >= 50) {
			return snow ? 14 : 11;
		} else if (precipChance >= 30) {
			return snow ? (daytime ? 41 : 46) : (daytime ? 39 : 45);
		} else if (windMph >= 25) {
			return 24;
		} else if (precipChance >= 20) {
			return daytime ? 28 : 27;
		} else if (precipChance >= 10) {
			return daytime ? 30 : 29;
		}
		return daytime ? 32 : 31;
	}

	static String sky(int icon) {
		switch (icon) {
		case 12:
			return "Rain";
		case 11:
			return "Showers";
		case 39:
		case 45:
			return "Scattered Showers";
		case 16:
			return "Snow";
		case 14:
			return "Light Snow";
		case 41:
		case 46:
			return "Scattered Snow Showers";
		case 24:
			return "Windy";
		case 27:
		case 28:
			return "Mostly Cloudy";
		case 29:
		case 30:
			return "Partly Cloudy";
		case 31:
			return "Clear";
		default:
			return "Sunny";
		}
	}

	private static String ceiling(int icon) {
		switch (icon) {
		case 12:
		case 11:
		case 16:
		case 14:
			return "1200 ft";
		case 39:
		case 45:
		case 41:
		case 46:
		case 27:
		case 28:
			return "3000 ft";
		case 29:
		case 30:
			return "6000 ft";
		default:
			return "Unlimited";
		}
	}

	private static String uvDescription(int uv) {
		if (uv <= 2) {
			return "Low";
		} else if (uv <= 5) {
			return "Moderate";
		} else if (uv <= 7) {
			return "High";
		} else if (uv <= 10) {
			return "Very High";
		}
		return "Extreme";
	}

	private static String iconCode(int icon) {
		return String.format(Locale.US, "%02d", icon);
	}

	private String riseSet(long msOfDay) {
		return mRiseSet.format(new Date(msOfDay));
	}

	private static String format1(double value) {
		return String.format(Locale.US, "%.1f", value);
	}

	private static String format2(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	static DateFormat gmtFormat(String pattern) {
		final DateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format;
	}
}
