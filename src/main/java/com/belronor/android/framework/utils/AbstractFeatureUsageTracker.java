package com.belronor.android.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belronor.android.framework.app.R;
import com.belronor.android.framework.app.ui.dialogs.AlertDialogFragmentBuilder;
import com.belronor.android.framework.app.ui.dialogs.DialogBuildersFactory;
import com.belronor.android.framework.app.ui.navigation.Navigator;

/**
 * Counts how often a feature was left unused, in the preferences, and once the count reaches the
 * threshold shows a tip dialog about the feature through the screen's navigator, then counts from
 * zero again. A screen binds its navigator with {@link #setNavigator(Navigator, Context, int)} and
 * lets it go with {@link #releaseNavigator()}.
 */
public abstract class AbstractFeatureUsageTracker {

	private Navigator mNavigator;

	/**
	 * String resource of the tip's title.
	 */
	protected abstract int getTitle();

	/**
	 * String resource of the tip's text.
	 */
	protected abstract int getMessage();

	/**
	 * Preference key under which the count of non-uses is kept.
	 */
	protected abstract String getTrackingPreferenceKey(Context appContext);

	/**
	 * Non-uses after which the tip is shown.
	 */
	protected abstract int getThresholdValue();

	/**
	 * Id of the tip dialog; it must differ from the ids of other dialogs of the screen.
	 */
	protected abstract int getDialogId();

	/**
	 * Registers the tip dialog with the screen's navigator, which then shows it when due.
	 */
	public void setNavigator(final Navigator navigator, final Context context, final int screenId) {
		mNavigator = navigator;
		if (navigator != null) {
			final AlertDialogFragmentBuilder builder = DialogBuildersFactory.createAlertDialogFragmentBuilder(
					context, navigator, getDialogId());
			builder.setTitle(getTitle());
			builder.setMessage(getMessage());
			builder.setPositiveButton(R.string.button_ok, null);
			builder.setCancelable(true);
			navigator.addDialogBuilder(builder, getDialogId(), screenId);
		}
	}

	/**
	 * Forgets the navigator, so that a closed screen is not kept; no tip is shown until another is
	 * set.
	 */
	public void releaseNavigator() {
		mNavigator = null;
	}

	/**
	 * Counts one more non-use of the feature; at the threshold the tip is shown (when a navigator
	 * is set) and the count starts again.
	 */
	public void onFeatureNotInUse(final Context context) {
		final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		final String key = getTrackingPreferenceKey(appContext);
		int count = prefs.getInt(key, 0) + 1;
		if (count >= getThresholdValue() && mNavigator != null) {
			mNavigator.showDialog(getDialogId());
			count = 0;
		}
		prefs.edit().putInt(key, count).commit();
	}
}
