/*
 * Checks how temperature unit names are parsed and how weather values convert between units.
 */
package com.belronor.android.framework.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.belronor.android.framework.map.settings.measurementunits.TemperatureUnit;

/**
 * The unit rules every weather screen formats its values with.
 */
public class UnitsConvertorTest {

	@Test
	public void temperatureUnitFallsBackToFahrenheit() {
		assertEquals(TemperatureUnit.C, TemperatureUnit.fromName("c"));
		// A full name such as celsius is not recognised and, like null, falls back to Fahrenheit.
		assertEquals(TemperatureUnit.F, TemperatureUnit.fromName("celsius"));
		assertEquals(TemperatureUnit.F, TemperatureUnit.fromName(null));
	}

	@Test
	public void convertsBetweenUnits() {
		assertEquals(100f, UnitsConvertor.convertFahrenheitToCelsius(212f), 0.01f);
		assertEquals(212f, UnitsConvertor.convertCelsiusToFahrenheit(100f), 0.01f);
		// kph rounds while knots truncate
		assertEquals(16, UnitsConvertor.convertMPHToKPH(10f));
		// 10 mph is about 8.69 knots, so truncation gives 8 where rounding would give 9.
		assertEquals(8, UnitsConvertor.convertMPHToKNOTS(10f));
		// 29.92 inches of mercury is about 1013.2 millibars.
		assertEquals(1013, UnitsConvertor.convertInchesToMillibars(29.92f));
	}
}
