/*
 * Declares an empty subclass of the framework widget configuration activity with no behavior of
 * its own.
 */
package com.belronor.android.boating.ui.weatherwidget;

import com.belronor.android.framework.app.ui.weatherwidget.WeatherWidgetConfigurationActivity;

public class BoatingAppWeatherWidgetConfigurationActivityImpl extends WeatherWidgetConfigurationActivity {
	
}
