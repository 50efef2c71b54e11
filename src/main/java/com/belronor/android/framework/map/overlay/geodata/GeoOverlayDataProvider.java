/*
 * Declares the life of a provider as the caller drives it: register listeners, start processing,
 * refresh or reconfigure as settings change, stop, and release at the end. Camera and view size
 * changes reach it through the two map listener interfaces it extends, so it always knows the
 * current visible area.
 */
package com.belronor.android.framework.map.overlay.geodata;

import com.belronor.android.framework.map.overlay.WSIMapCameraChangeListener;
import com.belronor.android.framework.map.overlay.WSIMapViewSizeListener;
import com.belronor.android.framework.map.settings.geodata.GeoOverlay;

/**
 * Polls the data of the enabled geo overlays and reports it to the registered listeners. It
 * follows the map camera and view size, as some overlays are requested for the visible area only.
 */
public interface GeoOverlayDataProvider extends WSIMapCameraChangeListener, WSIMapViewSizeListener {

    /**
     * A new listener is told at once of every overlay's last known state.
     */
    void registerGeoOverlayUpdateListener(GeoOverlayUpdateListener listener);

    void unregisterGeoOverlayUpdateListener(GeoOverlayUpdateListener listener);

    void startDataProcessing();

    void stopDataProcessing();

    /**
     * After release the provider must not be used again.
     */
    void release();

    void updateGeoOverlays();

    void updateGeoOverlay(GeoOverlay geoOverlay);

    /**
     * Reads the overlays' on / off states and categories again from the settings.
     */
    void updateGeoOverlaysConfiguration();

}
