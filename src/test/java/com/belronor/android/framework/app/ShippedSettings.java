/*
 * Gives tests a ready settings manager in one call: create sets a stationless StationConfig,
 * builds the manager with the boating factory and runs init(), in the order
 * ShippedConfigurationTest's setUp uses.
 */
package com.belronor.android.framework.app;

import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.boating.app.settings.BoatingAppSettingsManagerFactory;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;

/**
 * Test support: the settings manager the app builds at start, from the shipped configuration of
 * the stationless app, for tests whose app does not run its start sequence.
 */
public final class ShippedSettings {

	private ShippedSettings() {
	}

	/**
	 * The app's station config is replaced before the manager is built, so the manager sees the
	 * stationless config.
	 */
	public static WSIAppSettingsManager create(BoatingApp app) {
		((WSIApp) app).setStationConfig(new StationConfig(app));
		final WSIAppSettingsManager settingsManager = BoatingAppSettingsManagerFactory.createSettingsManager(app);
		settingsManager.init();
		return settingsManager;
	}
}
