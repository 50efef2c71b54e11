/*
 * Checks that DateTimeHelper.fixYear moves a date parsed without a year into the current year,
 * keeping the month and day, and passes a failed parse through as null.
 */
package com.belronor.android.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeHelperTest {

	@Test
	public void aDayWithoutYearIsPutIntoTheCurrentYear() {
		// the storm cell filter's days are configured as M/d
		final SimpleDateFormat dayFormat = new SimpleDateFormat("M/d", Constants.SERVICE_LOCALE);
		// A pattern without a year parses into the SimpleDateFormat default year, 1970, and that
		// year is what fixYear must replace.
		final Date fixed = DateTimeHelper.fixYear(ParserUtils.dateValue("3/15", dayFormat));

		final Calendar calendar = Calendar.getInstance();
		// The current year is read before the calendar is set to the returned date.
		final int currentYear = calendar.get(Calendar.YEAR);
		calendar.setTime(fixed);
		assertEquals(currentYear, calendar.get(Calendar.YEAR));
		assertEquals(Calendar.MARCH, calendar.get(Calendar.MONTH));
		assertEquals(15, calendar.get(Calendar.DAY_OF_MONTH));
		assertNull(DateTimeHelper.fixYear(ParserUtils.dateValue("someday", dayFormat)));
	}
}
