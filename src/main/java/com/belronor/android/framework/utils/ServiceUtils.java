/*
 * Groups stateless helpers used by the services and the map. Hashing runs text or bytes through
 * MessageDigest and prints the result as lower case hex. The geometry helpers convert between
 * angles and screen points on a circle, and between latitude/longitude and pixels on the Web
 * Mercator map at a zoom level. File helpers work only in the application's private files
 * directory. The unit getters receive every value precomputed and pick one by the user's current
 * settings, so no conversion happens here.
 */
package com.belronor.android.framework.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;

import com.belronor.android.framework.map.overlay.geodata.model.GeoObject;
import com.belronor.android.framework.map.settings.measurementunits.PressureUnit;
import com.belronor.android.framework.map.settings.measurementunits.SpeedUnit;
import com.belronor.android.framework.map.settings.measurementunits.TemperatureUnit;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Assorted helpers of the services and the map: time, hashes, private files, geometry on the
 * screen and on the Mercator map, units chosen by the user's settings.
 */
public final class ServiceUtils {

	private static final String TAG = ServiceUtils.class.getSimpleName();

	/**
	 * Width in pixels of the whole world at zoom 0 (one map tile).
	 */
	private static final double WORLD_SIZE_AT_ZOOM_0_PIXELS = 256d;
	/**
	 * Equatorial circumference. getPixelsPerKm divides the world's pixel width by it, so its scale
	 * holds at the equator only.
	 */
	private static final double EARTH_CIRCUMFERENCE_KM = 40075.016686d;

	/**
	 * Sixteen sectors of 22.5 degrees each, clockwise from north; getWindCardinal indexes it by
	 * the rounded sector.
	 */
	private static final String[] WIND_CARDINALS = {
			"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
			"S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"
	};

	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
	private static final String CSV_SEPARATOR = ",";

	private ServiceUtils() {
	}

	public static long getCurrentTimeMs() {
		return System.currentTimeMillis();
	}

	/**
	 * Lower case hex SHA-1 of the UTF-8 bytes of the text.
	 */
	public static String getSHA1Str(final String text) {
		try {
			// getBytes with a charset name declares UnsupportedEncodingException, an IOException.
			// It cannot occur for UTF-8, so it is rethrown as an unchecked error.
			return toHex(digest("SHA-1", text.getBytes("UTF-8")));
		} catch (IOException ioe) {
			throw new IllegalStateException(ioe);
		}
	}

	/**
	 * Lower case hex MD5 of the bytes.
	 */
	public static String getMd5Sum(final byte[] bytes) {
		return toHex(digest("MD5", bytes));
	}

	private static byte[] digest(final String algorithm, final byte[] bytes) {
		try {
			return MessageDigest.getInstance(algorithm).digest(bytes);
		} catch (NoSuchAlgorithmException nsae) {
			// every Java platform has SHA-1 and MD5
			throw new IllegalStateException(nsae);
		}
	}

	private static String toHex(final byte[] bytes) {
		final char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// The mask after the shift undoes sign extension. Byte 0xAB is -85, -85 >> 4 is -6,
			// and -6 & 0x0F is 0xA, so the byte prints as "ab".
			chars[2 * i] = HEX_DIGITS[(bytes[i] >> 4) & 0x0F];
			chars[2 * i + 1] = HEX_DIGITS[bytes[i] & 0x0F];
		}
		return new String(chars);
	}

	/**
	 * The string array kept in the bundle under the key, as a set; empty when there is none.
	 */
	public static Set<String> getStringArrParamAsSetFromBundle(final Bundle bundle, final String key) {
		final String[] values = bundle == null ? null : bundle.getStringArray(key);
		// Duplicates in the array collapse. A new mutable set comes back each time, so callers may
		// change it without touching the bundle.
		return values == null ? new HashSet<String>() : new HashSet<String>(Arrays.asList(values));
	}

	/**
	 * The value rounded half up to the given number of decimals.
	 */
	public static float round(final float value, final int decimals) {
		final double factor = Math.pow(10, decimals);
		// Ties round towards positive infinity. 2.345f at 2 decimals gives floor(234.5 + 0.5)/100
		// = 2.35, while -2.5f at 0 decimals gives -2.
		return (float) (Math.floor(value * factor + 0.5d) / factor);
	}

	/**
	 * Row of a tile counted from the other edge of the map (TMS rows grow northwards, the map's
	 * southwards).
	 */
	public static int invertTileCoordinate(final int y, final int zoom) {
		// There are 2^zoom rows, so at zoom 2 row 0 becomes 3 and row 3 becomes 0. Applying the
		// method twice gives the original row back.
		return (1 << zoom) - 1 - y;
	}

	/**
	 * Screen x of the point at the angle (radians, y growing downwards) and distance from x.
	 */
	public static float calculateXCoordinateOnCircle(final float centerX, final double angleRadians, final float radius) {
		// Angle 0 points right and PI/2 points down, because screen y grows downwards. For
		// example, centre (100, 100), radius 10 and angle PI/2 give (100, 110).
		return (float) (centerX + radius * Math.cos(angleRadians));
	}

	public static float calculateYCoordinateOnCircle(final float centerY, final double angleRadians, final float radius) {
		return (float) (centerY + radius * Math.sin(angleRadians));
	}

	/**
	 * Puts into result the point of the circle at the angle; the counterpart of
	 * {@link #calculateASin(PointF, PointF)}.
	 */
	public static void calculatePointOnCircle(final PointF center, final double angleRadians, final float radius,
			final PointF result) {
		result.x = calculateXCoordinateOnCircle(center.x, angleRadians, radius);
		result.y = calculateYCoordinateOnCircle(center.y, angleRadians, radius);
	}

	/**
	 * Angle (radians) of the point as seen from the center, found from the arc sine of its
	 * vertical offset and turned to the right half by the horizontal one; in (-PI/2, 3PI/2].
	 */
	public static double calculateASin(final PointF center, final PointF point) {
		final double dx = point.x - center.x;
		final double dy = point.y - center.y;
		final double distance = Math.hypot(dx, dy);
		// A point on the centre has no direction; returning 0 avoids the 0/0 division below.
		if (distance == 0d) {
			return 0d;
		}
		// The ratio is clamped to [-1, 1] because rounding can push dy/distance a hair past 1, and
		// asin would then answer NaN.
		final double angle = Math.asin(Math.max(-1d, Math.min(1d, dy / distance)));
		// asin alone covers only the right half, -PI/2..PI/2. For points left of the centre, PI -
		// angle mirrors it, so a point straight left gives PI.
		return dx < 0 ? Math.PI - angle : angle;
	}

	/**
	 * A negative angle turned into the same direction in [0, 2PI).
	 */
	public static double convertToPositiveAngleIfNecessary(final double angleRadians) {
		// For example, -PI/2 gives 3PI/2; exactly one turn is added.
		return angleRadians < 0 ? angleRadians + 2 * Math.PI : angleRadians;
	}

	/**
	 * Pixels a kilometre covers on the Mercator map at the zoom level (at the equator).
	 */
	public static float getPixelsPerKm(final int zoom) {
		// The world's width doubles with each zoom level. At zoom 0 a kilometre is 256 /
		// 40075.017, about 0.0064 px; at zoom 10 it is about 6.54 px.
		return (float) (WORLD_SIZE_AT_ZOOM_0_PIXELS * Math.pow(2, zoom) / EARTH_CIRCUMFERENCE_KM);
	}

	/**
	 * Distance in pixels between two point objects on the Mercator map at the zoom level of the
	 * second one. Objects without a single position are never near anything.
	 */
	public static int calculatePixelDistance(final GeoObject first, final GeoObject second) {
		if (!first.isSinglePointGeoObject() || !second.isSinglePointGeoObject()) {
			return Integer.MAX_VALUE;
		}
		final LatLng firstPosition = first.asSinglePointGeoObject().getPosition();
		final LatLng secondPosition = second.asSinglePointGeoObject().getPosition();
		// The zoom of the second object alone sets the scale, so swapping the arguments can change
		// the answer when their zoom levels differ.
		final double worldSize = WORLD_SIZE_AT_ZOOM_0_PIXELS * Math.pow(2, second.getZoomLevel());
		// Both positions are projected to world fractions first. For example, two equator points
		// one degree of longitude apart at zoom 10 are 1/360 * 262144, about 728 px, apart.
		final double dx = (mercatorX(secondPosition.longitude) - mercatorX(firstPosition.longitude)) * worldSize;
		final double dy = (mercatorY(secondPosition.latitude) - mercatorY(firstPosition.latitude)) * worldSize;
		return (int) Math.round(Math.hypot(dx, dy));
	}

	/**
	 * Share (0..1) of the world's width west of the longitude.
	 */
	private static double mercatorX(final double longitude) {
		return (longitude + 180d) / 360d;
	}

	/**
	 * Share (0..1) of the world's height north of the latitude.
	 */
	private static double mercatorY(final double latitude) {
		// Latitude is clamped to about 85.0511 degrees, the limit where the Web Mercator world is
		// square. At ±90, sin would be ±1 and the log would divide by zero. Latitude 0 gives 0.5.
		final double sin = Math.sin(Math.toRadians(Math.max(-85.05112878d, Math.min(85.05112878d, latitude))));
		return 0.5d - Math.log((1d + sin) / (1d - sin)) / (4d * Math.PI);
	}

	/**
	 * The 16 point compass name of a direction in degrees, e.g. 20 gives "NNE".
	 */
	public static String getWindCardinal(final float degrees) {
		// Normalizing first folds negative values and values over 360 into [0, 360), so -20
		// becomes 340.
		final double normalized = ((degrees % 360d) + 360d) % 360d;
		// Rounding to the nearest sector and wrapping by the array length sends 350 degrees
		// (15.56, which rounds to 16) back to "N".
		return WIND_CARDINALS[(int) Math.round(normalized / 22.5d) % WIND_CARDINALS.length];
	}

	/**
	 * Colour of an "RRGGBB" text (optionally led by "#" or "0x", or written "r,g,b") with the given
	 * alpha; black with that alpha when the text is no colour.
	 */
	public static int getColorAsInt(final String text, final int alpha) {
		int rgb = 0;
		if (!TextUtils.isEmpty(text)) {
			String value = text.trim();
			try {
				// Comma text is read as decimal red, green and blue. Fewer than three parts leave
				// black, and extra parts are ignored.
				if (value.indexOf(',') >= 0) {
					final String[] parts = value.split(CSV_SEPARATOR);
					if (parts.length >= 3) {
						rgb = Color.rgb(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
								Integer.parseInt(parts[2].trim()));
					}
				} else {
					if (value.startsWith("#")) {
						value = value.substring(1);
					} else if (value.toLowerCase(Locale.US).startsWith("0x")) {
						value = value.substring(2);
					}
					// Parsing as a long lets eight-digit text such as "80FF0000" pass without
					// overflow. The mask below then drops its top byte, so only the alpha argument
					// sets alpha.
					rgb = (int) Long.parseLong(value, 16);
				}
			} catch (NumberFormatException nfe) {
				Log.w(TAG, "getColorAsInt :: not a colour [" + text + "]");
				rgb = 0;
			}
		}
		// For example, "#FF0000" with alpha 128 gives 0x80FF0000.
		return (rgb & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
	}

	/**
	 * Pairs of integers, one "key,value" pair a line, from a raw CSV resource; lines that are not
	 * such a pair (e.g. a header) are skipped.
	 */
	public static SparseIntArray readCSVFromRawResource(final Resources resources, final int rawId) {
		final SparseIntArray result = new SparseIntArray();
		BufferedReader reader = null;
		try {
			// openRawResource throws Resources.NotFoundException for an unknown id, which is
			// caught below. On any failure, the pairs read so far are still returned.
			reader = new BufferedReader(new InputStreamReader(resources.openRawResource(rawId), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				final String[] columns = line.split(CSV_SEPARATOR);
				if (columns.length >= 2) {
					try {
						// A repeated key keeps the value from its last line; columns after the
						// second are ignored.
						result.put(Integer.parseInt(columns[0].trim()), Integer.parseInt(columns[1].trim()));
					} catch (NumberFormatException nfe) {
						// not a pair of numbers
					}
				}
			}
		} catch (IOException ioe) {
			Log.e(TAG, "readCSVFromRawResource :: failed to read raw resource " + rawId, ioe);
		} catch (Resources.NotFoundException nfe) {
			Log.e(TAG, "readCSVFromRawResource :: no raw resource " + rawId, nfe);
		} finally {
			IOUtils.closeQuietly(reader);
		}
		return result;
	}

	/**
	 * The image at the URL, or null when it cannot be loaded.
	 */
	public static Bitmap loadBitmap(final String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		try {
			// Catches every exception, including a bad image and a failed connection, so callers
			// only need to test for null.
			return ServerConnectivityUtils.loadBitmap(url);
		} catch (Exception e) {
			Log.w(TAG, "loadBitmap :: failed to load image [" + url + "]", e);
			return null;
		}
	}

	/**
	 * Writes the bytes to the application's private file of that name, replacing it.
	 */
	public static void writeBytes(final Context context, final byte[] bytes, final String fileName) throws IOException {
		// MODE_PRIVATE replaces any existing file of that name. The stream is closed even when the
		// write fails, and the failure is still thrown.
		final FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
	}

	public static boolean deleteFile(final Context context, final String fileName) {
		return context.deleteFile(fileName);
	}

	/**
	 * Bytes taken by the application's private files whose names start with the prefix.
	 */
	public static long getUsedSize(final Context context, final String fileNamePrefix) {
		long size = 0;
		// listFiles answers null when the directory cannot be read, which gives 0. Subdirectories
		// are not counted, and an empty prefix counts every file.
		final File[] files = context.getFilesDir().listFiles();
		if (files != null) {
			for (final File file : files) {
				if (file.isFile() && file.getName().startsWith(fileNamePrefix)) {
					size += file.length();
				}
			}
		}
		return size;
	}

	public static int getActualSpeedValue(final WSIMapMeasurementUnitsSettings settings, final int mph, final int kph,
			final int knots) {
		final SpeedUnit speedUnit = settings.getCurrentSpeedUnits();
		// Any unit other than KPH or KNOTS, null included, falls back to mph.
		if (SpeedUnit.KPH == speedUnit) {
			return kph;
		} else if (SpeedUnit.KNOTS == speedUnit) {
			return knots;
		}
		return mph;
	}

	public static float getActualTemperatureValue(final WSIMapMeasurementUnitsSettings settings, final float celsius,
			final float fahrenheit) {
		// Any unit other than C gives fahrenheit.
		return TemperatureUnit.C == settings.getCurrentTemperatureUnits() ? celsius : fahrenheit;
	}

	public static float getActualPressureValue(final WSIMapMeasurementUnitsSettings settings, final float millibars,
			final float inches) {
		// Any unit other than MILLIBARS gives inches.
		return PressureUnit.MILLIBARS == settings.getCurrentPressureUnits() ? millibars : inches;
	}
}
