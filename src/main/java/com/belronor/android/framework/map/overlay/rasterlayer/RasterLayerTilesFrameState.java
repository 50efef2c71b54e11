package com.belronor.android.framework.map.overlay.rasterlayer;

/**
 * WSI specific interface exposing the basic state of the current raster layer tiles frame:
 * which frame is shown, how many frames there are, and the time of the shown frame.
 *
 * <p>Instances handed to {@link OnRasterLayerTilesFrameChangedListener}s are pooled and recycled
 * at the next frame notification, so they must not be kept past it.
 *
 */
public interface RasterLayerTilesFrameState {

	/**
	 * @return the index of the current tiles frame, from 0 to {@link #getTilesFramesCount()} - 1;
	 *         -1 when there is no frame.
	 */
	int getCurrentTilesFrame();

	/**
	 * @return the number of tiles frames of the active raster layer.
	 */
	int getTilesFramesCount();

	/**
	 * @return the time of the current tiles frame in milliseconds; 0 when unknown.
	 */
	long getTilesFrameTime();

}
