/*
 * Callback interface carrying the overlay, its category and whether it is now enabled.
 */
package com.belronor.android.framework.map.settings.geodata;

/**
 * Told when a geo overlay is turned on or off, or switched to another category.
 */
public interface WSIMapGeoDataOverlaySettingsChangeListener {
	void onGeoDataOverlaySettingsChanged(GeoOverlay geoOverlay, GeoOverlayCategory geoOverlayCategory, boolean enabled);
}
