/*
 * Maps names from configuration to resource ids through Resources.getIdentifier in the
 * application's own package. One private lookup is shared by all the typed getters and falls back
 * to the caller's default. getString and getResourceDrawable pass 0 as that default and read it as
 * "not found". getResourceBaseName turns a configured file name into a name fit for those lookups.
 * The colour helpers work on packed ARGB ints: they replace alpha, composite a colour over a
 * background and choose a readable text colour.
 */
package com.belronor.android.framework.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

/**
 * Finds resources by name (station files, weather icons, layer logos, localized texts named in
 * configuration) and works on colours. A lookup by name answers the caller's default when the
 * name is empty or no resource of that type has it.
 */
public final class ResourceUtils {

	private static final String TYPE_DRAWABLE = "drawable";
	private static final String TYPE_RAW = "raw";
	private static final String TYPE_STRING = "string";
	private static final String TYPE_ID = "id";

	/**
	 * Weighted brightness (0..255) below which a background takes white text.
	 */
	private static final int DARK_BACKGROUND_LUMINANCE_THRESHOLD = 125;

	private ResourceUtils() {
	}

	/**
	 * Id of the resource of the given type and name in the application package, or defaultId when
	 * the name is empty or getIdentifier answers 0.
	 */
	private static int getResourceId(final String name, final String type, final Context context,
			final int defaultId) {
		// A null context also gives the default. Because of this, getString and
		// getResourceDrawable only use their context when the id is non-zero, so they never call
		// it on null.
		if (TextUtils.isEmpty(name) || context == null) {
			return defaultId;
		}
		final int id = context.getResources().getIdentifier(name, type, context.getPackageName());
		// getIdentifier answers 0 for a name it cannot find, and 0 is never a valid resource id,
		// so 0 can double as the not-found mark.
		return id == 0 ? defaultId : id;
	}

	public static int getDrawableResourceId(final String name, final Context context, final int defaultId) {
		return getResourceId(name, TYPE_DRAWABLE, context, defaultId);
	}

	public static int getRawResourceId(final String name, final Context context, final int defaultId) {
		return getResourceId(name, TYPE_RAW, context, defaultId);
	}

	public static int getStringResourceId(final String name, final Context context, final int defaultId) {
		return getResourceId(name, TYPE_STRING, context, defaultId);
	}

	public static int getViewId(final String name, final Context context, final int defaultId) {
		return getResourceId(name, TYPE_ID, context, defaultId);
	}

	/**
	 * Drawable id for an icon (notification and status bar icons); a name without a drawable gives
	 * the "no data" weather icon, so an icon is always valid.
	 */
	public static int getImageResourceId(final String name, final Context context) {
		return getDrawableResourceId(name, context, Constants.NO_DATA_ICON_ID);
	}

	/**
	 * The string resource of that name, or null when there is none.
	 */
	public static String getString(final String name, final Context context) {
		final int id = getStringResourceId(name, context, 0);
		return id == 0 ? null : context.getString(id);
	}

	/**
	 * The drawable of that name, or null when there is none.
	 */
	public static Drawable getResourceDrawable(final String name, final Context context) {
		final int id = getDrawableResourceId(name, context, 0);
		if (id == 0) {
			return null;
		}
		try {
			return context.getResources().getDrawable(id);
		} catch (Resources.NotFoundException nfe) {
			return null;
		}
	}

	/**
	 * Resource name of a file name given in configuration: directories and the extension are
	 * dropped, so "images/logo_big.png" gives "logo_big". Null stays null.
	 */
	public static String getResourceBaseName(final String fileName) {
		if (fileName == null) {
			return null;
		}
		String baseName = fileName.trim();
		// Both separators are looked for, so "dir\\icon.png" works as well as "dir/icon.png".
		final int slash = Math.max(baseName.lastIndexOf('/'), baseName.lastIndexOf('\\'));
		if (slash >= 0) {
			baseName = baseName.substring(slash + 1);
		}
		// The first dot ends the name, so "radar.tar.gz" gives "radar". ".png" gives "", which the
		// lookups above treat as no name.
		final int dot = baseName.indexOf('.');
		if (dot >= 0) {
			baseName = baseName.substring(0, dot);
		}
		return baseName;
	}

	/**
	 * The colour with its alpha replaced by the given one (0..255).
	 */
	public static int applyAlpha(final int color, final int alpha) {
		// Masking keeps only the low byte of alpha, so 256 gives 0 and -1 gives 255. For example,
		// 0xFF336699 with 0x80 gives 0x80336699.
		return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
	}

	/**
	 * The opaque colour seen when the (possibly translucent) foreground lies over the background.
	 */
	public static int blendColors(final int foreground, final int background) {
		// Only the foreground's alpha is used; the background counts as opaque.
		final int alpha = Color.alpha(foreground);
		final int inverse = 255 - alpha;
		// Integer division truncates. For 0x80FF0000 over white, red is (255*128 + 255*127)/255 =
		// 255, while green and blue are 255*127/255 = 127, giving 0xFFFF7F7F.
		final int red = (Color.red(foreground) * alpha + Color.red(background) * inverse) / 255;
		final int green = (Color.green(foreground) * alpha + Color.green(background) * inverse) / 255;
		final int blue = (Color.blue(foreground) * alpha + Color.blue(background) * inverse) / 255;
		return Color.rgb(red, green, blue);
	}

	/**
	 * Black or white, whichever reads better on the background, judged by its weighted brightness.
	 */
	public static int getTextColor(final int backgroundColor) {
		// The weights are 0.299, 0.587 and 0.114 expressed in thousandths, and alpha is ignored.
		// Pure blue gives 114*255/1000 = 29, under the threshold, so it takes white text. Yellow
		// gives 225 and takes black, and mid grey 128 also takes black.
		final int luminance = (299 * Color.red(backgroundColor) + 587 * Color.green(backgroundColor)
				+ 114 * Color.blue(backgroundColor)) / 1000;
		return luminance < DARK_BACKGROUND_LUMINANCE_THRESHOLD ? Color.WHITE : Color.BLACK;
	}
}
