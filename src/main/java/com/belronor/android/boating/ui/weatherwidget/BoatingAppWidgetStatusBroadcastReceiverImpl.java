/*
 * Declares an empty subclass of the framework widget status broadcast receiver, adding nothing.
 */
package com.belronor.android.boating.ui.weatherwidget;

import com.belronor.android.framework.app.ui.weatherwidget.AppWidgetStatusBroadcastReceiver;

public class BoatingAppWidgetStatusBroadcastReceiverImpl extends AppWidgetStatusBroadcastReceiver {

}
