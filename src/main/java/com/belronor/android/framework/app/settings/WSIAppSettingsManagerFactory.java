package com.belronor.android.framework.app.settings;

import com.belronor.android.framework.app.WSIApp;

/**
 * <b>WSIAppSettingsManagerFactory</b> is responsible for WSIAppSettingsManager instantiation
 * 
 */
public class WSIAppSettingsManagerFactory {
	/**
	 * Static factory only; no instances.
	 */
	private WSIAppSettingsManagerFactory() {

	}

	/**
	 * Return new instance of SettingsManager.
	 */
	public static WSIAppSettingsManager createSettingsManager(WSIApp wsiApp) {
		// Creates a new manager on each call; callers decide whether to keep a single instance.
		return new WSIAppSettingsManagerImpl(wsiApp);
	}
}
