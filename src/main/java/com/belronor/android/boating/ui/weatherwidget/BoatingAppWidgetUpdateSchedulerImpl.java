/*
 * Declares an empty subclass of the framework widget update scheduler, adding nothing.
 */
package com.belronor.android.boating.ui.weatherwidget;

import com.belronor.android.framework.app.ui.weatherwidget.AppWidgetUpdateScheduler;

public class BoatingAppWidgetUpdateSchedulerImpl extends AppWidgetUpdateScheduler{

}
