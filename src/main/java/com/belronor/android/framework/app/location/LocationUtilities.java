/*
 * Reports whether the device can currently supply its own position, by asking the system
 * LocationManager whether the GPS or the network provider is enabled.
 */
package com.belronor.android.framework.app.location;

import android.content.Context;

/**
 * Helpers about the phone's location providers.
 */
public final class LocationUtilities {

    /**
     * Only static helpers, so no instances are made.
     */
    private LocationUtilities() {
    }

    /**
     * @return true if GPS or the network provider is turned on, so the phone's location can be
     *         obtained
     */
    public static boolean isAnyLocationProviderEnabled(Context context) {
        final android.location.LocationManager lm = (android.location.LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        // Without the system service, no provider is counted as enabled.
        if (lm == null) {
            return false;
        }
        return lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
    }
}
