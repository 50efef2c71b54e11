/*
 * Supplies a device identifier and the app version. The identifier is derived once, saved to
 * shared preferences and reused; the version is looked up from the package manager and cached in a
 * field.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.support.WSIMapSupportSettings;
import com.belronor.android.framework.utils.OpenUDID;
import com.belronor.android.framework.utils.ServiceUtils;

public class WSIMapSupportSettingsImpl extends AbstractWSIMapSettingsImpl implements
        WSIMapSupportSettings {
    ////////////////////////////////////////////////////////////////////////////
    // Fields
    ////////////////////////////////////////////////////////////////////////////

    private final String mDeviceIdKey;
    private String mAppVersion;

    ////////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////////

    WSIMapSupportSettingsImpl(Context context, WSIMapSettingsManager settingsManager) {
        super(context, settingsManager);

        mDeviceIdKey = mContext.getString(R.string.device_id);
    }

    ////////////////////////////////////////////////////////////////////////////
    // Interface WSIMapSupportSettings Methods
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public String getDeviceID() {
        // An empty stored value counts as missing; the first call syncs OpenUDID with the context,
        // stores the SHA-1 string of its id, and later calls return that stored value.
        String deviceID = mPrefs.getString(mDeviceIdKey, null);
        if (TextUtils.isEmpty(deviceID)) {
            OpenUDID.syncContext(mContext);
            deviceID = ServiceUtils.getSHA1Str(OpenUDID.getOpenUDIDInContext());
            mPrefs.edit().putString(mDeviceIdKey, deviceID).commit();
        }
        return deviceID;
    }

    @Override
    public String getAppVersion() {
        // Cached once a lookup yields a non-empty name; if the package is not found the method
        // returns null and looks again on the next call.
        if (TextUtils.isEmpty(mAppVersion)) {
            try {
                final PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(
                        mContext.getPackageName(), 0);
                mAppVersion = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException nnfe) {
                if (MapConfigInfo.DEBUG)
                    Log.e(mTag, "getAppVersion :: cannot get the application version info", nnfe);
            }
        }

        return mAppVersion;
    }

    ////////////////////////////////////////////////////////////////////////////
    // WSISettingsParserCreator Methods
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public WSISettingsParser createParser() {
        // Both values come from preferences and the package manager, and no parser object is
        // returned for the configuration files.
        return null;
    }

}
