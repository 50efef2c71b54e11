/*
 * Maps a ConnectivityManager type id to a constant, and any id other than TYPE_WIFI yields MOBILE.
 */
package com.belronor.android.framework.utils;

import android.net.ConnectivityManager;

public enum NetworkConnectionType {
    WIFI,
    MOBILE,
    UNKNOWN;

    public static NetworkConnectionType getType(int connectionTypeId) {
        NetworkConnectionType networkType = MOBILE;
        if (ConnectivityManager.TYPE_WIFI == connectionTypeId) {
            networkType = WIFI;
        }

        return networkType;
    }
}
