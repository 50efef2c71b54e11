package com.belronor.android.framework.app.ui.weatherwidget;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.notification.WSIAppNotificationSettings;
import com.belronor.android.framework.app.weather.WSIWeatherDataService;

/**
 * The <code>AppWidgetStatusBroadcastReceiver</code> is used to enable or disable the components that ensure weather widget's updates:
 * the update scheduler and the connectivity receiver.
 *
 * This object receives intents telling that status bar notifications or weather widgets were enabled or disabled.
 * If neither status bar notifications nor weather widgets are active, the update broadcasts are canceled and the components are disabled.
 * Otherwise the components are enabled and the update scheduler is woken up.
 */
public abstract class AppWidgetStatusBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Log tag
	 */
	protected final String	mTag;

	public AppWidgetStatusBroadcastReceiver() {

		// The log tag follows the concrete subclass name, so each app's receiver logs under its
		// own class name.
		mTag = getClass().getSimpleName();
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {

		final String action = intent.getAction();

		if (AppConfigInfo.DEBUG)
			Log.d(mTag, "onReceive :: context = " + context + "; intent = " + intent + "; action = " + action);

		// The application context must be a WSIApp; any other application class makes this cast
		// throw.
		final WSIApp wsiApp = (WSIApp)context.getApplicationContext();

		// Both flags are read once, before the action is checked, so each branch sees the state at
		// the moment the intent arrived.
		final boolean statusBarNotificationEnabled = wsiApp.getDataLayerAccessor().getSettingsManager().getSettings(WSIAppNotificationSettings.class)
				.useStatusBarNotification();
		final boolean weatherWidgetEnabled = isWeatherWidgetEnabled(wsiApp);

		/*
		 * Hide status bar notification and stop updates in case none of weather widgets is present on home screen
		 */
		if ("wsi.intent.action.framework.app.SB_DISABLED".equals(action)) {

			hideStatusBarNotifications(wsiApp);

			// Updates stop only when no widget remains either, since widgets still depend on the
			// scheduled updates.
			if (!weatherWidgetEnabled)
				disableUpdateBroadcats(wsiApp);
		} else if ("wsi.intent.action.framework.app.WEATHER_WIDGET_DISABLED".equals(action)) {

			// A disabled widget stops updates only if status bar notifications are also off.
			if (!statusBarNotificationEnabled)
				disableUpdateBroadcats(wsiApp);
		}
		/*
		 * Start updates in case status bar notifications or a weather widget were enabled.
		 */
		else if ("wsi.intent.action.framework.app.SB_ENABLED".equals(action)
				|| "wsi.intent.action.framework.app.WEATHER_WIDGET_ENABLED".equals(action)) {

			// The components are re-enabled only when at least one consumer is active; the wake-up
			// below is still sent in either case.
			if (statusBarNotificationEnabled || weatherWidgetEnabled) {

				// enable schedule and connectivity receivers...
				setComponentEnabled(wsiApp.getAppWidgetUpdateSchedulerClass(), true, wsiApp);
				setComponentEnabled(wsiApp.getConnectivityChangedReceiverClass(), true, wsiApp);
			}

			/*
			 * Finally, wake up the update scheduler so it reschedules the weather widget updates.
			 */
			final Intent wakeUpWidgetIntent = new Intent(wsiApp, wsiApp.getAppWidgetUpdateSchedulerClass());
			wakeUpWidgetIntent.setAction("wsi.intent.action.framework.app.WAKE_UP_WIDGET");
			// The scheduler is reached by explicit class, so the broadcast arrives only if that
			// component is currently enabled.
			context.sendBroadcast(wakeUpWidgetIntent);
		}
	}

	private void setComponentEnabled(final Class<?> componentClass, final boolean enabled, final Context context) {

		final ComponentName componentName = new ComponentName(context, componentClass);

		// DONT_KILL_APP keeps the running process alive while the component state changes.
		context.getPackageManager().setComponentEnabledSetting(
				componentName,
				(enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED),
				PackageManager.DONT_KILL_APP);
	}

	private void hideStatusBarNotifications(final WSIApp wsiApp) {
		final NotificationManager nm = (NotificationManager)wsiApp.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(wsiApp.getStatusBarNotificationId());
	}

	private void disableUpdateBroadcats(final WSIApp wsiApp) {

		final Class<? extends BroadcastReceiver> prevAppWidgetUpdateScheduler = wsiApp.getAppWidgetUpdateSchedulerClass();

		// cancel all existing schedules...
		final Intent intent = new Intent(wsiApp, prevAppWidgetUpdateScheduler);
		// The cancel broadcast is sent as an ordered broadcast; the scheduler is disabled only
		// once it has been delivered.
		intent.setAction("wsi.intent.action.framework.app.CANCEL_WIDGET_UPDATES");
		// Reason 9 is not 11, so the scheduler cancels alarms instead of taking the no-station
		// path.
		intent.putExtra("wsi.intent.action.framework.app.extra.REASON", 9);
		wsiApp.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {

			@Override
			public void onReceive(final Context context, final Intent resultIntent) {

				// Status bar notifications turned on while the cancel was delivered keep the
				// schedule. Widgets are not asked again: the one just removed may still be listed.
				if (wsiApp.getDataLayerAccessor().getSettingsManager().getSettings(WSIAppNotificationSettings.class)
						.useStatusBarNotification()) {
					return;
				}

				// disable schedule and connectivity receivers...
				setComponentEnabled(prevAppWidgetUpdateScheduler, false, wsiApp);
				setComponentEnabled(wsiApp.getConnectivityChangedReceiverClass(), false, wsiApp);
			}
		}, null, 0, null, null);
	}

	private boolean isWeatherWidgetEnabled(final WSIApp wsiApp) {

		return WSIWeatherDataService.checkWidgetsEnabled(wsiApp);
	}
}
