/*
 * Empty subclass reusing StationConfigurationBroadcastReceiver's behavior unchanged under this
 * app's own name.
 */
package com.belronor.android.boating.utils;

import com.belronor.android.framework.utils.StationConfigurationBroadcastReceiver;

public class BoatingAppStationConfigurationBroadcastReceiverImpl extends StationConfigurationBroadcastReceiver {
}
