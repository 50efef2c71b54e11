/*
 * A settings manager for the boating app that only passes its BoatingApp to
 * WSIAppSettingsManagerImpl.
 */
package com.belronor.android.framework.app.settings;

import com.belronor.android.boating.app.BoatingApp;

public class WSIBoatingAppSettingsManagerImpl extends
        WSIAppSettingsManagerImpl {

    public WSIBoatingAppSettingsManagerImpl(BoatingApp boatingApp) {
        super(boatingApp);
    }
}
