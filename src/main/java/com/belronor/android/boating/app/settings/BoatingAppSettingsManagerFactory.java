/*
 * Static factory that cannot be instantiated. Each call returns a new boating settings manager,
 * which keeps the package-private implementation class hidden.
 */
package com.belronor.android.boating.app.settings;

import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;

public class BoatingAppSettingsManagerFactory {

	private BoatingAppSettingsManagerFactory() {
		//Forbid instantiation
	}

	public static WSIAppSettingsManager createSettingsManager(final BoatingApp boatingApp) {
		return new BoatingAppSettingsManagerImpl(boatingApp);
	}
}
