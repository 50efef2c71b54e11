package com.belronor.android.framework.app.ui.weatherwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.location.LocationManager;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.weather.WeatherAlert;

import java.util.Date;

/**
 * BroadcastReceiver that schedules weather widget updates and GPS renewals with the AlarmManager.
 *
 */
public abstract class AppWidgetUpdateScheduler extends BroadcastReceiver {
	
	/**
	 * Log tag
	 */
	protected final String	mTag;
	

	public AppWidgetUpdateScheduler() {

		mTag = getClass().getSimpleName();
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {

		final String action = intent.getAction();
		if (AppConfigInfo.DEBUG)
			Log.d(mTag, "onReceive :: action = " + action);

		final WSIApp wsiApp = (WSIApp)context.getApplicationContext();

		if ("wsi.intent.action.framework.app.CANCEL_WIDGET_UPDATES".equals(action)) {

			// When no reason is given, the default 12 also leads to a full cancel.
			final int cancelationReason = intent.getIntExtra("wsi.intent.action.framework.app.extra.REASON", 12);

			if (AppConfigInfo.DEBUG)
				Log.d(mTag, "onReceive :: cancel reason = " + cancelationReason);

			// reason 11: no station configured yet
			if (cancelationReason == 11) {
				scheduleNoStationWidgetUpdate(context);
			} else {
				// The operations are rebuilt with the same request codes and intents, so they match
				// the alarms that were set and cancelling them works.
				cancelUpdates(context, getRenewGPSLocationOperation(context), getUpdateWidgetOperation(context),
						getFirstUpdateWidgetOperation(context));
			}

		} else {

			final LocationManager lm = wsiApp.getDataLayerAccessor().getLocationManager();
			final boolean isInitialized = lm.isInitialized();

			boolean continueLastSchedule = false;

			if ("wsi.intent.action.framework.app.ACKNOWLEDGE_ALERT".equals(action)) {

				final WeatherAlert lastActiveAlert = wsiApp.getLastActiveAlert();
				wsiApp.setAlertAcknowledged(lastActiveAlert);
			} else if ("wsi.intent.action.framework.app.RENEW_GPS".equals(action)) {

				// After initialization, a GPS renewal that finds nothing to update returns early
				// and does not reschedule. Before initialization it falls through, and nothing is
				// scheduled.
				if (isInitialized && !lm.checkUpdateMobileLocation(false))
					return;

			} else if ("wsi.intent.action.framework.app.CONTINUE_SCHEDULE".equals(action))
				continueLastSchedule = true;

			/*
			 * Schedule updates only once the location manager is initialized
			 */
			if (isInitialized)
				scheduleWidgetUpdate(lm.isMobileLocationSetAsHome(), context, 0, continueLastSchedule);
		}
	}

	/** Called to schedule widget updates; GPS renewals are scheduled only when home location is GPS */
	private void scheduleWidgetUpdate(final boolean homeLocationIsGPS, final Context context, final long delay, final boolean continueLastSchedule) {

		if (AppConfigInfo.DEBUG)
			Log.d(mTag, "scheduleWidgetUpdate :: homeLocationIsGPS = " + homeLocationIsGPS + "; context = " + context + "; delay = " + delay + "; continueLastSchedule = "
					+ continueLastSchedule);

		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		final long now = SystemClock.elapsedRealtime();
		// Alarm times use the elapsed-realtime clock, while the saved last update time is
		// wall-clock time; bootTime converts one to the other.
		long scheduleTime = now + delay;
		final long currentTimeMillis = System.currentTimeMillis();
		final long start = currentTimeMillis + delay;
		final long bootTime = currentTimeMillis - now;

		if (continueLastSchedule) {

			// adjust start time in case the next update of the last schedule is still ahead (30 minutes after last successful update)...
			final long continueLastScheduleTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("last_successful_update_time", 0)
					+ 1800000L;

			if (start < continueLastScheduleTime) {

				if (AppConfigInfo.DEBUG)
					Log.d(mTag, "scheduleWidgetUpdate :: continuing last schedule; new start = " + new Date(start) + "; actual = " + new Date(continueLastScheduleTime));

				// Converts wall-clock time to elapsed time. For example, a boot 1,000,000 ms
				// before now and a target 600,000 ms after now give a scheduleTime of now +
				// 600,000.
				scheduleTime = continueLastScheduleTime - bootTime;
			}
		}

		if (AppConfigInfo.DEBUG)
			Log.d(mTag, "scheduleWidgetUpdate :: start time = " + new Date(bootTime + scheduleTime));

		if (homeLocationIsGPS) {

			if (AppConfigInfo.DEBUG) {
				Log.d(mTag, "scheduleWidgetUpdate :: home is GPS, single start of update service now");
				Log.d(mTag, "scheduleWidgetUpdate :: home is GPS, next GPS renew: " + new Date(bootTime + scheduleTime + 1800000L));
			}

			// single start of the widget update
			am.set(AlarmManager.ELAPSED_REALTIME, scheduleTime, getUpdateWidgetOperation(context));

			// next GPS renewal in 30 minutes...
			am.set(AlarmManager.ELAPSED_REALTIME, 1800000L + scheduleTime, getRenewGPSLocationOperation(context));

		} else {

			if (AppConfigInfo.DEBUG)
				Log.d(mTag, "scheduleWidgetUpdate :: schedule update service");

			// GPS renewal is only needed when home location is GPS
			am.cancel(getRenewGPSLocationOperation(context));

			long nextAlarmTime = scheduleTime;

			/*
			 * Starting with KitKat, fire the first update exactly and start repeating from the next interval
			 */
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// From KitKat on, setRepeating is inexact, so the first update is set exactly and
				// the repeat starts one interval later, for example at t and then at t+30min,
				// t+60min.
				am.setExact(AlarmManager.ELAPSED_REALTIME, scheduleTime, getFirstUpdateWidgetOperation(context));
				nextAlarmTime += 1800000L;
			}

			// The exact first update has a PendingIntent of its own, so this alarm doesn't replace
			// it.
			am.setRepeating(AlarmManager.ELAPSED_REALTIME, nextAlarmTime, 1800000L, getUpdateWidgetOperation(context));
		}
	}

	/** Called in case no any station was configured yet */
	private void scheduleNoStationWidgetUpdate(final Context context) {

		if (AppConfigInfo.DEBUG)
			Log.d(mTag, "scheduleNoStationWidgetUpdate :: context = " + context);

		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		if (AppConfigInfo.DEBUG)
			Log.d(mTag, "scheduleNoStationWidgetUpdate :: schedule update service " + new Date(System.currentTimeMillis()));

		// cancel scheduled GPS renewals and widget updates
		am.cancel(getRenewGPSLocationOperation(context));
		am.cancel(getUpdateWidgetOperation(context));
		am.cancel(getFirstUpdateWidgetOperation(context));

		final Intent serviceIntent = new Intent(context, ((WSIApp)context.getApplicationContext()).getWSIWeatherDataServiceClass());
		serviceIntent.setAction("wsi.intent.action.framework.app.UPDATE_WEATHER_WIDGET_STATION_NOT_CONFIGURED");
		// For a missing station, the service is started once right away and no alarms remain.
		context.startService(serviceIntent);
	}

	private PendingIntent getUpdateWidgetOperation(final Context context) {

		final Intent serviceIntent = new Intent(context, ((WSIApp)context.getApplicationContext()).getWSIWeatherDataServiceClass());
		serviceIntent.setAction("wsi.intent.action.framework.app.UPDATE_WEATHER_WIDGET");
		// Request code 0 and flags 0 return the same PendingIntent each time, which lets cancel
		// find the alarm.
		return PendingIntent.getService(context, 0, serviceIntent, 0);
	}

	/** The same service start as the repeating update, under its own request code */
	private PendingIntent getFirstUpdateWidgetOperation(final Context context) {

		final Intent serviceIntent = new Intent(context, ((WSIApp)context.getApplicationContext()).getWSIWeatherDataServiceClass());
		serviceIntent.setAction("wsi.intent.action.framework.app.UPDATE_WEATHER_WIDGET");
		return PendingIntent.getService(context, 1, serviceIntent, 0);
	}

	private PendingIntent getRenewGPSLocationOperation(final Context context) {

		// The intent targets the app's own scheduler (this subclass), the component the manifest
		// declares.
		final Intent gpsRenewIntent = new Intent(context, getClass());
		gpsRenewIntent.setAction("wsi.intent.action.framework.app.RENEW_GPS");
		return PendingIntent.getBroadcast(context, 0, gpsRenewIntent, 0);
	}

	private void cancelUpdates(final Context context, final PendingIntent... curUpdateOperations) {

		if (AppConfigInfo.DEBUG)
			Log.d(mTag, "cancelUpdates: canceling everything");

		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		for (PendingIntent curUpdateOp : curUpdateOperations)
			am.cancel(curUpdateOp);

	}
}
