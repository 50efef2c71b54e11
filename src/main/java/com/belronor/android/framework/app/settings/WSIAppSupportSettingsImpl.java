/*
 * Adds a persisted application ID to the map support settings it extends. The ID is built once
 * from the device ID and a SHA-1 string of the app package, then stored in the inherited
 * preferences.
 */
package com.belronor.android.framework.app.settings;

import android.text.TextUtils;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.support.WSIAppSupportSettings;
import com.belronor.android.framework.map.WSIAppMapSupportSettingsImpl;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.utils.ServiceUtils;

class WSIAppSupportSettingsImpl extends WSIAppMapSupportSettingsImpl implements WSIAppSupportSettings {
    
    private static final String APP_ID_KEY = WSIAppSupportSettingsImpl.class.getName() + "_application_id";
    
    private WSIApp mApp;

    WSIAppSupportSettingsImpl(WSIApp app, WSIMapSettingsManager settingsManager) {
        super(app, settingsManager);
        mApp = app;
    }

    @Override
    public String getAppID() {
        String appId = mPrefs.getString(APP_ID_KEY, null);
        // A null or empty stored value triggers rebuilding; commit writes synchronously, so later
        // calls return the stored string even if the device ID changes.
        if(TextUtils.isEmpty(appId)) {
            appId = getDeviceID()+ ServiceUtils.getSHA1Str(mApp.getAppPackage());
            mPrefs.edit().putString(APP_ID_KEY, appId).commit();
        }
        return appId;
    }
    

    
}
