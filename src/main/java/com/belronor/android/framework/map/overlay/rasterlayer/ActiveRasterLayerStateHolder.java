package com.belronor.android.framework.map.overlay.rasterlayer;

import android.os.Bundle;

import com.belronor.android.framework.map.settings.rasterlayer.RasterLayerSettings;

import java.util.Set;

/**
 * Interface of the holder of the active raster layer state: the raster layer settings, the
 * active map and basemap layer ids, their tile maps, and the current tiles frame.
 *
 */
interface ActiveRasterLayerStateHolder {

	/**
	 * @param rasterLayerSettings : the settings to compare.
	 *
	 * @return true if these are the settings held now, so that no update is needed.
	 */
	boolean isCurrentRasterLayerSettings(RasterLayerSettings rasterLayerSettings);

	/**
	 * Takes new raster layer settings: drops the tile maps held and works out the active layer
	 * ids.
	 *
	 * @param rasterLayerSettings : the new settings.
	 *
	 */
	void setRasterLayerSettings(RasterLayerSettings rasterLayerSettings);

	/**
	 * Makes the given frame current; frames outside the available ones are ignored.
	 *
	 * @param currentTilesFrame : the frame index.
	 *
	 */
	void setCurrentTilesFrame(int currentTilesFrame);

	/**
	 * Takes the tile maps the overlay data service returned for the active layers and rebuilds
	 * the frames from them.
	 *
	 * @param overlayDataServiceResponse : the tile maps of each layer, keyed by layer id.
	 *
	 */
	void onTileMapsForActiveLayersObtained(Bundle overlayDataServiceResponse);

	/**
	 * Tells one listener the last notified frame state, if any.
	 *
	 * @param rasterLayerTilesFrameChangedListener : the listener to tell.
	 *
	 */
	void notifyActiveRasterLayerTilesFrame(OnRasterLayerTilesFrameChangedListener rasterLayerTilesFrameChangedListener);

	/**
	 * Tells the listeners the current frame state.
	 *
	 * @param rasterLayerTilesFrameChangedListeners : the listeners to tell.
	 *
	 */
	void notifyActiveRasterLayerTilesFrame(Set<OnRasterLayerTilesFrameChangedListener> rasterLayerTilesFrameChangedListeners);

	/**
	 * @return the ids of the active map layers; empty if there are none.
	 */
	String[] getActiveMapLayerIds();

	/**
	 * @return the ids of the active basemap layers; empty if there are none.
	 */
	String[] getActiveBasemapLayerIds();

	/**
	 * @param wsiMapTileDescriptor : the tile.
	 *
	 * @return the options to build the tile's image descriptor for the current frame; null if
	 *         there are no tile maps yet. The caller releases them.
	 */
	WSIMapTileImageDescriptorOptions getWSIMapTileImageDescriptorOptions(WSIMapTileDescriptor wsiMapTileDescriptor);

	/**
	 * Drops the state and frees the resources.
	 *
	 */
	void release();

}
