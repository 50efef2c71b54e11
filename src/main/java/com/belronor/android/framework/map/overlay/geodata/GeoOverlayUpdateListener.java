/*
 * Three callbacks, one per outcome: new data, a failed download, or an overlay switched off. Each
 * names the data type and the overlay, so one listener can serve many overlays.
 */
package com.belronor.android.framework.map.overlay.geodata;

import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;

/**
 * Told by a {@link GeoOverlayDataProvider} of each geo overlay's download outcome. Calls come on
 * the provider's worker threads.
 */
public interface GeoOverlayUpdateListener {

    void onGeoOverlayUpdated(GeoDataType dataType, String overlayIdentifier, GeoDataCollection collection);

    void onGeoOverlayUpdateFailed(GeoDataType dataType, String overlayIdentifier);

    void onGeoOverlayDisabled(GeoDataType dataType, String overlayIdentifier);

}
