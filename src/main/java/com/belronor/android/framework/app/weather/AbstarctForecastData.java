/*
 * Base of the forecast and observation types. It keeps the icon code and humidity strings
 * unchanged and writes them to a Parcel. It also maps an icon code string to one of the coarse
 * weather types, using a table indexed by the code. Being abstract, it has no CREATOR; each
 * concrete subclass supplies its own to read itself back.
 */
package com.belronor.android.framework.app.weather;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What every forecast and observation has: the weather icon code and the relative humidity, as the
 * service gives them. Subclasses write these first to a Parcel (super.writeToParcel) and read them
 * first back (super(src)).
 */
public abstract class AbstarctForecastData implements Parcelable {

	/** Icon codes not in any group below. */
	public static final int WEATHER_TYPE_UNKNOWN = 0;
	/**
	 * Coarse weather types, distinct small ints; callers compare results against these constants.
	 */
	public static final int WEATHER_TYPE_CLEAR = 1;
	public static final int WEATHER_TYPE_PARTLY_CLOUDY = 2;
	public static final int WEATHER_TYPE_CLOUDY = 3;
	public static final int WEATHER_TYPE_FOG = 4;
	public static final int WEATHER_TYPE_WIND = 5;
	public static final int WEATHER_TYPE_HOT = 6;
	public static final int WEATHER_TYPE_COLD = 7;
	public static final int WEATHER_TYPE_STORM = 8;
	public static final int WEATHER_TYPE_RAIN = 9;
	public static final int WEATHER_TYPE_SNOW = 10;
	public static final int WEATHER_TYPE_MIXED_PRECIPITATION = 11;

	/**
	 * Weather type of each icon code 0..47, by index.
	 */
	private static final int[] WEATHER_TYPES_BY_ICON_CODE = {
		WEATHER_TYPE_STORM,                 // 0 tornado
		WEATHER_TYPE_STORM,                 // 1 tropical storm
		WEATHER_TYPE_STORM,                 // 2 hurricane
		WEATHER_TYPE_STORM,                 // 3 severe thunderstorms
		WEATHER_TYPE_STORM,                 // 4 thunderstorms
		WEATHER_TYPE_MIXED_PRECIPITATION,   // 5 rain and snow
		WEATHER_TYPE_MIXED_PRECIPITATION,   // 6 rain and sleet
		WEATHER_TYPE_MIXED_PRECIPITATION,   // 7 snow and sleet
		WEATHER_TYPE_MIXED_PRECIPITATION,   // 8 freezing drizzle
		WEATHER_TYPE_RAIN,                  // 9 drizzle
		WEATHER_TYPE_MIXED_PRECIPITATION,   // 10 freezing rain
		WEATHER_TYPE_RAIN,                  // 11 showers
		WEATHER_TYPE_RAIN,                  // 12 rain
		WEATHER_TYPE_SNOW,                  // 13 flurries
		WEATHER_TYPE_SNOW,                  // 14 light snow
		WEATHER_TYPE_SNOW,                  // 15 blowing snow
		WEATHER_TYPE_SNOW,                  // 16 snow
		WEATHER_TYPE_MIXED_PRECIPITATION,   // 17 hail
		WEATHER_TYPE_MIXED_PRECIPITATION,   // 18 sleet
		WEATHER_TYPE_FOG,                   // 19 dust
		WEATHER_TYPE_FOG,                   // 20 fog
		WEATHER_TYPE_FOG,                   // 21 haze
		WEATHER_TYPE_FOG,                   // 22 smoke
		WEATHER_TYPE_WIND,                  // 23 blustery
		WEATHER_TYPE_WIND,                  // 24 windy
		WEATHER_TYPE_COLD,                  // 25 frigid
		WEATHER_TYPE_CLOUDY,                // 26 cloudy
		WEATHER_TYPE_CLOUDY,                // 27 mostly cloudy, night
		WEATHER_TYPE_CLOUDY,                // 28 mostly cloudy, day
		WEATHER_TYPE_PARTLY_CLOUDY,         // 29 partly cloudy, night
		WEATHER_TYPE_PARTLY_CLOUDY,         // 30 partly cloudy, day
		WEATHER_TYPE_CLEAR,                 // 31 clear, night
		WEATHER_TYPE_CLEAR,                 // 32 sunny
		WEATHER_TYPE_CLEAR,                 // 33 fair, night
		WEATHER_TYPE_CLEAR,                 // 34 fair, day
		WEATHER_TYPE_MIXED_PRECIPITATION,   // 35 rain and hail
		WEATHER_TYPE_HOT,                   // 36 hot
		WEATHER_TYPE_STORM,                 // 37 isolated thunderstorms
		WEATHER_TYPE_STORM,                 // 38 scattered thunderstorms
		WEATHER_TYPE_RAIN,                  // 39 scattered showers, day
		WEATHER_TYPE_RAIN,                  // 40 heavy rain
		WEATHER_TYPE_SNOW,                  // 41 scattered snow, day
		WEATHER_TYPE_SNOW,                  // 42 heavy snow
		WEATHER_TYPE_SNOW,                  // 43 blizzard
		WEATHER_TYPE_UNKNOWN,               // 44 not available
		WEATHER_TYPE_RAIN,                  // 45 scattered showers, night
		WEATHER_TYPE_SNOW,                  // 46 scattered snow, night
		WEATHER_TYPE_STORM,                 // 47 scattered thunderstorms, night
	};

	/**
	 * Final and possibly null. A null string round-trips through the Parcel as null.
	 */
	private final String mIconCode;
	private final String mHumidity;

	protected AbstarctForecastData(String iconCode, String humidity) {
		mIconCode = iconCode;
		mHumidity = humidity;
	}

	/**
	 * Reads in the order writeToParcel writes. A subclass constructor calls this first and then
	 * reads its own fields.
	 */
	protected AbstarctForecastData(Parcel src) {
		mIconCode = src.readString();
		mHumidity = src.readString();
	}

	/**
	 * @return the icon code as the service gives it (also the suffix of the "wx_" drawables); may
	 *         be null
	 */
	public String getIconCode() {
		return mIconCode;
	}

	/**
	 * @return the relative humidity text as the service gives it; may be null
	 */
	public String getHumidity() {
		return mHumidity;
	}

	/**
	 * Example: "12" (rain) gives WEATHER_TYPE_RAIN; null, a code that is not a number or one out of
	 * 0..47 gives WEATHER_TYPE_UNKNOWN.
	 */
	public static int getWeatherTypeByIconCode(String iconCode) {
		int code;
		try {
			// Surrounding whitespace is trimmed, so " 32 " is read as 32, which the table maps to
			// CLEAR.
			code = Integer.parseInt(iconCode == null ? "" : iconCode.trim());
		} catch (NumberFormatException nfe) {
			// Any text parseInt rejects, including what null is turned into above, gives UNKNOWN.
			return WEATHER_TYPE_UNKNOWN;
		}
		// The table has 48 entries, so "-1" and "48" both parse but fall outside it.
		if (code < 0 || code >= WEATHER_TYPES_BY_ICON_CODE.length) {
			return WEATHER_TYPE_UNKNOWN;
		}
		return WEATHER_TYPES_BY_ICON_CODE[code];
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no content flags.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match the Parcel constructor; subclasses append their fields after these two.
		dest.writeString(mIconCode);
		dest.writeString(mHumidity);
	}
}
