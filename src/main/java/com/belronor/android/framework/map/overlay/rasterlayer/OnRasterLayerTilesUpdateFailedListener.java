package com.belronor.android.framework.map.overlay.rasterlayer;

/**
 * WSI specific interface for a listener which is triggered when an attempt to load tiles
 * for current raster layer settings have failed.
 *
 */
public interface OnRasterLayerTilesUpdateFailedListener {

	/**
	 * Callback invoked when an attempt to load tiles for current raster layer settings have failed.
	 * 
	 */
	void onRasterLayerTilesUpdateFailed();
	
}
