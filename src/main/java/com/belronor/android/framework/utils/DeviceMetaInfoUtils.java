package com.belronor.android.framework.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Facts about the device.
 */
public final class DeviceMetaInfoUtils {

	private DeviceMetaInfoUtils() {
	}

	/**
	 * Whether the screen is large or extra large, as tablets' are.
	 */
	public static boolean isTablet(final Context context) {
		final int screenSize = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
