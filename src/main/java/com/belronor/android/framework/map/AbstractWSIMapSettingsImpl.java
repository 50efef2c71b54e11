/*
 * Shared base for settings objects backed by the app's default SharedPreferences. The constructor
 * opens those preferences and subscribes this object to their changes. Each change is logged and
 * filtered in a final callback, then handed to processSharedPreferenceChanged for subclasses to
 * react to. putPreference is the write path: it stores a string, or removes the key when the value
 * is null.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.WSIMapSettings;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;

abstract class AbstractWSIMapSettingsImpl implements WSIMapSettings,
		OnSharedPreferenceChangeListener, WSISettingsParserCreator {

	/**
	 * Simple name of the runtime class, so log lines name the concrete subclass rather than this
	 * base.
	 */
	protected final String mTag = this.getClass().getSimpleName();

	protected final Context mContext;
	protected final WSIMapSettingsManager mSettingsManager;

	protected final SharedPreferences mPrefs;

	AbstractWSIMapSettingsImpl(final Context context,
	                           final WSIMapSettingsManager settingsManager) {
		mContext = context;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		mPrefs.registerOnSharedPreferenceChangeListener(this);
		mSettingsManager = settingsManager;
	}

	@Override
	public final void onSharedPreferenceChanged(
			final SharedPreferences sharedPreferences, final String key) {
		if (MapConfigInfo.DEBUG) {
			Log.d(mTag, "onSharedPreferenceChanged :: sharedPreferences = "
							+ sharedPreferences + "; key = " + key);
		}
		// A callback is dropped only when both the preferences and the key are missing. A null key
		// with non-null preferences still reaches subclasses.
		if (sharedPreferences == null && TextUtils.isEmpty(key)) {
			// Nothing to process for such a callback, just ignore it
			return;
		}
		processSharedPreferenceChanged(sharedPreferences, key);
	}

	/**
	 * Hook for subclasses, reached only after the filter in onSharedPreferenceChanged; the base
	 * implementation only logs.
	 */
	protected void processSharedPreferenceChanged(
			final SharedPreferences sharedPreferences, final String key) {
		if (MapConfigInfo.DEBUG) {
			Log.d(mTag, "processSharedPreferenceChanged :: sharedPreferences = "
			              + sharedPreferences + "; key = " + key);
		}
	}

	protected void putPreference(final String key,
	                             final String value) {
		// A null value deletes the key instead of storing null. commit writes synchronously, and
		// its boolean result is ignored.
		if (value != null) {
			mPrefs.edit().putString(key, value).commit();
		} else {
			mPrefs.edit().remove(key).commit();
		}
	}

}
