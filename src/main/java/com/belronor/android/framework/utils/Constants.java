package com.belronor.android.framework.utils;

import com.belronor.android.framework.app.R;
import com.belronor.android.framework.map.settings.rasterlayer.LayerTimeDisplayMode;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Values shared by the framework and the map: the time zone and locale every server date is read
 * in, date formats of the GEO data feeds, the drawable shown when weather has no icon, and the
 * pixel geometry of the personal weather station icons.
 */
public class Constants {

	/**
	 * Servers send their times in GMT.
	 */
	public static final TimeZone GMT = TimeZone.getTimeZone("GMT");

	/**
	 * Locale for formatting and parsing what servers send and expect (dates, numbers), so that the
	 * device language never changes it.
	 */
	public static final Locale SERVICE_LOCALE = Locale.US;

	/**
	 * Locale whose language picks the localized name used when none is given for the device
	 * language.
	 */
	public static final Locale DEFAULT_LOCALE = Locale.US;

	/**
	 * Weather icon shown when there is no data; it is the drawable of the "no data" icon code 86.
	 */
	public static final int NO_DATA_ICON_ID = R.drawable.wx_86;

	/**
	 * Format of the alerts kept as JSON; it is used both ways, so what is written reads back.
	 */
	public static final DateFormat JSON_DATE_FORMATTER = createGmtDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

	/**
	 * Valid time of storm cells, e.g. 20121015183500.
	 */
	public static final SimpleDateFormat GEO_DATA_VALID_TIME_FORMAT = createGmtDateFormat("yyyyMMddHHmmss");

	/**
	 * Date and time of GEO data items, sent as a date and a time joined with one space, e.g.
	 * 2012-10-15 18:35:00.
	 */
	public static final SimpleDateFormat GEO_DATA_DATETIME_FORMAT = createGmtDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Geometry of a personal weather station icon: a circle holding the temperature and a wind barb
	 * starting at its edge. The icon size is also sent to the server, which declutters the stations
	 * by it.
	 */
	public static final int PWS_OVERLAY_ITEM_ICON_RADIUS_PIXELS = 15;
	public static final int PWS_OVERLAY_ITEM_ICON_SIZE_PIXELS = 2 * PWS_OVERLAY_ITEM_ICON_RADIUS_PIXELS;
	public static final int PWS_OVERLAY_ITEM_TEXT_HEIGHT_PIXELS = 14;
	public static final int PWS_OVERLAY_ITEM_ICON_BARB_LENGTH_PIXELS = 30;
	public static final int PWS_OVERLAY_ITEM_ICON_BARB_WIDTH_PIXELS = 2;
	public static final int PWS_OVERLAY_ITEM_ICON_BARB_HALF_WIDTH_PIXELS = PWS_OVERLAY_ITEM_ICON_BARB_WIDTH_PIXELS / 2;
	public static final int PWS_OVERLAY_ITEM_ICON_BARB_SPACING_PIXELS = 4;
	public static final int PWS_OVERLAY_ITEM_ICON_BARB_FLAG_LENGTH_PIXELS = 12;
	public static final int PWS_OVERLAY_ITEM_ICON_BARB_FLAG_HALF_LENGTH_PIXELS = PWS_OVERLAY_ITEM_ICON_BARB_FLAG_LENGTH_PIXELS / 2;
	public static final int PWS_OVERLAY_ITEM_ICON_BARB_FLAG_WIDTH_PIXELS = 2;
	public static final int PWS_OVERLAY_ITEM_ICON_BARB_PENNANT_HALF_WIDTH_PIXELS = 4;

	/**
	 * The whole world as the Mercator map shows it: every longitude, and the latitudes up to the
	 * map's top and bottom edges (about 85.0511 degrees north and south).
	 */
	public static final LatLngBounds GLOBAL_MAP_VISIBLE_AREA_REGION = new LatLngBounds(new LatLng(-85.0511, -180),
			new LatLng(85.0511, 179.999999));

	/**
	 * Basemap layers don't loop: they show their latest observed frame.
	 */
	public static final LayerTimeDisplayMode BASEMAP_LAYERS_DATA_TIME_DIRECTION = LayerTimeDisplayMode.PAST;

	protected Constants() {
	}

	private static SimpleDateFormat createGmtDateFormat(final String pattern) {
		final SimpleDateFormat format = new SimpleDateFormat(pattern, SERVICE_LOCALE);
		format.setTimeZone(GMT);
		return format;
	}
}
