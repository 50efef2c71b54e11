/*
 * Settings the route connector reads to register and authenticate the device, and where it stores
 * the server-issued device ID.
 */
package com.belronor.android.framework.routes;

import com.belronor.android.framework.map.settings.overlaydataprovider.Inrix;

interface InrixRoutesSettings {

    String getAppVersion();

    Inrix getInrixConfiguration();

    String getDeviceId();

    String getInrixDeviceId();

    void setInrixDeviceId(String deviceId);

    void setVendorId(String vendorId);

}
