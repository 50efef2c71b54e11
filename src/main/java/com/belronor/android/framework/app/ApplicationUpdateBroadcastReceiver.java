/*
 * Forwards the package-replaced broadcast to the application object, so that it can treat the next
 * start as an update.
 */
package com.belronor.android.framework.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belronor.android.framework.map.settings.MapConfigInfo;

/**
 * Receives the package-replaced broadcast on releases that have no first-install and last-update
 * times, and tells the application it was updated rather than freshly installed. WSIApp disables
 * this receiver at start on releases that have those times.
 */
public class ApplicationUpdateBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = ApplicationUpdateBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (MapConfigInfo.DEBUG) {
            Log.d(TAG, "onReceive :: action = " + intent.getAction());
        }
        // Every other action is only logged in debug builds.
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            Context appContext = context.getApplicationContext();
            // The cast happens only when the application context is a WSIApp; otherwise the
            // broadcast is dropped.
            if (appContext instanceof WSIApp) {
                ((WSIApp) appContext).onApplicationUpdated();
            }
        }
    }
}
