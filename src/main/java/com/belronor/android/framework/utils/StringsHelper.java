/*
 * Builds display strings for weather and map values in the units chosen in a
 * WSIMapMeasurementUnitsSettings. Most methods switch on one current unit, convert with
 * UnitsConvertor and append a unit sign taken from string resources. Each method expects its input
 * in one fixed source unit, such as MPH, meters per second, meters, miles, millibars or feet. The
 * rest are small text helpers: rewriting mph phrases, capitalizing, appending URL query
 * parameters, looking up compass directions and weekday resource ids. Every method is static and
 * keeps no state beyond the constant regexes and resource ids at the bottom.
 */
package com.belronor.android.framework.utils;

import android.content.res.Resources;
import android.text.TextUtils;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.settings.measurementunits.HeightUnit;
import com.belronor.android.framework.map.settings.measurementunits.PressureUnit;
import com.belronor.android.framework.map.settings.measurementunits.SpeedUnit;
import com.belronor.android.framework.map.settings.measurementunits.TemperatureUnit;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringsHelper {
	
	/**
	 * The KPH branch rounds but the KNOTS branch truncates, so 50 gives "80" (80.47) or "43"
	 * (43.45). No space goes between the number and the sign. The settings must return a non-null
	 * unit, because a switch on a null enum throws NullPointerException.
	 */
	public static String getSpeedString(Resources res, int speed, boolean addUnits, WSIMapMeasurementUnitsSettings settings) {
		String speedString;
		//we assume that initial speed is standardized on MPH here
		switch (settings.getCurrentSpeedUnits()) {
		case MPH:
			speedString = speed + (addUnits ? res.getString(R.string.mph_sign) : "");
			break;
		case KPH:
			speedString = UnitsConvertor.convertMPHToKPH(speed) + (addUnits ? res.getString(R.string.kph_sign) : "");
			break;
		case KNOTS:
			speedString = UnitsConvertor.convertMPHToKNOTS(speed) + (addUnits ? res.getString(R.string.knots_sign) : "");
			break;
		default:
			speedString = res.getString(R.string.no_data_sign);
			break;
		}
		return speedString;
	}

	public static String getCurrentSpeedUnits(Resources res, WSIMapMeasurementUnitsSettings settings) {
		String units;
		switch (settings.getCurrentSpeedUnits()) {
		case MPH:
			units = res.getString(R.string.mph_sign);
			break;
		case KPH:
			units = res.getString(R.string.kph_sign);
			break;
		case KNOTS:
			units = res.getString(R.string.knots_sign);
			break;
		default:
			// Units outside the three listed fall back to the mph sign, while getSpeedString shows
			// the no-data sign for them.
			units = res.getString(R.string.mph_sign);
			break;
		}
		return units;
	}

	/**
	 * When the unit is not MPH, every run of digits, one optional whitespace and "mph" in any case
	 * becomes a km/h value. Null or blank text is returned unchanged. For example, "Winds 10 mph"
	 * becomes "Winds 16" plus the kph sign, since the int cast truncates 16.09.
	 */
	public static String applySpeedUnits(Resources res, String text, WSIMapMeasurementUnitsSettings settings) {
		if (settings.getCurrentSpeedUnits() != SpeedUnit.MPH && text != null && text.trim().length() != 0) {
			// The pattern is compiled again on every call rather than cached.
			Pattern speedStrPtrn = Pattern.compile(SPEED_VALUE_REPLACE_REGEX);
			
			Matcher speedMatcher = speedStrPtrn.matcher(text);
			StringBuffer convertedText = new StringBuffer();
			// The matcher scans the original text, and each match is rewritten where it was found.
			while (speedMatcher.find()) {
				String speedSubStr = speedMatcher.group();
				Matcher speedValueMatcher = Pattern.compile(DIGITS_REGEX).matcher(speedSubStr);				
				// This find always succeeds, because each outer match begins with digits, so
				// group() is the leading number.
				speedValueMatcher.find();
				int speedValue = ParserUtils.intValue(speedValueMatcher.group(), 0);
				// speedSubStr is one whole match of the same regex, so this replaceAll yields only
				// the converted number and the kph sign, dropping any space and the "mph" text.
				String kphStr = speedSubStr.replaceAll(SPEED_VALUE_REPLACE_REGEX, 
													   (int)(speedValue*1.609344f) + res.getString(R.string.kph_sign));
				// Only the matched run is swapped, so other text containing the same phrase is
				// left for its own match.
				speedMatcher.appendReplacement(convertedText, Matcher.quoteReplacement(kphStr));
			}
			// Without appendTail, the text after the last match would be lost.
			speedMatcher.appendTail(convertedText);
			text = convertedText.toString();
		}
		
		return text;
	}

	/**
	 * Each branch rounds to a whole number with Math.round, and a space goes before the sign. For
	 * 10 m/s the results are 22 mph (22.37), 36 kph and 19 knots (19.44). Units outside the three
	 * listed are shown as MPH.
	 */
	public static String applySpeedUnitsForMpsValue(Resources res, float metersPerSecond,
			WSIMapMeasurementUnitsSettings settings, boolean appendUnits) {
		
		StringBuilder sb = new StringBuilder();
		
		switch (settings.getCurrentSpeedUnits()) {
		case MPH:
			sb.append(UnitsConvertor.convertMPSToMPH(metersPerSecond));
			if (appendUnits) {
				sb.append(" ").append(res.getString(R.string.mph_sign));
			}
			break;
		case KPH:
			sb.append(UnitsConvertor.convertMPSToKPH(metersPerSecond));
			if (appendUnits) {
				sb.append(" ").append(res.getString(R.string.kph_sign));
			}
			break;		
		case KNOTS:
			sb.append(UnitsConvertor.convertMPSToKNOTS(metersPerSecond));
			if (appendUnits) {
				sb.append(" ").append(res.getString(R.string.knots_sign));
			}
			break;
		default:
			sb.append(UnitsConvertor.convertMPSToMPH(metersPerSecond));
			if (appendUnits) {
				sb.append(" ").append(res.getString(R.string.mph_sign));
			}
			break;
		}
		return sb.toString();
	}

	/**
	 * No conversion is done: the caller supplies all three speeds and one is picked, for example
	 * "NW 12". The result is null for other units.
	 */
	public static String getWindString(int speedMph, int speedKph, int speedKnots,
			String cardinal, WSIMapMeasurementUnitsSettings settings) {
		String result;
		switch (settings.getCurrentSpeedUnits()) {
		case MPH:
			result = cardinal + " " + speedMph;
			break;
		case KPH:
			result = cardinal + " " + speedKph;
			break;
		case KNOTS:
			result = cardinal + " " + speedKnots;
			break;
		default:
			result = null;
			break;
		}
		return result;
	}
	
	/**
	 * Returns a bare letter rather than a resource string, and defaults to "C".
	 */
	public static String getCurrentTemperatureUnits(WSIMapMeasurementUnitsSettings settings) {
		String result;
		switch (settings.getCurrentTemperatureUnits()) {
		case C:
			result = "C";
			break;
		case F:
			result = "F";		
			break;
		default:
			result = "C";
			break;
		}
		return result;
	}
	
	public static String applyTemperatureUnits(Resources res, float value, WSIMapMeasurementUnitsSettings settings) {
		// The value is treated as Fahrenheit and shown with two decimal places.
		return applyTemperatureUnits(res, value, "####0.00", TemperatureUnit.F, settings);
	}
	
	public static String applyTemperatureUnits(Resources res, float value,
			String format, TemperatureUnit defaultUnits, WSIMapMeasurementUnitsSettings settings) {
		// defaultUnits is the unit of value and the setting is the target unit. F to F and F to C
		// are formatted or converted, and so is C to F. Every other pairing, C to C included, is
		// formatted unchanged with the C sign. For example, 212 with default F, setting C and
		// "####0.00" gives "100.00" plus the C sign.
		return (settings.getCurrentTemperatureUnits() == TemperatureUnit.F && TemperatureUnit.F == defaultUnits) 
			   ? formatFloat(value, format)
			   				+ res.getString(R.string.settings_temp_unit_f)
			   : (settings.getCurrentTemperatureUnits() == TemperatureUnit.C && TemperatureUnit.F == defaultUnits)
			   ? formatFloat(UnitsConvertor.convertFahrenheitToCelsius(value), format) 
					   				+ res.getString(R.string.settings_temp_unit_c)
			   : (settings.getCurrentTemperatureUnits() == TemperatureUnit.F && TemperatureUnit.C == defaultUnits)
			   ? formatFloat(UnitsConvertor.convertCelsiusToFahrenheit(value), format)
					   				+ res.getString(R.string.settings_temp_unit_f)
			   : formatFloat(value, format) + res.getString(R.string.settings_temp_unit_c);
	}
	
	public static String getTemperatureString(Resources res, float tempF, float tempC, boolean shortened, String format, WSIMapMeasurementUnitsSettings settings) {
		String result;
		// "####" shows a whole number using DecimalFormat's default half-even rounding, so 72.5
		// gives "72" and 73.5 gives "74".
		format = format == null ? "####" : format;
		switch (settings.getCurrentTemperatureUnits()) {
		case C:
			// shortened swaps the unit-specific degree sign for a plain degree sign.
			result = formatFloat(tempC, format) + res.getString(shortened ? R.string.degree_sign : R.string.degree_c_sign);
			break;
		case F:
			result = formatFloat(tempF, format) + res.getString(shortened ? R.string.degree_sign : R.string.degree_f_sign);
			break;
		default:
			result = res.getString(R.string.no_data_sign);
			break;
		}
		return result;
	}

	public static String getGeoCoordinateStr(float coordinate,
			String numberFormat, Resources res) {
		// The sign of the coordinate is kept, unlike formatMapCoordinates, which turns it into a
		// direction suffix.
		return StringsHelper.formatFloat(coordinate, numberFormat) + 
				res.getString(R.string.degree_sign);
	}

	public static String applyHeightUnitsForValue(Resources res, float value, String strFormat, WSIMapMeasurementUnitsSettings settings) {
		// The value is in feet, and the metres branch converts it first, so 1000 gives 304.8
		// metres before formatting. A space separates the value and the sign.
		return settings.getCurrentHeightUnits() == HeightUnit.FEET
				   ? formatFloat(value, strFormat) + " " + res.getString(R.string.feet_sign)
			       : formatFloat(UnitsConvertor.convertFeetsToMeters(value), strFormat) + " " +
			  		 res.getString(R.string.meter_sign);	
	}
	
	/**
	 * The value is in meters and each branch rounds to whole units. For 1500, KM gives "2" (1.5
	 * rounds up) and the miles default gives "1" (0.93).
	 */
	public static String applyDistanceUnitsForValue(Resources res, float value, WSIMapMeasurementUnitsSettings settings) {
		String result;
		switch (settings.getCurrentDistanceUnits()) {
		case KM:
			result = UnitsConvertor.convertMetersToKM(value) + res.getString(R.string.km_sign);
			break;
		case NMI:
			result = UnitsConvertor.convertMetersToNMI(value) + res.getString(R.string.nmi_sign);
			break;
		default:
			result = UnitsConvertor.convertMetersToMILES(value) + res.getString(R.string.miles_sign);
			break;
		}
		return result;	
	}
	
	public static String applyDistanceUnitsForMilesValue(Resources res, float distanceInMiles, WSIMapMeasurementUnitsSettings settings) {
		String result;
		switch (settings.getCurrentDistanceUnits()) {
		case KM:
			result = UnitsConvertor.convertMilesToKM(distanceInMiles) + res.getString(R.string.km_sign);
			break;
		case NMI:
			result = UnitsConvertor.convertMilesToNMI(distanceInMiles) + res.getString(R.string.nmi_sign);
			break;
		default:
			// Miles need no conversion, only rounding.
			result = Math.round(distanceInMiles) + res.getString(R.string.miles_sign);
			break;
		}
		return result;	
	}
	
	public static String getCurrentDistanceUnits(Resources res, WSIMapMeasurementUnitsSettings settings) {
		String units;
		switch (settings.getCurrentDistanceUnits()) {
		case KM:
			units = res.getString(R.string.km_sign);
			break;
		case NMI:
			units = res.getString(R.string.nmi_sign);
			break;
		default:
			units = res.getString(R.string.miles_sign);
			break;
		}
		return units;
	}

	public static String applyPressureUnitsForValue(Resources res, float value, WSIMapMeasurementUnitsSettings settings) {
		// The value is in millibars. 1013 gives "29.91" plus the inches sign, while the millibars
		// branch rounds to a whole number.
		return settings.getCurrentPressureUnits() == PressureUnit.INCHES
				   ? formatFloat(UnitsConvertor.convertMillibarsToInches(value), "####0.00") + res.getString(R.string.inches_sign)
				   : Math.round(value) + res.getString(R.string.millibars_sign);
	}

	public static String addPressureUnitsSign(Resources res, float value, PressureUnit pressureUnits, WSIMapMeasurementUnitsSettings settings) {
		// The unit comes from the pressureUnits argument, not from the settings, and the value
		// must already be in that unit.
		return (PressureUnit.MILLIBARS == pressureUnits
				   ? Math.round(value) + res.getString(R.string.millibars_sign) 
				   : formatFloat(value, "####0.00") + res.getString(R.string.inches_sign));
	}

	public static String getCorrectPhrase(String phraseF, String phraseC, WSIMapMeasurementUnitsSettings settings) {
		// Returns phraseF for F and phraseC for C, or an empty string for any other unit.
		switch (settings.getCurrentTemperatureUnits()) {
		case F:	
			break;
		case C:
			phraseF = phraseC;
			break;
		default:
			phraseF = "";
			break;
		}
		return phraseF;
	}

	/**
	 * Returns a string resource id, not text. The day is taken in GMT, so a Date just before local
	 * midnight may map to the next or the previous weekday. It returns 0 when no case matches.
	 */
	public static int getDayOfWeek(Date date, boolean shortened, Resources res, WSIMapMeasurementUnitsSettings settings) {		
		Calendar calc = Calendar.getInstance(Locale.US);
		calc.setTimeZone(Constants.GMT);
		calc.setTime(date);
		int dayResId;
		switch (calc.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.MONDAY:
			dayResId = shortened ? R.string.monday : R.string.monday_full;
			break;
		case Calendar.TUESDAY:
			dayResId = shortened ? R.string.tuesday : R.string.tuesday_full;
			break;
		case Calendar.WEDNESDAY:
			dayResId = shortened ? R.string.wednesday : R.string.wednesday_full;
			break;
		case Calendar.THURSDAY:
			dayResId = shortened ? R.string.thursday : R.string.thursday_full;
			break;
		case Calendar.FRIDAY:
			dayResId = shortened ? R.string.friday : R.string.friday_full;
			break;
		case Calendar.SATURDAY:
			dayResId = shortened ? R.string.saturday : R.string.saturday_full;
			break;
		case Calendar.SUNDAY:
			dayResId = shortened ? R.string.sunday : R.string.sunday_full;
			break;
		default:
			dayResId = 0;
			break;
		}
		return dayResId;
	}
	
	public static String formatMapCoordinates(String positiveDir, String negativeDir, float value) {
		// Zero falls through to String.valueOf and gets no direction suffix ("0.0"). Negative
		// values show their magnitude with negativeDir, so -73.5 with "E" and "W" gives "73.50W".
		return value > 0 
				? formatFloat(value, "####0.00") + positiveDir
				: value < 0 ? formatFloat(Math.abs(value), "####0.00") + negativeDir : String.valueOf(value);
	}

	public static String formatFloat(float value, String format) {
		// A new DecimalFormat is made per call. Its separators follow the default locale, so
		// "####0.00" on 3.14159 gives "3.14" or "3,14".
		DecimalFormat myFormatter = new DecimalFormat(format);
		return myFormatter.format(value);
	}
	
	public static String capitalizeFirstLetter(String text) {
		if (!TextUtils.isEmpty(text)) {
			char firstLetter = text.charAt(0);
			// The first occurrence of the first character is always at index 0, so only that
			// character changes. The quoting keeps regex metacharacters such as "$" literal. Null
			// or empty text is returned as is.
			text = text.replaceFirst(Pattern.quote(String.valueOf(firstLetter)),
					Matcher.quoteReplacement(String.valueOf(Character.toUpperCase(firstLetter))));
		}	
		return text;
	}
	
	
	public static void appendURLParameter(StringBuilder urlBuilder, String parameterName, String parameterValue) {
		// The first parameter gets "?" and later ones "&". The name and value are appended without
		// URL encoding.
		if(-1 != urlBuilder.indexOf("?")) {
			urlBuilder.append("&").append(parameterName).append("=").append(parameterValue);
		} else {
			urlBuilder.append("?").append(parameterName).append("=").append(parameterValue);
		}
	}
	
	public static String getDirectionStr(Resources res, float azimuthDegrees) {
		// 16 compass sectors of 22.5 degrees each
		int directionResIdIndex = (int) ((azimuthDegrees/22.5f) + 0.5f) % 16;
		String directionStr = res.getString(R.string.wind_direction_none);
		if (DIRECTION_STR_RES_IDS.length > directionResIdIndex){
			directionStr = res.getString(DIRECTION_STR_RES_IDS[directionResIdIndex]);
		}
		return directionStr;
	}

	/**
	 * Splits on single spaces, so repeated spaces make empty words that do not change the maximum.
	 * An empty sentence gives 0, and a null sentence throws NullPointerException.
	 */
	public static int getMaxWordLength(String sentence) {
		String[] words = sentence.split(" ");
		int maxLen = 0;
		for (String word : words) {
			maxLen = Math.max(maxLen, word.length());
		}
		return maxLen;
	}

	private static final String DIGITS_REGEX = "\\d+";
	/**
	 * Matches digits, at most one whitespace character and "mph" in any mix of case.
	 */
	private static final String SPEED_VALUE_REPLACE_REGEX = "\\d+\\s?([Mm][Pp][Hh])";
	
	/**
	 * The first sixteen ids run clockwise from north in 22.5-degree sectors. The seventeenth is
	 * the "none" text at index 16.
	 */
	private static final int[] DIRECTION_STR_RES_IDS = {R.string.wind_direction_n,
														R.string.wind_direction_nne,
														R.string.wind_direction_ne,
														R.string.wind_direction_ene,
														R.string.wind_direction_e,
														R.string.wind_direction_ese,
														R.string.wind_direction_se,
														R.string.wind_direction_sse,
														R.string.wind_direction_s,
														R.string.wind_direction_ssw,
														R.string.wind_direction_sw,
														R.string.wind_direction_wsw,
														R.string.wind_direction_w,
														R.string.wind_direction_wnw,
														R.string.wind_direction_nw,
														R.string.wind_direction_nnw,
														R.string.wind_direction_none};	

}
