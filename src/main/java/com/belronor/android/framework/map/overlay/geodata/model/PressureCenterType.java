/*
 * Pressure-center kinds, each carrying the letter drawn for it. getPressureCenterTypeForStr maps
 * free-form data strings onto a constant and falls back to NONE instead of null.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import java.util.Locale;

/**
 * Kind of a pressure center: a high or a low, marked on the map by its letter.
 */
public enum PressureCenterType {

	HIGH("H"),
	LOW("L"),
	/**
	 * The data's type is missing or unknown.
	 */
	NONE("");

	private final String mLabel;

	PressureCenterType(final String label) {
		mLabel = label;
	}

	/**
	 * The letter the center is marked with on the map.
	 */
	public String getLabel() {
		return mLabel;
	}

	/**
	 * Reads the type the data gives, ignoring case and surrounding blanks: "H" or "High" gives
	 * HIGH, "L" or "LOW" gives LOW. Null or any other string gives NONE, never null.
	 */
	public static PressureCenterType getPressureCenterTypeForStr(final String pressureCenterTypeStr) {
		if (pressureCenterTypeStr != null) {
			// Locale.US keeps the upper-casing independent of the device's language; e.g. under a
			// Turkish locale "i" would not become "I".
			final String key = pressureCenterTypeStr.trim().toUpperCase(Locale.US);
			for (final PressureCenterType type : values()) {
				// NONE is skipped, so blank input, whose trimmed key "" equals NONE's label, still
				// falls through to the NONE return below. Example: " high " becomes "HIGH" and
				// matches HIGH by name.
				if (NONE != type && (type.name().equals(key) || type.mLabel.equals(key))) {
					return type;
				}
			}
		}
		return NONE;
	}
}
