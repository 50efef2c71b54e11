/*
 * Adapts one configured GeoOverlay to the public WSIMapGeoOverlay view. Every read and write is
 * delegated to the shared WSIMapGeoDataOverlaySettings, so the on state lives in the settings'
 * preferences, not in this object. matches() lets identifiers reported per overlay or per category
 * be routed to the right wrapper. release() drops all three references, after which equality still
 * works but the delegating methods do not.
 */
package com.belronor.android.framework.map;

import com.belronor.android.framework.map.overlay.geodata.GeoOverlayDataProvider;
import com.belronor.android.framework.map.settings.geodata.GeoOverlay;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayCategory;
import com.belronor.android.framework.map.settings.geodata.WSIMapGeoDataOverlaySettings;

/**
 * Wraps one configured GeoOverlay; equality and hash depend only on that overlay.
 */
class WSIMapGeoOverlayImpl implements WSIMapGeoOverlay {

    /**
     * Not final, only so that release() can set them to null.
     */
    private GeoOverlay mGeoOverlay;
    private GeoOverlayDataProvider mGeoOverlayDataProvider;
    private WSIMapGeoDataOverlaySettings mGeoDataOverlaySettings;

    WSIMapGeoOverlayImpl(final GeoOverlay geoOverlay,
            final GeoOverlayDataProvider geoOverlayDataProvider,
            final WSIMapGeoDataOverlaySettings geoDataOverlaySettings) {
        mGeoOverlay = geoOverlay;
        mGeoOverlayDataProvider = geoOverlayDataProvider;
        mGeoDataOverlaySettings = geoDataOverlaySettings;
    }

    @Override
    public String getName() {
        return mGeoOverlay.getName();
    }

    @Override
    public boolean isEnabled() {
        // Looks the overlay up again by identifier, so if the settings do not know the overlay the
        // answer is false.
        return mGeoDataOverlaySettings.isOverlayEnabled(mGeoOverlay.getOverlayIdentifier());
    }

    /**
     * Turns the overlay on in its default category, or off.
     */
    @Override
    public void setEnabled(final boolean enabled) {
        // With null, the settings pick the default category, or the first non-NONE category when
        // the default is NONE.
        mGeoDataOverlaySettings.setGeoOverlayEnabled(mGeoOverlay, enabled, null);
    }

    /**
     * True when the identifier is the wrapped overlay's, or one of its categories' (the data
     * provider reports updates per category).
     */
    boolean matches(final String overlayIdentifier) {
        // For example, for an overlay "radar" with categories "radar_a" and "radar_b",
        // matches("radar_b") is true through the loop and matches("snow") is false.
        if ((overlayIdentifier == null) || (mGeoOverlay == null)) {
            return false;
        }
        if (overlayIdentifier.equals(mGeoOverlay.getOverlayIdentifier())) {
            return true;
        }
        if (mGeoOverlay.isCategoryBased()) {
            for (GeoOverlayCategory category : mGeoOverlay.getCategories()) {
                if (overlayIdentifier.equals(category.getOverlayIdentifier())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * After release the wrapper matches nothing and its other methods fail.
     */
    void release() {
        mGeoOverlay = null;
        mGeoOverlayDataProvider = null;
        mGeoDataOverlaySettings = null;
    }

    @Override
    public String toString() {
        // Avoids calling getName, which would throw once the wrapper is released.
        return (mGeoOverlay == null) ? "released" : getName();
    }

    @Override
    public int hashCode() {
        // Consistent with equals: every released wrapper hashes to 0.
        return (mGeoOverlay == null) ? 0 : mGeoOverlay.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final WSIMapGeoOverlayImpl other = (WSIMapGeoOverlayImpl) obj;
        // Two wrappers of the same GeoOverlay are equal even when they hold different data
        // providers or settings objects. All released wrappers are equal to each other.
        return (mGeoOverlay == null) ? other.mGeoOverlay == null : mGeoOverlay.equals(other.mGeoOverlay);
    }
}
