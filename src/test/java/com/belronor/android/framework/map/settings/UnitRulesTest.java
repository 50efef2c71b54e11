/*
 * Exercises Polling and TransparencyUnit with plain values, without an Android runtime.
 */
package com.belronor.android.framework.map.settings;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * How the units attributes of <Polling> and <Transparency> turn configured values into
 * milliseconds and drawable alpha.
 */
public class UnitRulesTest {

	@Test
	public void pollingIsConvertedToMillisecondsOrMarkedUnset() {
		// Both a lower-case name and an upper-case one with spaces around it are accepted; 5
		// minutes is 5 × 60 × 1000 = 300000 ms.
		assertEquals(5 * 60 * 1000L, new Polling(PollingUnit.getUnitFromString("min"), 5).getPollingIntervalInMilliseconds());
		assertEquals(6 * 60 * 60 * 1000L, new Polling(PollingUnit.getUnitFromString(" HOUR "), 6).getPollingIntervalInMilliseconds());
		assertEquals(30 * 1000L, new Polling(PollingUnit.SEC, 30).getPollingIntervalInMilliseconds());
		// a missing or unknown unit means no interval is set
		assertEquals(-1L, new Polling(PollingUnit.getUnitFromString(null), 5).getPollingIntervalInMilliseconds());
		assertEquals(-1L, new Polling(PollingUnit.getUnitFromString("fortnights"), 5).getPollingIntervalInMilliseconds());
	}

	@Test
	public void transparencyIsConvertedBetweenUnitsAndToAlpha() {
		assertEquals(TransparencyUnit.PERCENTS, TransparencyUnit.getUnitFromString("percents"));
		// Only the spelled-out name is recognised, so a symbol such as "%" gives UNDEFINED.
		assertEquals(TransparencyUnit.UNDEFINED, TransparencyUnit.getUnitFromString("%"));
		assertEquals(255, TransparencyUnit.ALPHA.valueOf(100, TransparencyUnit.PERCENTS));
		// valueOf converts from the argument's unit into the receiver's: 128 alpha is 128 / 255 ×
		// 100 ≈ 50.2, reported as 50 percent.
		assertEquals(50, TransparencyUnit.PERCENTS.valueOf(128, TransparencyUnit.ALPHA));
		// out of range values are clamped
		assertEquals(100, TransparencyUnit.PERCENTS.valueOf(300, TransparencyUnit.ALPHA));
		// transparency 0 is opaque, full transparency is invisible
		assertEquals(255, TransparencyUnit.PERCENTS.getActualValue(0));
		assertEquals(0, TransparencyUnit.PERCENTS.getActualValue(100));
		// 30 percent transparency keeps 70 percent of 255, which is 178.5; the expected 178 shows
		// the fraction is dropped, not rounded.
		assertEquals(178, TransparencyUnit.PERCENTS.getActualValue(30));
	}
}
