/*
 * Empty subclass reusing ConnectivityChangeBroadcastReceiver's behavior unchanged under this app's
 * own name.
 */
package com.belronor.android.boating.utils;

import com.belronor.android.framework.utils.ConnectivityChangeBroadcastReceiver;

public class BoatingAppConnectivityChangeBroadcastReceiverImpl extends ConnectivityChangeBroadcastReceiver {
}
