package com.belronor.android.framework.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.AppConfigInfo;

/**
 * Told of connectivity changes while a weather widget or the status bar notification is shown
 * (the component is enabled only then): the widget update schedule stops when the network is lost
 * and goes on from the last update when it is back.
 */
public class ConnectivityChangeBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = ConnectivityChangeBroadcastReceiver.class.getSimpleName();

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final WSIApp wsiApp = (WSIApp) context.getApplicationContext();
		final boolean connected = ServerConnectivityUtils.isNetworkAvailable(wsiApp);
		if (AppConfigInfo.DEBUG) {
			Log.d(TAG, "onReceive :: action = " + intent.getAction() + "; connected = " + connected);
		}

		final Intent schedulerIntent = new Intent(wsiApp, wsiApp.getAppWidgetUpdateSchedulerClass());
		if (connected) {
			schedulerIntent.setAction(WSIAppUtilConstants.ACTION_CONTINUE_SCHEDULE);
		} else {
			schedulerIntent.setAction(WSIAppUtilConstants.ACTION_CANCEL_WIDGET_UPDATES);
			schedulerIntent.putExtra(WSIAppUtilConstants.EXTRA_REASON, WSIAppUtilConstants.EXTRA_REASON_DISCONNECTED);
		}
		wsiApp.sendBroadcast(schedulerIntent);
	}
}
