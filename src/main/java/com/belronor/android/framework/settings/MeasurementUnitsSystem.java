package com.belronor.android.framework.settings;

/**
 * The unit systems a configuration names in its MeasurementUnits element: English (Fahrenheit,
 * mph, miles, feet, inches of mercury) and metric (Celsius, km/h, km, meters, millibars).
 */
public enum MeasurementUnitsSystem {
	ENGLISH,
	METRIC;

	/**
	 * The system named by the text, case and surrounding blanks ignored; any other text, or none,
	 * is METRIC.
	 */
	public static MeasurementUnitsSystem getMeasurementUnitsFromString(final String str) {
		if (str != null) {
			final String name = str.trim();
			for (final MeasurementUnitsSystem system : values()) {
				if (system.name().equalsIgnoreCase(name)) {
					return system;
				}
			}
		}
		return METRIC;
	}
}
