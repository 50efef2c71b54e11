package com.belronor.android.framework.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;

/**
 * Date and time helpers for display and for dates given without a year.
 */
public final class DateTimeHelper {

	private DateTimeHelper() {
	}

	/**
	 * The pattern of the 24 hour string resource when the user's clock shows 24 hours, else the
	 * 12 hour one.
	 */
	public static String chooseFormat(final int pattern12hResId, final int pattern24hResId, final Context context) {
		return context.getString(DateFormat.is24HourFormat(context) ? pattern24hResId : pattern12hResId);
	}

	/**
	 * A day parsed without a year (which then reads 1970) moved into the current year; null stays
	 * null.
	 */
	public static Date fixYear(final Date date) {
		if (date == null) {
			return null;
		}
		final Calendar calendar = Calendar.getInstance();
		final int currentYear = calendar.get(Calendar.YEAR);
		calendar.setTime(date);
		calendar.set(Calendar.YEAR, currentYear);
		return calendar.getTime();
	}
}
