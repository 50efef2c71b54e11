package com.belronor.android.framework.utils;

import org.xml.sax.Attributes;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Converts the text of configuration files and server answers (element bodies, SAX attributes,
 * JSON strings) into values. Every converter is lenient: text that is missing or does not parse
 * gives the default the caller passes (numbers), false (booleans) or null (dates, strings), so a
 * bad value never stops a parse.
 */
public final class ParserUtils {

	/**
	 * RFC 822 date forms tried in order (RSS pubDate): with and without the day of the week and
	 * seconds, and with a numeric or a named time zone. The year is "yy": it reads a two digit
	 * year as one of the 80 years before or 20 after today, and a four digit year as written
	 * ("yyyy" would read "02" as the year 2).
	 */
	private static final String[] RFC822_DATE_PATTERNS = {
			"EEE, d MMM yy HH:mm:ss Z",
			"EEE, d MMM yy HH:mm:ss z",
			"d MMM yy HH:mm:ss Z",
			"d MMM yy HH:mm:ss z",
			"EEE, d MMM yy HH:mm Z",
			"EEE, d MMM yy HH:mm z",
			"d MMM yy HH:mm Z",
			"d MMM yy HH:mm z",
	};

	private static final ThreadLocal<SimpleDateFormat[]> RFC822_DATE_FORMATS = new ThreadLocal<SimpleDateFormat[]>() {
		@Override
		protected SimpleDateFormat[] initialValue() {
			final SimpleDateFormat[] formats = new SimpleDateFormat[RFC822_DATE_PATTERNS.length];
			for (int i = 0; i < formats.length; i++) {
				formats[i] = new SimpleDateFormat(RFC822_DATE_PATTERNS[i], Constants.SERVICE_LOCALE);
				formats[i].setTimeZone(Constants.GMT);
				formats[i].setLenient(false);
			}
			return formats;
		}
	};

	private ParserUtils() {
	}

	/**
	 * Value of an un-namespaced attribute; null when the attribute is absent.
	 */
	private static String attributeValue(final Attributes attributes, final String name) {
		if (attributes == null) {
			return null;
		}
		String value = attributes.getValue("", name);
		if (value == null) {
			value = attributes.getValue(name);
		}
		return value;
	}

	private static String trimmedOrNull(final String value) {
		if (value == null) {
			return null;
		}
		final String trimmed = value.trim();
		return trimmed.length() == 0 ? null : trimmed;
	}

	public static String stringValue(final Attributes attributes, final String name) {
		return attributeValue(attributes, name);
	}

	public static int intValue(final String value, final int defaultValue) {
		final String text = trimmedOrNull(value);
		if (text != null) {
			try {
				return Integer.parseInt(text);
			} catch (NumberFormatException nfe) {
				// falls through to the default
			}
		}
		return defaultValue;
	}

	public static int intValue(final Attributes attributes, final String name, final int defaultValue) {
		return intValue(attributeValue(attributes, name), defaultValue);
	}

	public static long longValue(final String value, final long defaultValue) {
		final String text = trimmedOrNull(value);
		if (text != null) {
			try {
				return Long.parseLong(text);
			} catch (NumberFormatException nfe) {
				// falls through to the default
			}
		}
		return defaultValue;
	}

	public static float floatValue(final String value, final float defaultValue) {
		final String text = trimmedOrNull(value);
		if (text != null) {
			try {
				return Float.parseFloat(text);
			} catch (NumberFormatException nfe) {
				// falls through to the default
			}
		}
		return defaultValue;
	}

	public static float floatValue(final Attributes attributes, final String name, final float defaultValue) {
		return floatValue(attributeValue(attributes, name), defaultValue);
	}

	public static double doubleValue(final String value, final double defaultValue) {
		final String text = trimmedOrNull(value);
		if (text != null) {
			try {
				return Double.parseDouble(text);
			} catch (NumberFormatException nfe) {
				// falls through to the default
			}
		}
		return defaultValue;
	}

	/**
	 * True only for the text "true" in any case, surrounding blanks ignored.
	 */
	public static boolean booleanValue(final String value) {
		final String text = trimmedOrNull(value);
		return text != null && Boolean.parseBoolean(text);
	}

	public static boolean booleanValue(final Attributes attributes, final String name) {
		return booleanValue(attributeValue(attributes, name));
	}

	/**
	 * Boolean of an element body or attribute of the configuration files; see
	 * {@link #booleanValue(String)}.
	 */
	public static boolean getBooleanValue(final String value) {
		return booleanValue(value);
	}

	/**
	 * Parses the text with the given format; null for missing or unparsable text. Formats are
	 * shared between threads, so the parse holds the format's lock.
	 */
	public static Date dateValue(final String value, final DateFormat dateFormat) {
		final String text = trimmedOrNull(value);
		if (text == null || dateFormat == null) {
			return null;
		}
		synchronized (dateFormat) {
			try {
				return dateFormat.parse(text);
			} catch (ParseException pe) {
				return null;
			}
		}
	}

	public static Date dateValue(final Attributes attributes, final String name, final DateFormat dateFormat) {
		return dateValue(attributeValue(attributes, name), dateFormat);
	}

	/**
	 * Parses an RFC 822 date as used by RSS, e.g. "Sat, 07 Sep 2002 00:00:01 GMT"; null when the
	 * text matches no form.
	 */
	public static Date dateValueRFC822(final String value) {
		final String text = trimmedOrNull(value);
		if (text == null) {
			return null;
		}
		for (final SimpleDateFormat format : RFC822_DATE_FORMATS.get()) {
			try {
				return format.parse(text);
			} catch (ParseException pe) {
				// next form
			}
		}
		return null;
	}

	/**
	 * Opaque colour from red, green and blue texts (0..255 each); a missing or bad component is 0
	 * and values out of range are clamped.
	 */
	public static int colorValue(final String red, final String green, final String blue) {
		return 0xFF000000 | (colorComponent(red) << 16) | (colorComponent(green) << 8) | colorComponent(blue);
	}

	private static int colorComponent(final String value) {
		return Math.max(0, Math.min(255, intValue(value, 0)));
	}
}
