/*
 * Read side of the UI settings. It also carries a one-way flag that the app sets once the user has
 * picked a first home location and reads later.
 */
package com.belronor.android.framework.app.settings.ui;

import com.belronor.android.framework.app.settings.WSIAppSettings;

/**
 * UI settings: the tabs the main screen shows (<Tabs> section) and the first run state.
 */
public interface WSIAppUiSettings extends WSIAppSettings {

	/**
	 * The configured tabs; never null.
	 */
	TabsHolder getTabs();

	/**
	 * True when the configuration has the alerts tab, which turns weather alert data on.
	 */
	boolean isDisplayAlertData();

	void setFirstHomeLocationSelected();

	boolean isFirstHomeLocationSelected();
}
