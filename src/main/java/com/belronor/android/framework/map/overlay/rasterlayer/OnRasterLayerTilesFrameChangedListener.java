package com.belronor.android.framework.map.overlay.rasterlayer;

/**
 * WSI specific interface for a listener which is triggered when current raster layer tiles frame has changed.
 *
 */
public interface OnRasterLayerTilesFrameChangedListener {

	/**
	 * Callback invoked when current raster layer tiles frame has changed.
	 *
	 * @param rasterLayerTilesFrameState an instance of {@link RasterLayerTilesFrameState}
	 *                                    associated with changed frame.
     *
	 */
	void onRasterLayerTilesFrameChanged(final RasterLayerTilesFrameState rasterLayerTilesFrameState);
	
}
