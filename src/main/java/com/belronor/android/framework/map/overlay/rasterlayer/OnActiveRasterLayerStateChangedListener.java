package com.belronor.android.framework.map.overlay.rasterlayer;

/**
 * WSI specific interface for a listener which is triggered when the active raster layer state
 * (its layers and tile maps) has changed, so that drawn tiles are out of date.
 *
 */
public interface OnActiveRasterLayerStateChangedListener {

	/**
	 * Callback invoked when the active raster layer state has changed; a newly registered
	 * listener is called once at once.
	 *
	 */
	void onActiveRasterLayerStateChanged();

}
