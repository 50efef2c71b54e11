package com.belronor.android.framework.map.overlay.rasterlayer;

import com.belronor.android.framework.map.overlay.RenderOverlayTaskCallback;
import com.belronor.android.framework.map.settings.rasterlayer.RasterLayerSettings;

/**
 * Interface of the provider of raster layer tile images: it keeps them in a local cache and has
 * missing ones loaded by the tiles loading service.
 *
 */
interface RasterLayerTilesProvider {

	/**
	 * Takes new raster layer settings; a change of layer or time display mode empties the cache.
	 *
	 * @param rasterLayerSettings : the new settings.
	 *
	 */
	void setRasterLayerSettings(RasterLayerSettings rasterLayerSettings);

	/**
	 * Empties the tile images cache once it has grown past its storage threshold.
	 *
	 */
	void clearCacheIfNecessary();

	/**
	 * Returns the tile image the descriptor describes, loading it first if needed.
	 *
	 * <p>Note that <b>this method blocks the calling thread</b> while the image is being loaded.
	 *
	 * @param tileImageDescriptor : the tile image to return.
	 * @param renderOverlayTaskCallback : tells whether the requesting task has been canceled.
	 *
	 * @return the tile image; null if there is none or the task has been canceled.
	 */
	WSIMapTileImage getWSIMapTileImage(WSIMapTileImageDescriptorImpl tileImageDescriptor,
									   RenderOverlayTaskCallback renderOverlayTaskCallback);

	/**
	 * Unbinds from the tiles loading service and frees the resources.
	 *
	 */
	void release();

}
