/*
 * Lists the front kinds with the token lengths used to draw each one, and maps the type strings
 * found in the data to a kind. Lookup normalises both the input and each constant name in the same
 * way, so a match ignores case and separators. NONE is the fallback and is never matched by name.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import java.util.Locale;

/**
 * Kind of a weather front. A front is drawn as tokens of the etalon length along its line, each
 * with the front's symbol on a base of the additional geometry segment length in its middle (both
 * in bitmap pixels); a front without symbols has a segment length of 0.
 */
public enum WeatherFrontType {

	COLD(60, 20),
	WARM(60, 20),
	STATIONARY(60, 20),
	OCCLUDED(60, 20),
	/**
	 * Troughs and tropical waves have a segment length of 0, so their 20-pixel tokens carry no
	 * symbol.
	 */
	TROUGH(20, 0),
	DRY_LINE(40, 16),
	TROPICAL_WAVE(20, 0),
	/**
	 * Not a drawable front: the data's type is missing or unknown.
	 */
	NONE(0, 0);

	private static final String FRONT_SUFFIX = "FRONT";

	private final double mLineTokenEtalonLength;

	private final double mLineTokenAdditionalGeometrySegmentLength;

	WeatherFrontType(final double lineTokenEtalonLength, final double lineTokenAdditionalGeometrySegmentLength) {
		mLineTokenEtalonLength = lineTokenEtalonLength;
		mLineTokenAdditionalGeometrySegmentLength = lineTokenAdditionalGeometrySegmentLength;
	}

	public double getLineTokenEtalonLength() {
		return mLineTokenEtalonLength;
	}

	public double getLineTokenAdditionalGeometrySegmentLength() {
		return mLineTokenAdditionalGeometrySegmentLength;
	}

	/**
	 * Reads the front type the data gives. Case, blanks, '_' and '-' don't count, nor a trailing
	 * "front": "COLD", "Cold Front" and "cold_front" give COLD, "dry-line" gives DRY_LINE. Null,
	 * an empty string or an unknown type gives NONE, never null.
	 */
	public static WeatherFrontType getWeatherFrontTypeForStr(final String weatherFrontTypeStr) {
		if (weatherFrontTypeStr != null) {
			String key = normalize(weatherFrontTypeStr);
			// The suffix is cut only when something would remain. "Cold Front" becomes "COLDFRONT"
			// and then "COLD", while a bare "front" stays "FRONT" and matches nothing.
			if (key.length() > FRONT_SUFFIX.length() && key.endsWith(FRONT_SUFFIX)) {
				key = key.substring(0, key.length() - FRONT_SUFFIX.length());
			}
			for (final WeatherFrontType type : values()) {
				// Constant names are normalised too, so DRY_LINE compares as "DRYLINE", which is
				// what "dry line" becomes.
				if (NONE != type && normalize(type.name()).equals(key)) {
					return type;
				}
			}
		}
		return NONE;
	}

	private static String normalize(final String str) {
		// Whitespace, underscores and hyphens are removed anywhere in the string. Upper-casing
		// with the US locale keeps letters such as i converting the same way whatever the device
		// locale is.
		return str.replaceAll("[\\s_\\-]", "").toUpperCase(Locale.US);
	}
}
