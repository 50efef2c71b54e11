/*
 * Checks how a configured unit system name maps to MeasurementUnitsSystem: ENGLISH and METRIC are
 * matched after trimming and regardless of case, and any other value, "imperial" and null
 * included, falls back to METRIC.
 */
package com.belronor.android.framework.settings;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MeasurementUnitsSystemTest {

	@Test
	public void configuredNamesAreReadLooselyAndAnythingElseIsMetric() {
		assertEquals(MeasurementUnitsSystem.ENGLISH, MeasurementUnitsSystem.getMeasurementUnitsFromString(" English "));
		assertEquals(MeasurementUnitsSystem.METRIC, MeasurementUnitsSystem.getMeasurementUnitsFromString("metric"));
		assertEquals(MeasurementUnitsSystem.METRIC, MeasurementUnitsSystem.getMeasurementUnitsFromString("imperial"));
		assertEquals(MeasurementUnitsSystem.METRIC, MeasurementUnitsSystem.getMeasurementUnitsFromString(null));
	}
}
