/*
 * Alerts list screen built on the weather fragment base. Its adapter is given the navigator, the
 * location manager and the app, and it receives the current location's weather through the base
 * class; its dialogs are registered with the shared master dialog provider under its screen id.
 */
package com.belronor.android.boating.ui.fragment;

import android.view.View;

import com.belronor.android.app.ui.ApplicationScreenDetails;
import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.boating.ui.WSIMasterActivityDialogProvider;
import com.belronor.android.boating.ui.adapter.alert.AlertsListWeatherAdapter;
import com.belronor.android.framework.app.ui.IApplicationScreenDetails;
import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapter;
import com.belronor.android.intellicast.R;

/**
 * Alerts screen (destination 4): the active alerts of the current location; a tap opens the
 * alert's details (destination 1001). Without alerts it says that the location has none.
 */
public class AlertsListFragment extends BoatingAppWeatherFragment {

	@Override
	protected int getScreenId() {
		// Matches the alerts tab id in MasterActivity, since tab ids are destinations.
		return 4;
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_alerts_list;
	}

	@Override
	protected int getViewForBackground() {
		return R.id.alert_list_screen_content;
	}

	@Override
	protected IApplicationScreenDetails getScreenDetails() {
		return ApplicationScreenDetails.ALERTS;
	}

	@Override
	protected void initDialogBuilders() {
		WSIMasterActivityDialogProvider.getInstance(mWsiApp, mComponentsProvider).initDialogFragmentBuilders(
				getScreenId());
	}

	@Override
	protected WeatherViewAdapter initWeatherViewAdapter(View parent) {
		// The app object is cast to BoatingApp, so this screen works only within that application
		// class.
		return new AlertsListWeatherAdapter(parent, mComponentsProvider.getNavigator(),
				mComponentsProvider.getLocationManager(), (BoatingApp) mWsiApp);
	}
}
