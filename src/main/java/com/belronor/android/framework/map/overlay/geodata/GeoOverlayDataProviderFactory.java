/*
 * Single entry point for getting a provider, so callers depend only on the GeoOverlayDataProvider
 * interface.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.content.Context;

import com.belronor.android.framework.map.settings.WSIMapSettingsManager;

/**
 * Hands out geo overlay data providers while the implementation stays package-private.
 */
public class GeoOverlayDataProviderFactory {

    /**
     * Private, so the class is never instantiated.
     */
    private GeoOverlayDataProviderFactory() {
    }

    public static GeoOverlayDataProvider createGeoOverlayDataProvider(final Context context,
                                                                      final WSIMapSettingsManager mapSettingsManager) {
        // Each call makes a new, separate provider.
        return new GeoOverlayDataProviderImpl(context, mapSettingsManager);
    }
}
