package com.belronor.android.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.security.SecureRandom;

/**
 * An identifier of this installation that stays the same across starts: the device's Android id
 * where it has a usable one, else a random 64 bit number, kept in the application's preferences.
 * Call {@link #syncContext(Context)} before {@link #getOpenUDIDInContext()}.
 */
public final class OpenUDID {

	private static final String PREFERENCES_NAME = "openudid_prefs";
	private static final String KEY_OPEN_UDID = "openudid";

	/**
	 * The Android id some devices of one early system version all share, so it tells nothing.
	 */
	private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

	private static String sOpenUDID;

	private OpenUDID() {
	}

	/**
	 * Reads the identifier kept for this installation, making and keeping one first if there is
	 * none.
	 */
	public static synchronized void syncContext(final Context context) {
		if (sOpenUDID != null) {
			return;
		}
		final SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String openUDID = prefs.getString(KEY_OPEN_UDID, null);
		if (TextUtils.isEmpty(openUDID)) {
			openUDID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (TextUtils.isEmpty(openUDID) || BROKEN_ANDROID_ID.equals(openUDID)) {
				openUDID = Long.toHexString(new SecureRandom().nextLong());
			}
			prefs.edit().putString(KEY_OPEN_UDID, openUDID).commit();
		}
		sOpenUDID = openUDID;
	}

	/**
	 * The identifier; null until {@link #syncContext(Context)} ran.
	 */
	public static synchronized String getOpenUDIDInContext() {
		return sOpenUDID;
	}
}
