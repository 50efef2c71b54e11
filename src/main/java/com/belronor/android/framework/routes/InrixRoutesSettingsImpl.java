package com.belronor.android.framework.routes;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.overlaydataprovider.Inrix;
import com.belronor.android.framework.map.settings.overlaydataprovider.InrixBuilder;
import com.belronor.android.framework.map.settings.overlaydataprovider.WSIMapOverlayDataProviderSettings;
import com.belronor.android.framework.map.settings.support.WSIMapSupportSettings;

/**
 * Routes settings read from the application's map settings: the INRIX configuration of the
 * configuration files, the device id and the application version. A vendor id set here replaces
 * the configured one for routes only. The INRIX device id belongs to one vendor, so it is stored
 * in the default preferences under a key per vendor id.
 */
class InrixRoutesSettingsImpl implements InrixRoutesSettings {

    private static final String INRIX_DEVICE_ID_KEY_PREFIX = InrixRoutesSettingsImpl.class.getSimpleName()
            + "_inrix_device_id_";

    private final Context mContext;
    private final SharedPreferences mPrefs;

    /**
     * Null while the configured vendor id is used. Read by the routes task thread.
     */
    private volatile String mVendorId;

    InrixRoutesSettingsImpl(Context context) {
        mContext = context.getApplicationContext();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    @Override
    public String getAppVersion() {
        return getMapSettingsManager().getSettings(WSIMapSupportSettings.class).getAppVersion();
    }

    @Override
    public Inrix getInrixConfiguration() {
        final Inrix configuredInrix = getMapSettingsManager().getSettings(WSIMapOverlayDataProviderSettings.class)
                .getInrixConfiguration();
        final String vendorId = mVendorId;
        return (vendorId == null) ? configuredInrix : new InrixBuilder(configuredInrix).setVendorId(vendorId).build();
    }

    @Override
    public String getDeviceId() {
        return getMapSettingsManager().getSettings(WSIMapSupportSettings.class).getDeviceID();
    }

    @Override
    public String getInrixDeviceId() {
        return mPrefs.getString(getInrixDeviceIdKey(), null);
    }

    @Override
    public void setInrixDeviceId(String deviceId) {
        mPrefs.edit().putString(getInrixDeviceIdKey(), deviceId).commit();
    }

    /**
     * An empty vendor id keeps the configured one.
     */
    @Override
    public void setVendorId(String vendorId) {
        mVendorId = TextUtils.isEmpty(vendorId) ? null : vendorId;
    }

    private String getInrixDeviceIdKey() {
        final Inrix inrix = getInrixConfiguration();
        return INRIX_DEVICE_ID_KEY_PREFIX + ((inrix == null) ? null : inrix.getVendorId());
    }

    private WSIMapSettingsManager getMapSettingsManager() {
        return ((WSIApp) mContext).getDataLayerAccessor().getSettingsManager();
    }

}
