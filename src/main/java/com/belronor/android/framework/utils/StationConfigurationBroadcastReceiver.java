/*
 * Turns the station-configured and station-not-configured broadcasts into one broadcast to the
 * app's widget update scheduler class. Configured asks the scheduler to wake the widgets. Not
 * configured asks it to cancel their updates and gives the reason in an extra. Any other action is
 * dropped without sending anything.
 */
package com.belronor.android.framework.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.AppConfigInfo;

/**
 * Told whether a station got configured: the widget update schedule starts once one is, and
 * while none is the widgets say so instead of being updated.
 */
public class StationConfigurationBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = StationConfigurationBroadcastReceiver.class.getSimpleName();

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if (AppConfigInfo.DEBUG) {
			Log.d(TAG, "onReceive :: action = " + action);
		}

		// The application context must be a WSIApp or the cast throws; the target class is
		// whatever that app returns.
		final WSIApp wsiApp = (WSIApp) context.getApplicationContext();
		final Intent schedulerIntent = new Intent(wsiApp, wsiApp.getAppWidgetUpdateSchedulerClass());
		if (WSIAppUtilConstants.ACTION_STATION_CONFIGURED.equals(action)) {
			schedulerIntent.setAction(WSIAppUtilConstants.ACTION_WAKE_UP_WIDGET);
		} else if (WSIAppUtilConstants.ACTION_STATION_NOT_CONFIGURED.equals(action)) {
			schedulerIntent.setAction(WSIAppUtilConstants.ACTION_CANCEL_WIDGET_UPDATES);
			schedulerIntent.putExtra(WSIAppUtilConstants.EXTRA_REASON,
					WSIAppUtilConstants.EXTRA_REASON_STATION_NOT_CONFIGURED);
		} else {
			return;
		}
		wsiApp.sendBroadcast(schedulerIntent);
	}
}
