/*
 * Widget variant that differs from its shared base only in the layout resource it returns.
 */
package com.belronor.android.boating.ui.weatherwidget;

import com.belronor.android.intellicast.R;

public class WSIWeatherWidget2x2 extends AbstractBoatingWeatherWidget {

	public WSIWeatherWidget2x2() {

	}
	
	@Override
	protected int getWidgetLayoutResId() {
		return R.layout.weather_widget_2x2_layout;
	}

}
