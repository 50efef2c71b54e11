/*
 * Supplies the boating app's parts of a framework home-screen weather widget: the failure layout,
 * the splash screen as the activity to open, the forecast observation to show, and a details text
 * for each forecast cell. Subclasses add only the normal layout, so all sizes share this behavior.
 */
package com.belronor.android.boating.ui.weatherwidget;

import android.util.Log;
import android.widget.RemoteViews;

import com.belronor.android.boating.ui.SplashScreen;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.ui.weatherwidget.WSIAbstractWeatherWidget;
import com.belronor.android.framework.app.weather.WeatherForecastObservation;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.intellicast.R;

import java.util.Date;

abstract class AbstractBoatingWeatherWidget extends WSIAbstractWeatherWidget {

	/**
	 * Prefix for the view id names looked up per cell, so cell 2 resolves the name
	 * weather_widget_weather_details_2.
	 */
	private static final String WEATHER_WIDGET_CELL_WEATHER_DETAILS_PREFIX = "weather_widget_weather_details_";

	@Override
	protected int getFailureLayoutResId() {
		return R.layout.weather_widget_failure_layout;
	}

	@Override
	protected Class<?> getAppLauncherActivityClass() {
		return SplashScreen.class;
	}

	/**
	 * Prefers the current sun observation and falls back to the parent's choice when weatherInfo
	 * is null or has none.
	 */
	@Override
	protected WeatherForecastObservation getWeatherForecastObservation(WeatherInfo weatherInfo) {
		WeatherForecastObservation weatherForecastObs = null;
		if(weatherInfo != null) {
			weatherForecastObs = weatherInfo.getCurrentForecastObsSun();
		}
		if(weatherForecastObs == null) {
			weatherForecastObs = super.getWeatherForecastObservation(weatherInfo);
		}
		return weatherForecastObs;
	}

	@Override
	protected void prepareViewForecastCell(String iconCode, Date date, String weatherDetailsStr, int cellNumber, RemoteViews widgetViews) {
		super.prepareViewForecastCell(iconCode, date, weatherDetailsStr, cellNumber, widgetViews);
		// The details view is resolved by name at run time, so a layout without that id yields 0.
		int weatherDetailsViewId = mContext.getResources().getIdentifier(
				WEATHER_WIDGET_CELL_WEATHER_DETAILS_PREFIX + cellNumber, "id", mContext.getPackageName());

		// A missing view is only logged, and only in debug builds, so the cell keeps what the
		// parent set.
		if (weatherDetailsViewId == 0) {
			if (AppConfigInfo.DEBUG) Log.e(mTag, "prepareViewForecastCell :: no such view: weatherDetailsViewId");
		} else {
			widgetViews.setTextViewText(weatherDetailsViewId, weatherDetailsStr);
		}
	}

}
