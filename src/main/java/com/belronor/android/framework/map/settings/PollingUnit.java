/*
 * Maps polling unit names to millisecond factors, with UNDEFINED as the fallback for anything
 * unrecognised.
 */
package com.belronor.android.framework.map.settings;

import java.util.Locale;

/**
 * Units a polling interval may be configured in (the units attribute of <Polling>).
 */
public enum PollingUnit {
	MSEC(1L),
	SEC(1000L),
	MIN(60L * 1000L),
	HOUR(60L * 60L * 1000L),
	UNDEFINED(-1L);

	private final long mMilliseconds;

	private PollingUnit(final long milliseconds) {
		mMilliseconds = milliseconds;
	}

	/**
	 * Converts a value given in this unit to milliseconds; UNDEFINED gives -1, the "no interval
	 * set" marker.
	 */
	public long toMilliseconds(final long value) {
		// UNDEFINED's factor is never multiplied, so the value is ignored for it. The product is a
		// long, so 1000000 HOUR gives 3.6e12 without overflow.
		return (this == UNDEFINED) ? -1L : value * mMilliseconds;
	}

	/**
	 * Case-insensitive. Null or unknown names give UNDEFINED and never throw.
	 */
	public static PollingUnit getUnitFromString(final String unit) {
		if (unit != null) {
			try {
				// Trimming lets " sec " give SEC. Locale.ROOT keeps the upper-casing the same on
				// every device locale.
				return valueOf(unit.trim().toUpperCase(Locale.ROOT));
			} catch (IllegalArgumentException e) {
				return UNDEFINED;
			}
		}
		return UNDEFINED;
	}
}
