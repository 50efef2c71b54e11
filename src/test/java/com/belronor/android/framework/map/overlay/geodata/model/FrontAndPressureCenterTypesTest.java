/*
 * Checks how front and pressure center type texts from the GML map to enum values, which decides
 * which fronts the weather fronts loader keeps. Front texts match whatever their case, padding,
 * underscores or hyphens and an optional Front suffix; anything else, including empty or null
 * text, gives NONE. Pressure center texts match by letter or word, also ignoring case and padding.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The weather fronts loader keeps a front only when its FRONT_TYPE text names a type, and marks
 * pressure centers by their PC_TYPE text.
 */
public class FrontAndPressureCenterTypesTest {

	@Test
	public void frontTypeTextIsReadWhateverItsSpelling() {
		assertEquals(WeatherFrontType.COLD, WeatherFrontType.getWeatherFrontTypeForStr("COLD"));
		// The trailing Front is optional: COLD and Cold Front give the same type.
		assertEquals(WeatherFrontType.COLD, WeatherFrontType.getWeatherFrontTypeForStr("Cold Front"));
		assertEquals(WeatherFrontType.WARM, WeatherFrontType.getWeatherFrontTypeForStr(" warm_front "));
		assertEquals(WeatherFrontType.DRY_LINE, WeatherFrontType.getWeatherFrontTypeForStr("dry-line"));
		assertEquals(WeatherFrontType.TROPICAL_WAVE, WeatherFrontType.getWeatherFrontTypeForStr("Tropical Wave"));
		assertEquals(WeatherFrontType.STATIONARY, WeatherFrontType.getWeatherFrontTypeForStr("STATIONARY_FRONT"));
	}

	@Test
	public void unknownOrMissingFrontTypeIsNone() {
		// A bare FRONT names no type, so such a front is NONE and would be dropped.
		assertEquals(WeatherFrontType.NONE, WeatherFrontType.getWeatherFrontTypeForStr("FRONT"));
		assertEquals(WeatherFrontType.NONE, WeatherFrontType.getWeatherFrontTypeForStr("SQUALL"));
		assertEquals(WeatherFrontType.NONE, WeatherFrontType.getWeatherFrontTypeForStr(""));
		assertEquals(WeatherFrontType.NONE, WeatherFrontType.getWeatherFrontTypeForStr(null));
	}

	@Test
	public void pressureCenterTypeFromLetterOrWord() {
		assertEquals(PressureCenterType.HIGH, PressureCenterType.getPressureCenterTypeForStr("H"));
		// Surrounding spaces and case are ignored for pressure centers as well.
		assertEquals(PressureCenterType.HIGH, PressureCenterType.getPressureCenterTypeForStr(" high "));
		assertEquals(PressureCenterType.LOW, PressureCenterType.getPressureCenterTypeForStr("l"));
		assertEquals(PressureCenterType.LOW, PressureCenterType.getPressureCenterTypeForStr("LOW"));
		assertEquals(PressureCenterType.NONE, PressureCenterType.getPressureCenterTypeForStr(""));
		assertEquals(PressureCenterType.NONE, PressureCenterType.getPressureCenterTypeForStr("X"));
		assertEquals(PressureCenterType.NONE, PressureCenterType.getPressureCenterTypeForStr(null));
	}
}
