/*
 * Initialization guardian that keeps a typed BoatingApp reference so its createSettingsManager
 * override can have BoatingAppSettingsManagerFactory build the boating settings manager. The base
 * class receives the same app object.
 */
package com.belronor.android.boating.app;

import com.belronor.android.boating.app.settings.BoatingAppSettingsManagerFactory;
import com.belronor.android.framework.app.WSIAppInitializationGuardian;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;

public class BoatingAppInitializationGuardian extends WSIAppInitializationGuardian {

    private final BoatingApp mBoatingApp;

	public BoatingAppInitializationGuardian(BoatingApp boatingApp) {
		super(boatingApp);
        mBoatingApp = boatingApp;
	}

    @Override
    protected WSIAppSettingsManager createSettingsManager() {
        return BoatingAppSettingsManagerFactory.createSettingsManager(mBoatingApp);
    }

}
