/*
 * Three-valued status of a configured feature, parsed from configuration text.
 */
package com.belronor.android.framework.map.settings.features;

/**
 * State of a configurable feature, given as the text of its <Feature> element.
 */
public enum FeatureStatus {
	/** The feature is available. */
	ENABLED,
	/** The feature is off. */
	DISABLED,
	/** The feature is available only after an in-app purchase is confirmed; its items are hidden. */
	IAPCONFIRMATION;

	/**
	 * Case-insensitive, surrounding blanks ignored. Null, empty or unknown text gives DISABLED, so
	 * a feature is on only when the configuration says so.
	 */
	public static FeatureStatus fromString(final String status) {
		if (status != null) {
			try {
				// The text is trimmed and then upper-cased with the device's default locale, so "
				// enabled " gives ENABLED.
				return valueOf(status.trim().toUpperCase());
			} catch (IllegalArgumentException e) {
				// An unknown name makes valueOf throw, and the exception is caught here.
				return DISABLED;
			}
		}
		return DISABLED;
	}
}
