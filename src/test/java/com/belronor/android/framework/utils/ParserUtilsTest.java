/*
 * Tests the ParserUtils helpers that read numbers, strings, booleans, dates and colours from SAX
 * attributes or raw text. Each helper gives back the caller's default, null or false when the text
 * is absent or does not parse, instead of throwing. The attributes helper builds the attribute
 * sets the tests pass in.
 */
package com.belronor.android.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.xml.sax.helpers.AttributesImpl;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ParserUtilsTest {

	/**
	 * Takes alternating names and values, so it needs an even count; each attribute gets an empty
	 * namespace and the same local and qualified name.
	 */
	private static AttributesImpl attributes(final String... namesAndValues) {
		final AttributesImpl attributes = new AttributesImpl();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			attributes.addAttribute("", namesAndValues[i], namesAndValues[i], "CDATA", namesAndValues[i + 1]);
		}
		return attributes;
	}

	@Test
	public void numbersFromAttributesFallBackToTheCallersDefault() {
		final AttributesImpl attrs = attributes("TempF", " 72 ", "Wind", "n/a", "Pressure", "29.92", "Speed", "12.7");
		assertEquals(72, ParserUtils.intValue(attrs, "TempF", 0));
		assertEquals(-1, ParserUtils.intValue(attrs, "Wind", -1));
		assertEquals(-1, ParserUtils.intValue(attrs, "Missing", -1));
		// "12.7" is not an int, so the result is the default 0 and not 12 cut down from the
		// decimal.
		assertEquals(0, ParserUtils.intValue(attrs, "Speed", 0));
		assertEquals(29.92f, ParserUtils.floatValue(attrs, "Pressure", 0), 0.0001f);
		// the buoy parser marks a missing reading with the default it passes
		assertEquals(0.001f, ParserUtils.floatValue(attrs, "Missing", 0.001f), 0f);
		// Empty text falls back to the default.
		assertEquals(0d, ParserUtils.doubleValue("", 0d), 0d);
		assertEquals(7L, ParserUtils.longValue("7", 0L));
		// One trailing character makes the whole text unparsable, so the result is the default.
		assertEquals(0L, ParserUtils.longValue("20121015183500x", 0L));
	}

	@Test
	public void stringValueIsNullForAnAbsentAttribute() {
		final AttributesImpl attrs = attributes("Dma", "501");
		assertEquals("501", ParserUtils.stringValue(attrs, "Dma"));
		assertNull(ParserUtils.stringValue(attrs, "Sky"));
	}

	@Test
	public void onlyTrueInAnyCaseIsTrue() {
		// Spaces around the text and its case are ignored.
		assertTrue(ParserUtils.getBooleanValue(" TRUE "));
		assertTrue(ParserUtils.booleanValue(attributes("HasClosures", "true"), "HasClosures"));
		assertFalse(ParserUtils.getBooleanValue("yes"));
		assertFalse(ParserUtils.getBooleanValue(null));
		assertFalse(ParserUtils.booleanValue(attributes(), "HasClosures"));
	}

	@Test
	public void datesParseWithTheGivenFormatAndAreNullWhenTheyDoNot() throws Exception {
		final SimpleDateFormat validDate = new SimpleDateFormat("M/d/yyyy h:m:ss a", Constants.SERVICE_LOCALE);
		validDate.setTimeZone(Constants.GMT);
		// The format's zone is GMT, so "6:35:00 PM" is read as hour 18 in the GMT calendar below.
		final Date date = ParserUtils.dateValue(attributes("ValidDateUtc", "10/15/2012 6:35:00 PM"), "ValidDateUtc", validDate);
		final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		calendar.setTime(date);
		assertEquals(2012, calendar.get(Calendar.YEAR));
		assertEquals(18, calendar.get(Calendar.HOUR_OF_DAY));
		assertNull(ParserUtils.dateValue("soon", validDate));
		assertNull(ParserUtils.dateValue(attributes(), "ValidDateUtc", validDate));
	}

	@Test
	public void rfc822DatesOfRssFeedsParseInTheirUsualForms() {
		final long expected = 1031356801000L; // Sat, 07 Sep 2002 00:00:01 GMT
		assertEquals(expected, ParserUtils.dateValueRFC822("Sat, 07 Sep 2002 00:00:01 GMT").getTime());
		// 20:00:01 at -0400 is 00:00:01 GMT on the next day, the same instant as the line above.
		assertEquals(expected, ParserUtils.dateValueRFC822("Fri, 06 Sep 2002 20:00:01 -0400").getTime());
		assertEquals(expected, ParserUtils.dateValueRFC822("7 Sep 2002 00:00:01 +0000").getTime());
		// Without seconds the time is 00:00:00, one second before the expected instant.
		assertEquals(expected - 1000L, ParserUtils.dateValueRFC822("Sat, 07 Sep 2002 00:00 GMT").getTime());
		// older feeds write the year with two digits
		assertEquals(expected, ParserUtils.dateValueRFC822("7 Sep 02 00:00:01 +0000").getTime());
		assertEquals(expected - 1000L, ParserUtils.dateValueRFC822("Sat, 07 Sep 02 00:00 GMT").getTime());
		assertNull(ParserUtils.dateValueRFC822("2002-09-07"));
	}

	@Test
	public void colourComponentsAreClampedAndMissingOnesAreZero() {
		// Components are red, green and blue: 16 becomes 0x10, 300 is clamped to 0xFF, and null
		// gives 0. Alpha is 0xFF.
		assertEquals(0xFF10FF00, ParserUtils.colorValue("16", "300", null));
		// -5 is clamped to 0, and "x" and "" give 0, which leaves opaque black.
		assertEquals(0xFF000000, ParserUtils.colorValue("-5", "x", ""));
	}
}
