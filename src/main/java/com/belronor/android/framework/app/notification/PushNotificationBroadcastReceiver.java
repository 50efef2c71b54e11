/*
 * Filters incoming broadcasts down to the GCM receive action. It then finds the push notification
 * manager through the application's data layer accessor and passes it the whole intent. Everything
 * runs synchronously inside onReceive, and nothing is kept between broadcasts.
 */
package com.belronor.android.framework.app.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.WSIAppDataLayerAccessor;
import com.belronor.android.framework.app.settings.AppConfigInfo;

/**
 * Receives the push messages GCM delivers to the application and hands each one to the
 * application's push notification manager, which passes it on to its listeners (the weather data
 * provider loads the alerts named in the message's "ids" extra).
 */
public class PushNotificationBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = PushNotificationBroadcastReceiver.class
			.getSimpleName();

	/**
	 * Action of the intent GCM delivers a push message with.
	 */
	private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (AppConfigInfo.DEBUG) {
			Log.d(TAG, "onReceive :: intent = " + intent);
		}
		// Any other action the receiver gets is ignored.
		if (!ACTION_RECEIVE.equals(intent.getAction())) {
			return;
		}
		// The application context is cast to WSIApp, so this receiver works only in an application
		// whose Application class is a WSIApp.
		final WSIAppDataLayerAccessor dataLayerAccessor = ((WSIApp) context
				.getApplicationContext()).getDataLayerAccessor();
		// Without a data layer (the application has not been initialized, e.g. no station is
		// configured yet) there is nobody to tell; the message is dropped.
		if (dataLayerAccessor == null
				|| dataLayerAccessor.getPushNotificationManager() == null) {
			if (AppConfigInfo.DEBUG) {
				Log.w(TAG,
						"onReceive :: application is not initialized; push notification dropped");
			}
			// Both checks come before the cast to PushNotificationManagerImpl, so a null manager
			// never reaches that call.
			return;
		}
		((PushNotificationManagerImpl) dataLayerAccessor
				.getPushNotificationManager())
				.onPushNotificationReceived(intent);
	}
}
