package com.belronor.android.framework.map.settings.rasterlayer;

/**
 * Told when the current raster layer or its display settings change.
 */
public interface OnRasterLayerSettingsChangedListener {
	void onRasterLayerSettingsChanged(RasterLayerSettings rasterLayerSettings);
}
