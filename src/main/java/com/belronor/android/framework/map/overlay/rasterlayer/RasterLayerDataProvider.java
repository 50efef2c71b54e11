/*
 * Declares the contract of the provider that map overlays read the active raster layer data from.
 * Callers get an instance from the factory, register listeners, and switch polling on and off with
 * the resume and suspend methods. While the layer is shown they fetch tile images and change
 * frames, and they call release when done. getWSIMapTileImage blocks, so callers must not call it
 * from a thread that has to stay responsive.
 */
package com.belronor.android.framework.map.overlay.rasterlayer;

import com.belronor.android.framework.map.overlay.RenderOverlayTaskCallback;

/**
 * WSI specific interface of the provider of the active raster layer data: it polls the tile maps
 * of the active layers, keeps the current tiles frame, serves tile images and tells listeners
 * of state and frame changes and of failed updates.
 *
 * <p>Instances are created with {@link RasterLayerDataProviderFactory}.
 *
 */
public interface RasterLayerDataProvider {

	/**
	 * Stops polling tile maps and cancels an update in progress; settings changes are no longer
	 * followed.
	 *
	 */
	void suspendDataPolling();

	/**
	 * Follows settings changes again and resumes polling tile maps.
	 *
	 */
	void resumeDataPolling();

	/**
	 * Polls the tile maps of the active layers at once.
	 *
	 */
	void pollDataNow();

	/**
	 * Stops all work, drops all listeners and frees the resources; the instance must not be used
	 * afterwards.
	 *
	 */
	void release();

	/**
	 * Returns the image of the described tile for the current tiles frame.
	 *
	 * <p>Note that <b>this method blocks the calling thread</b> while tile maps are being updated
	 * or the tile image is being loaded.
	 *
	 * @param tileDescriptor : the tile whose image is requested.
	 * @param renderOverlayTaskCallback : tells whether the requesting task has been canceled.
	 *
	 * @return the tile image; null if there is none or the task has been canceled.
	 */
	WSIMapTileImage getWSIMapTileImage(WSIMapTileDescriptor tileDescriptor,
									   RenderOverlayTaskCallback renderOverlayTaskCallback);

	/**
	 * Makes the given frame current and tells the frame listeners.
	 *
	 * @param tilesFrame : the frame index; frames outside the available ones are ignored.
	 *
	 */
	void setCurrentTilesFrame(int tilesFrame);

	/**
	 * According to the listener's contract, a newly added state listener is called once straight
	 * away, so it can draw from the current state at once.
	 */
	void addOnActiveRasterLayerStateChangedListener(OnActiveRasterLayerStateChangedListener l);

	/**
	 * After removal the listener gets no further state callbacks.
	 */
	void removeOnActiveRasterLayerStateChangedListener(OnActiveRasterLayerStateChangedListener l);

	/**
	 * Frame listeners receive a pooled frame state that is recycled at the next notification, so
	 * they must copy any values they need rather than keep the object.
	 */
	void addOnRasterLayerTilesFrameChangedListener(OnRasterLayerTilesFrameChangedListener l);

	void removeOnRasterLayerTilesFrameChangedListener(OnRasterLayerTilesFrameChangedListener l);

	/**
	 * These listeners are told when an update of the tile maps fails.
	 */
	void addOnRasterLayerTilesUpdateFailedListener(OnRasterLayerTilesUpdateFailedListener l);

	void removeOnRasterLayerTilesUpdateFailedListener(OnRasterLayerTilesUpdateFailedListener l);

}
