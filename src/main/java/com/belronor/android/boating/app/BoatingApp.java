/*
 * Application subclass that plugs this app's concrete classes into the WSIApp framework: launcher
 * and acknowledgement activities, widget providers, broadcast receivers, the weather data service
 * and the initialization guardian. It also builds the status-bar notification RemoteViews. It
 * picks a temperature icon by composing a drawable name from the temperature.
 */
package com.belronor.android.boating.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.widget.RemoteViews;

import com.belronor.android.boating.app.weather.BoatingWeatherDataService;
import com.belronor.android.boating.ui.AcknowledgementActivity;
import com.belronor.android.boating.ui.SplashScreen;
import com.belronor.android.boating.ui.weatherwidget.BoatingAppWeatherWidgetConfigurationActivityImpl;
import com.belronor.android.boating.ui.weatherwidget.BoatingAppWidgetStatusBroadcastReceiverImpl;
import com.belronor.android.boating.ui.weatherwidget.BoatingAppWidgetUpdateSchedulerImpl;
import com.belronor.android.boating.ui.weatherwidget.WSIWeatherWidget2x1;
import com.belronor.android.boating.ui.weatherwidget.WSIWeatherWidget2x2;
import com.belronor.android.boating.utils.BoatingAppConfigurationChangeListenerImpl;
import com.belronor.android.boating.utils.BoatingAppConnectivityChangeBroadcastReceiverImpl;
import com.belronor.android.boating.utils.BoatingAppStationConfigurationBroadcastReceiverImpl;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.utils.ResourceUtils;
import com.belronor.android.intellicast.R;

public class BoatingApp extends WSIApp {

	/**
	 * Returned as the same array object on every call, so a caller that changes it changes what
	 * every later caller sees.
	 */
	private final static Class<?>[] KNOWN_WIDGETS = {
		WSIWeatherWidget2x2.class,
		WSIWeatherWidget2x1.class
	};

	private static final String HOCKEY_APP_IDENTIFIER = "YOUR_HOCKEY_APP_ID";

	/**
	 * Inserted between the prefix and the magnitude for below-zero readings, giving names such as
	 * ic_stat_notify_degree_n5.
	 */
	private static final String NEGATIVE_SIGN = "n";
	private static final String NOTIFICATION_ICON_PREFIX = "ic_stat_notify_degree_";

	@Override
	public Class<?>[] getKnownWidgets() {
		return KNOWN_WIDGETS;
	}

	@Override
	public Class<? extends Activity> getLauncherActivityClass() {
		return SplashScreen.class;
	}

	@Override
	public Class<? extends Activity> getAcknowledgementActivityClass() {
		return AcknowledgementActivity.class;
	}

	/**
	 * Returns null, so this app supplies no activity for external UGC form submission.
	 */
	@Override
	public Class<? extends Activity> getUGCExternalFormSubmissionActivityClass() {
		return null;
	}

	@Override
	public Class<? extends Activity> getWidgetConfigurationActivityClass() {
		return BoatingAppWeatherWidgetConfigurationActivityImpl.class;
	}

	@Override
	public Class<? extends BroadcastReceiver> getAppWidgetUpdateSchedulerClass() {
		return BoatingAppWidgetUpdateSchedulerImpl.class;
	}

	@Override
	public Class<? extends BroadcastReceiver> getConfigurationChangeListenerClass() {
		return BoatingAppConfigurationChangeListenerImpl.class;
	}

	@Override
	public Class<? extends BroadcastReceiver> getConnectivityChangedReceiverClass() {
		return BoatingAppConnectivityChangeBroadcastReceiverImpl.class;
	}

	@Override
	public Class<? extends BroadcastReceiver> getAppWidgetStatusReceiverClass() {
		return BoatingAppWidgetStatusBroadcastReceiverImpl.class;
	}

	@Override
	public Class<? extends BroadcastReceiver> getStationConfigurationReceiverClass() {
		return BoatingAppStationConfigurationBroadcastReceiverImpl.class;
	}
	@Override
	public RemoteViews getStatusBarNotificationInfoLineRemoteViews() {
		return new RemoteViews(getPackageName(),
            R.layout.status_bar_notification_info_line_layout);
	}

	@Override
	public RemoteViews getStatusBarNotififcationTemperatureRemoteViews() {
		return new RemoteViews(getPackageName(),
            R.layout.status_bar_temperature_layout);
	}

	/**
	 * A fixed id, so posting with it again through NotificationManager replaces the earlier
	 * status-bar notification rather than adding another one.
	 */
	@Override
	public int getStatusBarNotificationId() {
		return 16764092;
	}

	/**
	 * Temperatures below -130 use the n130 icon, and those above 130 use the 130 icon. Otherwise a
	 * name is built: -5 becomes ic_stat_notify_degree_n5 and 72 becomes ic_stat_notify_degree_72.
	 * The name is resolved by ResourceUtils, with the system download icon passed as the default
	 * id.
	 */
	@Override
	public int getStatusBarDegreeIconResId(final int temperature) {
		int resourceId;
		final StringBuilder resourceNameBuilder;
		String resourceName;

		if (temperature < -130){
			resourceId = R.drawable.ic_stat_notify_degree_n130;
		} else if (temperature > 130) {
			resourceId = R.drawable.ic_stat_notify_degree_130;
		} else {
			resourceNameBuilder = new StringBuilder(NOTIFICATION_ICON_PREFIX);

			if (temperature < 0) {
				resourceNameBuilder.append(NEGATIVE_SIGN);
			}

			// The clamp above keeps temperature away from Integer.MIN_VALUE, the one value for
			// which Math.abs would stay negative.
			resourceNameBuilder.append(Math.abs(temperature));
			resourceName = resourceNameBuilder.toString();

			resourceId = ResourceUtils.getDrawableResourceId(resourceName, this,
					android.R.drawable.stat_sys_download);
		}

		return resourceId;

	}

	@Override
	public Class<?> getWSIWeatherDataServiceClass() {
		return BoatingWeatherDataService.class;
	}

	@Override
	public boolean isHockeyAppReportingEnabled() {
		return true;
	}

	@Override
	public String getHockeyAppId() {
		return HOCKEY_APP_IDENTIFIER;
	}

	/**
	 * Gives the guardian this typed app so it can build the boating settings manager.
	 */
	@Override
	protected BoatingAppInitializationGuardian createInititalizationGuardian(){
		return new BoatingAppInitializationGuardian(this);
	}
}
