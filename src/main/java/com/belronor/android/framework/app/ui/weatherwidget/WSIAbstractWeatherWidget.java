/*
 * App widget provider that turns the weather data service's broadcasts into the home screen views
 * of every widget of the concrete subclass. onReceive dispatches on the intent action. Data
 * broadcasts are drawn per widget, because each widget keeps its own forecast choice (hourly or
 * daily) in default shared preferences under a key prefix plus the widget id. Failure broadcasts
 * draw one message line on all widgets. onUpdate only asks the data service to fetch and
 * broadcast, and onDeleted drops the per-widget preference. Drawing relies on mContext and
 * mCellDateFormat, which are set during the current broadcast.
 */
package com.belronor.android.framework.app.ui.weatherwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.belronor.android.framework.app.R;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.weather.DailyForecast;
import com.belronor.android.framework.app.weather.HourlyForecast;
import com.belronor.android.framework.app.weather.WeatherForecastObservation;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.Constants;
import com.belronor.android.framework.utils.DateTimeHelper;
import com.belronor.android.framework.utils.ResourceUtils;
import com.belronor.android.framework.utils.StringsHelper;
import com.belronor.android.framework.utils.WSIAppUtilConstants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.SortedMap;

/**
 * Home screen weather widget. It draws what the weather data service broadcasts: the home
 * location's current conditions and three hours or three days of forecast (as each widget was
 * configured), or the failure layout with the reason when there is no location or no station.
 * A tap on the widget opens the application; the configure button reopens the widget's
 * configuration.
 */
public abstract class WSIAbstractWeatherWidget extends AppWidgetProvider {

	/**
	 * Used to turn the forecast time zone offset, counted in hours, into milliseconds.
	 */
	private static final long HOUR_MILLIS = 60 * 60 * 1000L;

	/**
	 * Views of the forecast cells, by cell number.
	 */
	private static final int[] FORECAST_CELL_IMAGE_IDS = {
		R.id.weather_widget_image_0, R.id.weather_widget_image_1, R.id.weather_widget_image_2
	};
	/**
	 * Matches FORECAST_CELL_IMAGE_IDS index for index. Loops are bounded by the image array's
	 * length, so both arrays must stay the same length.
	 */
	private static final int[] FORECAST_CELL_DATE_IDS = {
		R.id.weather_widget_date_0, R.id.weather_widget_date_1, R.id.weather_widget_date_2
	};

	/**
	 * Log tag
	 */
	protected final String mTag;

	/**
	 * Context of the broadcast being handled
	 */
	protected Context mContext;

	/**
	 * Formats the dates of the forecast cells of the widget being drawn (hours or days)
	 */
	private SimpleDateFormat mCellDateFormat;

	/**
	 * The tag is the concrete subclass's simple name, so each widget kind logs apart.
	 */
	public WSIAbstractWeatherWidget() {
		mTag = getClass().getSimpleName();
	}

	/**
	 * @return layout of the widget showing weather
	 */
	protected abstract int getWidgetLayoutResId();

	/**
	 * @return layout of the widget showing why there is no weather (one text line)
	 */
	protected abstract int getFailureLayoutResId();

	/**
	 * @return activity a tap on the widget opens
	 */
	protected abstract Class<?> getAppLauncherActivityClass();

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Stored first because getWeatherIconResId reads mContext instead of a parameter.
		// Lifecycle callbacks go through here as well, via super.onReceive.
		mContext = context;
		final String action = intent.getAction();

		if (AppConfigInfo.DEBUG)
			Log.d(mTag, "onReceive :: action = " + action);

		// The broadcast holds one WeatherInfo for the home location, and it is drawn on every
		// widget, each in its own forecast mode.
		if (WSIAppUtilConstants.ACTION_UPDATE_WIDGET_WITH_DATA.equals(action)) {
			final WeatherInfo weatherInfo = intent.getParcelableExtra(WSIAppUtilConstants.EXTRA_WEATHER_INFO);
			final String homeLocation = intent.getStringExtra(WSIAppUtilConstants.EXTRA_HOME_LOCATION);
			for (int widgetId : getWidgetIds(context)) {
				updateWidget(context, widgetId, buildWeatherViews(context, widgetId, weatherInfo, homeLocation));
			}
		} else if (WSIAppUtilConstants.ACTION_UPDATE_WIDGET_NO_WEATHER_DATA.equals(action)) {
			// The location name is shown, while the icon, temperature and cells show the no-data
			// state.
			final String locationName = intent.getStringExtra(WSIAppUtilConstants.EXTRA_HOME_LOCATION_NAME);
			for (int widgetId : getWidgetIds(context)) {
				updateWidget(context, widgetId, buildNoDataViews(context, widgetId, locationName));
			}
		} else if (WSIAppUtilConstants.ACTION_UPDATE_WIDGET_FAILED_RETRIEVE_LOCATION.equals(action)) {
			// Both failure actions switch every widget to the failure layout with the same text.
			showFailure(context, context.getString(R.string.location_retrieving_failed));
		} else if (WSIAppUtilConstants.ACTION_STATION_NOT_CONFIGURED_WIDGET.equals(action)) {
			showFailure(context, context.getString(R.string.station_not_configured_message));
		} else {
			// the widget's own life cycle: update, deleted, disabled...
			super.onReceive(context, intent);
		}
	}

	/**
	 * The system asks for fresh content (widget added, device restarted): the weather data
	 * service fetches the home location's weather and broadcasts it back.
	 */
	@Override
	public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
		if (AppConfigInfo.DEBUG)
			Log.d(mTag, "onUpdate :: widgets = " + appWidgetIds.length);

		// The application must be a WSIApp; otherwise this cast throws.
		final WSIApp wsiApp = (WSIApp)context.getApplicationContext();
		final Intent serviceIntent = new Intent(wsiApp, wsiApp.getWSIWeatherDataServiceClass());
		serviceIntent.setAction(WSIAppUtilConstants.ACTION_UPDATE_WEATHER_WIDGET);
		context.startService(serviceIntent);
	}

	/**
	 * The forecast choice of a removed widget is dropped, so a later reconfigure request for it
	 * finds the widget deleted.
	 */
	@Override
	public void onDeleted(final Context context, final int[] appWidgetIds) {
		// Removes the key getForecastType reads, for each removed widget id. The commit is
		// synchronous.
		final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		final String prefsKeyPrefix = context.getString(R.string.weather_widget_forecast_pref_key_prefix);
		for (int widgetId : appWidgetIds) {
			editor.remove(prefsKeyPrefix + widgetId);
		}
		editor.commit();
	}

	/**
	 * The last widget of this kind is gone: the status receiver stops the updates unless other
	 * widgets or the status bar notification still need them.
	 */
	@Override
	public void onDisabled(final Context context) {
		if (AppConfigInfo.DEBUG)
			Log.d(mTag, "onDisabled");

		final WSIApp wsiApp = (WSIApp)context.getApplicationContext();
		final Intent intent = new Intent(wsiApp, wsiApp.getAppWidgetStatusReceiverClass());
		intent.setAction(WSIAppUtilConstants.ACTION_WEATHER_WIDGET_DISABLED);
		context.sendBroadcast(intent);
	}

	/**
	 * Current observation the widget shows; subclasses may prefer another source.
	 */
	protected WeatherForecastObservation getWeatherForecastObservation(final WeatherInfo weatherInfo) {
		// A null WeatherInfo gives null, which buildWeatherViews draws as the no-data icon and
		// text.
		WeatherForecastObservation forecastObservation = null;
		if (weatherInfo != null) {
			forecastObservation = weatherInfo.getCurrentForecastObs();
		}
		return forecastObservation;
	}

	/**
	 * Fills forecast cell <code>cellNumber</code>: its weather image and its hour or day.
	 * Subclasses add the details text (temperatures) to their own views.
	 */
	protected void prepareViewForecastCell(final String iconCode, final Date date, final String weatherDetailsStr, final int cellNumber,
			final RemoteViews widgetViews) {
		// cellNumber must be from 0 to 2, or the array access throws. A null icon code gives the
		// no-data icon.
		widgetViews.setImageViewResource(FORECAST_CELL_IMAGE_IDS[cellNumber], getWeatherIconResId(iconCode));
		// A null date writes an empty string without touching mCellDateFormat. That is why
		// clearForecastCell works even when no format has been set yet, as in buildNoDataViews.
		widgetViews.setTextViewText(FORECAST_CELL_DATE_IDS[cellNumber], date == null ? "" : mCellDateFormat.format(date));
	}

	private RemoteViews buildWeatherViews(final Context context, final int widgetId, final WeatherInfo weatherInfo, final String homeLocation) {
		final RemoteViews views = new RemoteViews(context.getPackageName(), getWidgetLayoutResId());
		final Resources res = context.getResources();
		// All temperatures on this widget follow the unit preference stored in the map measurement
		// settings.
		final WSIMapMeasurementUnitsSettings unitsSettings = ((WSIApp)context.getApplicationContext()).getDataLayerAccessor()
				.getSettingsManager().getSettings(WSIMapMeasurementUnitsSettings.class);

		views.setTextViewText(R.id.weather_widget_location, homeLocation);

		// With no observation, the current section falls back to the no-data icon and text while
		// the forecast cells are still filled.
		final WeatherForecastObservation observation = getWeatherForecastObservation(weatherInfo);
		if (observation != null) {
			views.setImageViewResource(R.id.weather_widget_image, getWeatherIconResId(observation.getIconCode()));
			views.setTextViewText(R.id.weather_widget_temp,
					StringsHelper.getTemperatureString(res, observation.getTempF(), observation.getTempC(), true, null, unitsSettings));
		} else {
			views.setImageViewResource(R.id.weather_widget_image, Constants.NO_DATA_ICON_ID);
			views.setTextViewText(R.id.weather_widget_temp, context.getString(R.string.no_temp_data));
		}

		// Counts the cells filled so far. The clearing loop below starts from it, so the cells
		// after the last forecast are blanked.
		int cellNumber = 0;
		// The mode is read per widget, so two widgets fed by the same broadcast can show different
		// cells.
		if (getForecastType(context, widgetId) == WeatherWidgetForecastType.DAILY) {
			// A new format is made for each widget, because the pattern depends on that widget's
			// mode.
			mCellDateFormat = new SimpleDateFormat(context.getString(R.string.widget_time_daily_pattern));
			mCellDateFormat.setTimeZone(WSIAppUtilConstants.GMT);
			final SortedMap<Integer, DailyForecast> dailyForecasts = weatherInfo == null ? null : weatherInfo.getDailyForecasts();
			if (dailyForecasts != null) {
				// A SortedMap is iterated in key order, so the first three days by key fill cells
				// 0 to 2 and the rest are dropped.
				for (DailyForecast forecast : dailyForecasts.values()) {
					if (cellNumber == FORECAST_CELL_IMAGE_IDS.length)
						break;
					// Each daily cell text is the high and the low joined by a slash, in the
					// user's unit.
					final String hiLo = StringsHelper.getTemperatureString(res, forecast.getHiTempF(), forecast.getHiTempC(), true, null, unitsSettings)
							+ "/" + StringsHelper.getTemperatureString(res, forecast.getLoTempF(), forecast.getLoTempC(), true, null, unitsSettings);
					prepareViewForecastCell(forecast.getIconCode(), forecast.getValidDateLocal(), hiLo, cellNumber++, views);
				}
			}
		} else {
			// Both candidate patterns come from resources; DateTimeHelper chooses which one is
			// used.
			mCellDateFormat = new SimpleDateFormat(DateTimeHelper.chooseFormat(R.string.widget_time_hourly_pattern,
					R.string.widget_time_hourly_pattern_h24, context));
			// local dates of the forecast are read in GMT, so the location's offset is applied once
			mCellDateFormat.setTimeZone(WSIAppUtilConstants.GMT);
			final List<HourlyForecast> hourlyForecasts = weatherInfo == null ? null : weatherInfo.getHourlyForecasts();
			if (hourlyForecasts != null) {
				// Shifts the current time by the location's offset, in hours, into the same frame
				// as the forecast local dates. For example, at 15:00 GMT with offset -5 this gives
				// 10:00, so a 09:00 forecast is skipped and 11:00 is the first cell.
				final Date nowLocalToForecast = new Date(System.currentTimeMillis() + HOUR_MILLIS * weatherInfo.getTimeZoneOffset());
				for (HourlyForecast forecast : hourlyForecasts) {
					if (cellNumber == FORECAST_CELL_IMAGE_IDS.length)
						break;
					// Skipped hours don't use a cell, so the three cells are the next three hours
					// that have a date.
					final Date date = forecast.getValidDateLocal();
					// hours already past are skipped
					if (date == null || nowLocalToForecast.after(date))
						continue;
					prepareViewForecastCell(forecast.getIconCode(), date,
							StringsHelper.getTemperatureString(res, forecast.getTempF(), forecast.getTempC(), true, null, unitsSettings),
							cellNumber++, views);
				}
			}
		}
		// cells without forecast stay empty
		for (; cellNumber < FORECAST_CELL_IMAGE_IDS.length; cellNumber++) {
			// For example, two daily forecasts fill cells 0 and 1, and only cell 2 is cleared.
			clearForecastCell(cellNumber, views);
		}

		// Data views get both click targets again, since each update replaces the widget's views
		// entirely.
		setOnClickOperations(context, widgetId, views);
		return views;
	}

	private RemoteViews buildNoDataViews(final Context context, final int widgetId, final String locationName) {
		// Uses the weather layout, not the failure layout, so the configure button stays
		// reachable.
		final RemoteViews views = new RemoteViews(context.getPackageName(), getWidgetLayoutResId());
		views.setTextViewText(R.id.weather_widget_location, locationName);
		views.setImageViewResource(R.id.weather_widget_image, Constants.NO_DATA_ICON_ID);
		views.setTextViewText(R.id.weather_widget_temp, context.getString(R.string.no_temp_data));
		for (int cellNumber = 0; cellNumber < FORECAST_CELL_IMAGE_IDS.length; cellNumber++) {
			clearForecastCell(cellNumber, views);
		}
		setOnClickOperations(context, widgetId, views);
		return views;
	}

	private void clearForecastCell(final int cellNumber, final RemoteViews widgetViews) {
		// Passing null icon and date and empty details lets a subclass override clear its own cell
		// text as well.
		prepareViewForecastCell(null, null, "", cellNumber, widgetViews);
		// Overrides the no-data icon set just above, so an empty cell shows no image at all.
		widgetViews.setImageViewResource(FORECAST_CELL_IMAGE_IDS[cellNumber], 0);
	}

	private void showFailure(final Context context, final String message) {
		for (int widgetId : getWidgetIds(context)) {
			// The failure layout gets only the app launch action; it has no configure target.
			final RemoteViews views = new RemoteViews(context.getPackageName(), getFailureLayoutResId());
			views.setTextViewText(R.id.widget_failure_info_line, message);
			views.setOnClickPendingIntent(R.id.weather_widget_holder, getAppLaunchOperation(context));
			updateWidget(context, widgetId, views);
		}
	}

	private void setOnClickOperations(final Context context, final int widgetId, final RemoteViews views) {
		// The whole widget opens the application, and the configure view inside it opens this
		// widget's configuration.
		views.setOnClickPendingIntent(R.id.weather_widget_holder, getAppLaunchOperation(context));
		views.setOnClickPendingIntent(R.id.weather_widget_configure, getConfigureOperation(context, widgetId));
	}

	/**
	 * Opens the application, telling it that it was launched from the widget.
	 */
	private PendingIntent getAppLaunchOperation(final Context context) {
		final Intent intent = new Intent(context, getAppLauncherActivityClass());
		intent.setAction(Intent.ACTION_MAIN);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(WSIAppUtilConstants.APPLICATION_LAUNCH_FROM_WIDGET_EXTRA, true);
		// Request code 0 and the same intent for every widget give one shared pending intent,
		// refreshed by FLAG_UPDATE_CURRENT.
		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Opens the configuration of this widget as an edit; the action carries the widget id so each
	 * widget keeps its own pending intent.
	 */
	private PendingIntent getConfigureOperation(final Context context, final int widgetId) {
		final Intent intent = new Intent(context, ((WSIApp)context.getApplicationContext()).getWidgetConfigurationActivityClass());
		intent.setAction(WSIAppUtilConstants.ACTION_CONFIGURE_WIDGET_PREFIX + widgetId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// Tells the configuration activity that this widget exists already and is being edited
		// rather than newly added.
		intent.putExtra(WSIAppUtilConstants.EXTRA_WIDGET_EDIT, true);
		// The widget id is also the request code, so one widget's update never replaces another
		// widget's configure intent.
		return PendingIntent.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private WeatherWidgetForecastType getForecastType(final Context context, final int widgetId) {
		// Gives null when the widget was never configured or its key was removed in onDeleted;
		// WeatherWidgetForecastType.getTypeByValue then decides the mode.
		final String savedValue = PreferenceManager.getDefaultSharedPreferences(context).getString(
				context.getString(R.string.weather_widget_forecast_pref_key_prefix) + widgetId, null);
		return WeatherWidgetForecastType.getTypeByValue(context, savedValue);
	}

	/**
	 * The widget variant of the weather icon ("wx_" + code + suffix), else the plain one, else the
	 * no data icon.
	 */
	private int getWeatherIconResId(final String iconCode) {
		// A null icon code, as passed by clearForecastCell, gives the no-data icon without a
		// resource lookup.
		if (iconCode == null)
			return Constants.NO_DATA_ICON_ID;
		final String iconName = "wx_" + iconCode;
		// Uses mContext, so it can only run after onReceive has set it for the current broadcast.
		return ResourceUtils.getDrawableResourceId(iconName + mContext.getString(R.string.widget_weather_icon_suffix), mContext,
				ResourceUtils.getImageResourceId(iconName, mContext));
	}

	private int[] getWidgetIds(final Context context) {
		// getClass() is the concrete subclass, so only that provider's widgets are updated, not
		// those of other widget kinds in the app.
		return AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, getClass()));
	}

	private void updateWidget(final Context context, final int widgetId, final RemoteViews views) {
		// Replaces the widget's whole view state with the views built for it.
		AppWidgetManager.getInstance(context).updateAppWidget(widgetId, views);
	}
}
