package com.belronor.android.framework.map.overlay.rasterlayer;

/**
 * Interface of a holder of listeners to be triggered when an attempt to load all of the tiles
 * for current raster layer tiles frame, map configuration or settings have failed.
 *
 */
interface OnRasterLayerTilesUpdateFailedListenersHolder {

	/**
	 * Called when the service reports a tile as not loaded.
	 */
	void notifyRasterLayerTilesUpdateFailed();
	
}
