/*
 * Turns a weather service XML response, read through SAX, into weather model objects and hands
 * them to a WeatherInfo once parsing finishes. startElement picks a branch by element local name
 * and reads that element's attributes through ParserUtils. Current observation and historic
 * average elements replace single fields, Hour and Alert elements append to lists, and Day
 * elements go into a map keyed by day number. A buoy object is opened at its start tag, filled by
 * nested Conditions, and closed at its end tag. Text inside an Error element is gathered in
 * characters and logged at its end tag, and endDocument copies every gathered result into the
 * WeatherInfo.
 */
package com.belronor.android.framework.app.weather;

import android.util.Log;

import com.belronor.android.framework.app.settings.ui.TabsHolder;
import com.belronor.android.framework.utils.ParserUtils;
import com.belronor.android.framework.utils.ServiceUtils;
import com.belronor.android.framework.utils.UnitsConvertor;
import com.belronor.android.framework.utils.WSIAppConstants;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class WeatherResponseParser extends DefaultHandler {
	private static final String TAG = WeatherResponseParser.class.getSimpleName();

	private static final String E_ALERT = "Alert";
	private static final String E_CITY = "City";
	private static final String E_CURRENT_OBSERVATION = "CurrentObservation";
	private static final String E_DAY = "Day";
	private static final String E_ERROR = "Error";
	private static final String E_HISTORICAVERAGE = "HistoricAverage";
	private static final String E_HOUR = "Hour";
	private static final String E_BUOY = "Buoy";
	private static final String E_BUOY_CONDITIONS = "Conditions";
	
	private static final String A_AVERAGE_HIGH_C = "AvgHiC";
	private static final String A_AVERAGE_HIGH_F = "AvgHiF";
	private static final String A_AVERAGE_LOW_C = "AvgLoC";
	private static final String A_AVERAGE_LOW_F = "AvgLoF";
	private static final String A_BULLETIN = "Bulletin";
	private static final String A_CEILING = "Ceiling";
	private static final String A_CODED_WEATHER = "CodedWeather";
	private static final String A_COUNTY_NAME = "CountyName";
	private static final String A_DAY_NUM = "DayNum";
	private static final String A_DAY_NIGHT = "DayNight";
	private static final String A_DEW_PT_C = "DewPtC";
	private static final String A_DEW_PT_F = "DewPtF";
	private static final String A_DMA = "Dma";
	private static final String A_START_TIME = "StartTime";
	private static final String A_END_TIME = "EndTime";
	private static final String A_ENHANCED_WEATHER = "EnhancedWeather";
	private static final String A_FEELS_LIKE_C = "FeelsLikeC";
	private static final String A_FEELS_LIKE_F = "FeelsLikeF";
	private static final String A_GEOGRAPHIC_NAME = "GeographicName";
	private static final String A_HEADLINE = "Headline";
	private static final String A_HEAT_IDX_C = "HeatIdxC";
	private static final String A_HEAT_IDX_F = "HeatIdxF";
	private static final String A_HI_TEMP_C = "HiTempC";
	private static final String A_HI_TEMP_F = "HiTempF";
	private static final String A_HOUR_NUM = "HourNum";
	private static final String A_ID = "Id";
	private static final String A_ICON_CODE = "IconCode";
	private static final String A_LO_TEMP_C = "LoTempC";
	private static final String A_LO_TEMP_F = "LoTempF";
	private static final String A_MOONPHASE = "MoonPhase";
	private static final String A_MOONRISE = "Moonrise";
	private static final String A_MOONSET = "Moonset";
	private static final String A_PHRASE_DAY_C = "PhraseDayC";
	private static final String A_PHRASE_DAY_F = "PhraseDay";
	private static final String A_PHRASE_NIGHT_C = "PhraseNightC";
	private static final String A_PHRASE_NIGHT_F = "PhraseNight";
	private static final String A_PRESSURE = "Pressure";
	private static final String A_PRECIP_CHANCE = "PrecipChance";
	private static final String A_RECORD_DATE_HIGH = "RecordHiDate";
	private static final String A_RECORD_DATE_LOW = "RecordLoDate";
	private static final String A_RECORD_HIGH_C = "RecordHiC";
	private static final String A_RECORD_HIGH_F = "RecordHiF";
	private static final String A_RECORD_LOW_C = "RecordLoC";
	private static final String A_RECORD_LOW_F = "RecordLoF";
	private static final String A_REL_HUMIDITY = "RelHumidity";
	private static final String A_REPORT_TEXT = "ReportText";
	private static final String A_REPORT_TIME = "ReportTime";
	private static final String A_SHORT_PHRASE = "ShortPhrase";
	private static final String A_SKY = "Sky";
	private static final String A_SKY_DESCRIPTION = "SkyShort";
	private static final String A_STATE_ABBREVIATION_NAME = "StateAbbr";
	private static final String A_SUNRISE = "Sunrise";
	private static final String A_SUNSET = "Sunset";
	private static final String A_TEMP_C = "TempC";
	private static final String A_TEMP_F = "TempF";
	private static final String A_TIME_ZONE = "TimeZone";
	private static final String A_TYPE = "Type";
	private static final String A_UV_DESCR = "UvDescr";
	private static final String A_UV_IDX = "UvIdx";
	private static final String A_VALID_DATE_LOCAL = "ValidDateLocal";
	private static final String A_VALID_DATE_UTC = "ValidDateUtc";
	private static final String A_VISIBILITY = "Visibility";
	private static final String A_VISIBILITY_KM = "VisibilityKm";
	private static final String A_VISIBILITY_MI = "VisibilityMi";
	private static final String A_WEATHER = "Weather";
	private static final String A_WND_CHILL_C = "WndChillC";
	private static final String A_WND_CHILL_F = "WndChillF";
	private static final String A_WND_DIR_CARDINAL = "WndDirCardinal";
	private static final String A_WND_DIR_DEGR = "WndDirDegr";
	private static final String A_WND_GUST_MPH = "WndGustMph";
	/**
	 * Reads the same attribute name as A_ID, but only on Buoy elements; SAX attributes belong to
	 * one element, so the shared name causes no clash.
	 */
	private static final String A_BUOY_NAME = "Id";
	private static final String A_BUOY_LATITUDE = "Latitude";
	private static final String A_BUOY_LONGITUDE = "Longitude";
	private static final String A_BUOY_DISTANCE = "Distance";
	/**
	 * Same attribute name as A_REPORT_TIME and read only from Conditions elements, where it is
	 * parsed as an int rather than through a date format.
	 */
	private static final String A_BUOY_CONDITION_REPORT_TIME = "ReportTime";
	private static final String A_BUOY_CONDITION_AIR_TEMP = "AirTemp";
	private static final String A_BUOY_CONDITION_PRESSURE = "Pressure";
	private static final String A_BUOY_CONDITION_WATER_TEMP = "WaterTemp";
	private static final String A_BUOY_CONDITION_WIND_SPEED = "WndSpd";
	private static final String A_BUOY_CONDITION_WIND_DIR = "WndDir";
	private static final String A_BUOY_CONDITION_WIND_GUSTS = "WndGust";
	private static final String A_BUOY_CONDITION_WIND_HEIGHT = "WaveHeight";
	private static final String A_BUOY_CONDITION_WIND_PERIOD = "WavePeriod";
	
	
	private static final String A_WND_SPD_KM = "WndSpdKm";
	private static final String A_WND_SPD_KN = "WndSpdKn";
	private static final String A_WND_SPD_MPH = "WndSpdMph";

	/**
	 * The four formats are static, so every parser instance shares them; VALID_DATE_AS_GMT_FORMAT
	 * and REPORT_DATE_FORMAT use the same pattern and differ only in time zone.
	 */
	static final DateFormat VALID_DATE_AS_GMT_FORMAT = new SimpleDateFormat(
			"M/d/yyyy h:m:ss a", WSIAppConstants.SERVICE_LOCALE);

	static final DateFormat REPORT_DATE_FORMAT = new SimpleDateFormat(
			"M/d/yyyy h:m:ss a", WSIAppConstants.SERVICE_LOCALE);

	static final DateFormat ALERT_TIME_FORMAT = new SimpleDateFormat(
			"yy:MM:dd:HH:mm:ss", WSIAppConstants.SERVICE_LOCALE);

	static final DateFormat RISE_SET_TIME_FORMAT = new SimpleDateFormat(
			"hh:mm:ss a", WSIAppConstants.SERVICE_LOCALE);
	static {
		// These three formats read their strings as GMT; REPORT_DATE_FORMAT is left out and so
		// keeps the JVM default time zone that SimpleDateFormat starts with.
		ALERT_TIME_FORMAT.setTimeZone(WSIAppConstants.GMT);
		VALID_DATE_AS_GMT_FORMAT.setTimeZone(WSIAppConstants.GMT);
		RISE_SET_TIME_FORMAT.setTimeZone(WSIAppConstants.GMT);
	}

	/**
	 * Target of the whole parse; it receives results only in endDocument, so it stays unchanged
	 * until the document has been fully read.
	 */
	private final WeatherInfo mInfo;
	private WeatherForecastObservation mCurrentForecastObs;
	/**
	 * Hourly entries kept in the order the Hour elements appear, with no sorting or removal of
	 * duplicates.
	 */
	private List<HourlyForecast> mHourlyForecats = new ArrayList<HourlyForecast>();
	/**
	 * TreeMap keyed by DayNum, so days come out in ascending day number whatever the element
	 * order; a repeated DayNum replaces the earlier day, and a Day with no DayNum is stored under
	 * 0.
	 */
	private SortedMap<Integer, DailyForecast> mDailyForecasts = new TreeMap<Integer, DailyForecast>();
	private List<WeatherAlert> mWeatherAlerts = new ArrayList<WeatherAlert>();
	/**
	 * Taken from the City element's TimeZone attribute; stays 0 when there is no City element or
	 * the attribute is missing.
	 */
	private int mTimeZoneOffset;
	/**
	 * True only between an Error start tag and its end tag, which tells characters when to collect
	 * text into mErrorMessage.
	 */
	private boolean mIsInErrorMessage;
	private StringBuffer mErrorMessage;
	private WeatherHistoryInfo mWeatherHistory;
	private List<BuoyInfo> mBuoyInfos = new ArrayList<BuoyInfo>();
	private String mDma;
	/**
	 * Non-null only between a Buoy start tag and its end tag; Conditions elements outside that
	 * span are ignored.
	 */
	private BuoyInfo mCurrentBuoyInfo;
	
	public WeatherResponseParser(final WeatherInfo info,TabsHolder headers) {
		// Rejects a null target at construction, so the failure shows here rather than later in
		// endDocument or in the Alert branch, which both use mInfo.
		if (info == null) {
			throw new NullPointerException();
		}

		mInfo = info;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	/**
	 * Runs after the last element, so every list and map here holds the complete document. The
	 * observation and history fields stay null when their elements never appeared. The received
	 * time is stamped here, after all elements are parsed.
	 */
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		mInfo.setCurrentForecastObs(mCurrentForecastObs);
		mInfo.setHourlyForecasts(mHourlyForecats);
		mInfo.setDailyForecasts(mDailyForecasts);
		mInfo.setWeatherAlerts(mWeatherAlerts);
		mInfo.setTimeReceived(ServiceUtils.getCurrentTimeMs());
		mInfo.setTimeZoneOffset(mTimeZoneOffset);
		mInfo.setHistoryInfo(mWeatherHistory);
		mInfo.setBuoyConditions(mBuoyInfos);
		mInfo.setDma(mDma);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		// Matching uses localName, so the parser has to report local names for any branch to fire;
		// Buoy and Conditions compare ignoring case, while all other names must match exactly.
		if (E_CITY.equals(localName)) {
			mTimeZoneOffset = ParserUtils.intValue(attributes, A_TIME_ZONE, 0);
			mDma = ParserUtils.stringValue(attributes, A_DMA);
		} else if (E_CURRENT_OBSERVATION.equals(localName)) {
			// Wind speed and gust are read once in mph and the km/h and knot values are computed
			// with UnitsConvertor, whereas Hour and Day elements read km/h and knots straight from
			// their own attributes.
			final int windMPH = ParserUtils.intValue(attributes,
					A_WND_SPD_MPH, 0);

			final int gustMPH = ParserUtils.intValue(attributes,
					A_WND_GUST_MPH, 0);

			// Pressure is read in inches and also converted to millibars, so both units come from
			// this one attribute; a missing attribute gives 0 before conversion.
			final float pressureMI = ParserUtils.floatValue(attributes,
					A_PRESSURE, 0);

			mCurrentForecastObs = new WeatherForecastObservation(
					ParserUtils.stringValue(attributes, A_ICON_CODE),
					ParserUtils.stringValue(attributes, A_REL_HUMIDITY),
					ParserUtils.dateValue(attributes, A_REPORT_TIME,
							REPORT_DATE_FORMAT),
					ParserUtils.intValue(attributes, A_TEMP_F, 0),
					ParserUtils.intValue(attributes, A_TEMP_C, 0),
					ParserUtils.intValue(attributes, A_FEELS_LIKE_F, 0),
					ParserUtils.intValue(attributes, A_FEELS_LIKE_C, 0),
					ParserUtils.intValue(attributes, A_DEW_PT_F, 0),
					ParserUtils.intValue(attributes, A_DEW_PT_C, 0),
					ParserUtils.intValue(attributes, A_WND_SPD_MPH, 0),
	
					UnitsConvertor.convertMPHToKPH(windMPH),
					UnitsConvertor.convertMPHToKNOTS(windMPH),
					ParserUtils.intValue(attributes, A_WND_DIR_DEGR, 0),
					ParserUtils.stringValue(attributes, A_WND_DIR_CARDINAL),
					gustMPH,
					UnitsConvertor.convertMPHToKPH(gustMPH),
					UnitsConvertor.convertMPHToKNOTS(gustMPH),
					UnitsConvertor.convertInchesToMillibars(pressureMI),

					pressureMI,
					ParserUtils.stringValue(attributes, A_WEATHER),
					ParserUtils.stringValue(attributes, A_SKY),
					ParserUtils.stringValue(attributes, A_CEILING),
					ParserUtils.floatValue(attributes, A_VISIBILITY, 0),
					ParserUtils.intValue(attributes, A_HEAT_IDX_F, 0),
					ParserUtils.intValue(attributes, A_HEAT_IDX_C, 0),
					ParserUtils.intValue(attributes, A_WND_CHILL_F, 0),
					ParserUtils.intValue(attributes, A_WND_CHILL_C, 0),
					ParserUtils.stringValue(attributes, A_CODED_WEATHER),
					ParserUtils.stringValue(attributes, A_ENHANCED_WEATHER),
					ParserUtils.stringValue(attributes, A_REPORT_TEXT),
					ParserUtils.stringValue(attributes, A_DAY_NIGHT));
		} else if (E_HOUR.equals(localName)) {
			// Both ValidDateUtc and ValidDateLocal are parsed with the GMT format, so a local date
			// string is also read as if it were GMT.
			mHourlyForecats.add(new HourlyForecast(
					ParserUtils.stringValue(attributes, A_ICON_CODE),
					ParserUtils.stringValue(attributes, A_REL_HUMIDITY),
					ParserUtils.dateValue(attributes, A_REPORT_TIME,
							REPORT_DATE_FORMAT),
					ParserUtils.intValue(attributes, A_HOUR_NUM, 0),
					ParserUtils.intValue(attributes, A_TEMP_F, 0),
					ParserUtils.intValue(attributes, A_TEMP_C, 0),
					ParserUtils.dateValue(attributes, A_VALID_DATE_UTC,
							VALID_DATE_AS_GMT_FORMAT),
					ParserUtils.dateValue(attributes, A_VALID_DATE_LOCAL,
							VALID_DATE_AS_GMT_FORMAT),
					ParserUtils.intValue(attributes, A_PRECIP_CHANCE, 0),
					ParserUtils.intValue(attributes, A_WND_SPD_MPH, 0),
					ParserUtils.intValue(attributes, A_WND_SPD_KM, 0),
					ParserUtils.intValue(attributes, A_WND_SPD_KN, 0),
					ParserUtils.intValue(attributes, A_WND_DIR_DEGR, 0),
					ParserUtils.stringValue(attributes, A_WND_DIR_CARDINAL),
					ParserUtils.intValue(attributes, A_HEAT_IDX_F, 0),
					ParserUtils.intValue(attributes, A_HEAT_IDX_C, 0),
					ParserUtils.intValue(attributes, A_WND_CHILL_F, 0),
					ParserUtils.intValue(attributes, A_WND_CHILL_C, 0),
					ParserUtils.intValue(attributes, A_VISIBILITY_MI, 0),
					ParserUtils.intValue(attributes, A_VISIBILITY_KM, 0),
					ParserUtils.intValue(attributes, A_DEW_PT_F, 0),
					ParserUtils.intValue(attributes, A_DEW_PT_C, 0),
					ParserUtils.stringValue(attributes, A_SKY_DESCRIPTION)));
		} else if (E_DAY.equals(localName)) {
			// The day number is read once and used both as the map key and as a constructor
			// argument, so the two always agree.
			final int dayNum = ParserUtils.intValue(attributes, A_DAY_NUM, 0);
			// Sunrise, sunset, moonrise and moonset carry only a time of day, so
			// RISE_SET_TIME_FORMAT yields a Date on the epoch day in GMT; for example "06:45:00
			// AM" becomes 06:45 GMT on that day. A missing MoonPhase passes -1 to
			// getMoonPhaseFromInt.
			mDailyForecasts.put(dayNum, new DailyForecast(
					ParserUtils.stringValue(attributes, A_ICON_CODE),
					ParserUtils.stringValue(attributes, A_REL_HUMIDITY),
					dayNum,
					ParserUtils.intValue(attributes, A_HI_TEMP_F, 0),
					ParserUtils.intValue(attributes, A_LO_TEMP_F, 0),
					ParserUtils.intValue(attributes, A_HI_TEMP_C, 0),
					ParserUtils.intValue(attributes, A_LO_TEMP_C, 0),
					ParserUtils.dateValue(attributes, A_VALID_DATE_UTC,
							VALID_DATE_AS_GMT_FORMAT),
					ParserUtils.dateValue(attributes, A_VALID_DATE_LOCAL,
							VALID_DATE_AS_GMT_FORMAT),
					ParserUtils.intValue(attributes, A_PRECIP_CHANCE, 0),
					ParserUtils.intValue(attributes, A_WND_SPD_MPH, 0),
					ParserUtils.intValue(attributes, A_WND_SPD_KM, 0),
					ParserUtils.intValue(attributes, A_WND_SPD_KN, 0),
					ParserUtils.intValue(attributes, A_WND_DIR_DEGR, 0),
					ParserUtils.stringValue(attributes, A_WND_DIR_CARDINAL),
					ParserUtils.stringValue(attributes, A_SHORT_PHRASE),
					ParserUtils.stringValue(attributes, A_PHRASE_DAY_F),
					ParserUtils.stringValue(attributes, A_PHRASE_NIGHT_F),
					ParserUtils.stringValue(attributes, A_PHRASE_DAY_C),
					ParserUtils.stringValue(attributes, A_PHRASE_NIGHT_C),
					ParserUtils.intValue(attributes, A_UV_IDX, 0),
					ParserUtils.stringValue(attributes, A_UV_DESCR),
					ParserUtils.dateValue(attributes, A_SUNRISE,
							RISE_SET_TIME_FORMAT),
					ParserUtils.dateValue(attributes, A_SUNSET,
							RISE_SET_TIME_FORMAT),
					ParserUtils.dateValue(attributes, A_MOONRISE,
							RISE_SET_TIME_FORMAT),
					ParserUtils.dateValue(attributes, A_MOONSET,
							RISE_SET_TIME_FORMAT),
					MoonPhase.getMoonPhaseFromInt(ParserUtils.intValue(
							attributes, A_MOONPHASE, -1))));
		} else if (E_ALERT.equals(localName)) {
			// The raw Type string is kept alongside the AlertType derived from it, so the original
			// severity text is still available.
			final String strType = ParserUtils.stringValue(attributes, A_TYPE);
			final AlertType type = AlertType.getTypeFromSeverityString(strType);
			// Reads the received time already set on mInfo; endDocument stamps the new time only
			// after all elements, including this one, are parsed.
			final Date timeReceived = new Date(mInfo.getTimeReceived());
			WeatherAlert persedAlert = new WeatherAlert(
					type, 
					strType, 
					ParserUtils.dateValue(attributes, A_START_TIME,
							ALERT_TIME_FORMAT),
					ParserUtils.dateValue(attributes, A_END_TIME,
							ALERT_TIME_FORMAT),
					ParserUtils.stringValue(attributes, A_HEADLINE),
					ParserUtils.stringValue(attributes, A_BULLETIN),
					ParserUtils.stringValue(attributes, A_GEOGRAPHIC_NAME),
					ParserUtils.stringValue(attributes, A_COUNTY_NAME),
					ParserUtils.stringValue(attributes,
							A_STATE_ABBREVIATION_NAME),
					ParserUtils.stringValue(attributes, A_ID), timeReceived);
			// Keeps an alert only if its end time is after the received time; for example, with a
			// received time of 12:00 GMT, an alert ending at 11:00 GMT on the same day is dropped,
			// while one ending at 13:00 is kept.
			if (timeReceived.before(persedAlert.getEndTime())){
				mWeatherAlerts.add(persedAlert);
			}
		} else if (E_ERROR.equals(localName)) {
			// A fresh buffer for each Error element keeps the text of separate errors from running
			// together in the log.
			mIsInErrorMessage = true;
			mErrorMessage = new StringBuffer();
		} else if (E_HISTORICAVERAGE.equals(localName)) {
			// A later HistoricAverage element replaces an earlier one; every missing numeric
			// attribute becomes 0.
			mWeatherHistory = new WeatherHistoryInfo(
					ParserUtils.floatValue(attributes, A_AVERAGE_LOW_C, 0),
					ParserUtils.floatValue(attributes, A_AVERAGE_LOW_F, 0),
					ParserUtils.floatValue(attributes, A_AVERAGE_HIGH_C, 0),
					ParserUtils.floatValue(attributes, A_AVERAGE_HIGH_F, 0),
					ParserUtils.floatValue(attributes, A_RECORD_LOW_C, 0),
					ParserUtils.floatValue(attributes, A_RECORD_LOW_F, 0),
					ParserUtils.floatValue(attributes, A_RECORD_HIGH_C, 0),
					ParserUtils.floatValue(attributes, A_RECORD_HIGH_F, 0),
					ParserUtils.stringValue(attributes, A_RECORD_DATE_LOW),
					ParserUtils.stringValue(attributes, A_RECORD_DATE_HIGH));
		} else if (E_BUOY.equalsIgnoreCase(localName)) {
			// The buoy is only opened here; it reaches mBuoyInfos at its end tag, after any nested
			// Conditions have filled it.
			mCurrentBuoyInfo = new BuoyInfo(
					ParserUtils.stringValue(attributes, A_BUOY_NAME),
					ParserUtils.floatValue(attributes, A_BUOY_LATITUDE, 0),
					ParserUtils.floatValue(attributes, A_BUOY_LONGITUDE, 0),
					ParserUtils.floatValue(attributes, A_BUOY_DISTANCE, 0));
		}else if (E_BUOY_CONDITIONS.equalsIgnoreCase(localName) && mCurrentBuoyInfo != null) {
			// Missing float conditions default to 0.001F while the int conditions (report time,
			// wind direction) default to 0, so the two kinds of default differ.
			mCurrentBuoyInfo.setAirTemp(ParserUtils.floatValue(attributes, A_BUOY_CONDITION_AIR_TEMP, 0.001F ));
			mCurrentBuoyInfo.setPressure(ParserUtils.floatValue(attributes, A_BUOY_CONDITION_PRESSURE, 0.001F ));
			mCurrentBuoyInfo.setReportTime(ParserUtils.intValue(attributes, A_BUOY_CONDITION_REPORT_TIME, 0 ));
			mCurrentBuoyInfo.setWaterTemp(ParserUtils.floatValue(attributes, A_BUOY_CONDITION_WATER_TEMP, 0.001F ));
			mCurrentBuoyInfo.setWaveHeight(ParserUtils.floatValue(attributes, A_BUOY_CONDITION_WIND_HEIGHT, 0.001F));
			mCurrentBuoyInfo.setWavePeriod(ParserUtils.floatValue(attributes, A_BUOY_CONDITION_WIND_PERIOD, 0.001F));
			mCurrentBuoyInfo.setWindDir(ParserUtils.intValue(attributes, A_BUOY_CONDITION_WIND_DIR, 0));
			mCurrentBuoyInfo.setWindGusts(ParserUtils.floatValue(attributes, A_BUOY_CONDITION_WIND_GUSTS, 0.001F));
			mCurrentBuoyInfo.setWindSpeed(ParserUtils.floatValue(attributes, A_BUOY_CONDITION_WIND_SPEED, 0.001F));
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		// mErrorMessage is non-null here because the matching start tag created it; the log line
		// pairs the collected text with the request URL held by mInfo.
		if (E_ERROR.equals(localName)) {
			mIsInErrorMessage = false;
			Log.e(TAG, "endElement :: Error Message: "
							+ mErrorMessage.toString() + ", URL:"
							+ mInfo.getUrl());
		} else if (E_BUOY.equalsIgnoreCase(localName)) {
			// Adds the finished buoy and clears the reference, so Conditions after this end tag
			// cannot change it.
			mBuoyInfos.add(mCurrentBuoyInfo);
			mCurrentBuoyInfo = null;
		}

		super.endElement(uri, localName, name);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may deliver one text node across several calls, so pieces are appended rather than
		// assigned; text outside an Error element is ignored.
		if (mIsInErrorMessage) {
			mErrorMessage.append(new String(ch, start, length));
		}
		super.characters(ch, start, length);
	}

}
