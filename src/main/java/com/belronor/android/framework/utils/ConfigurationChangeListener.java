package com.belronor.android.framework.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.AppConfigInfo;

/**
 * Told when what the widgets show must change without new weather (their preferences, the
 * device's language): the weather data service draws the widgets again.
 */
public class ConfigurationChangeListener extends BroadcastReceiver {

	private static final String TAG = ConfigurationChangeListener.class.getSimpleName();

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (AppConfigInfo.DEBUG) {
			Log.d(TAG, "onReceive :: action = " + intent.getAction());
		}

		final WSIApp wsiApp = (WSIApp) context.getApplicationContext();
		final Intent serviceIntent = new Intent(wsiApp, wsiApp.getWSIWeatherDataServiceClass());
		serviceIntent.setAction(WSIAppUtilConstants.ACTION_UPDATE_WEATHER_WIDGET);
		wsiApp.startService(serviceIntent);
	}
}
