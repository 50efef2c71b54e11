package com.belronor.android.framework.map.overlay.rasterlayer;

import com.belronor.android.framework.map.overlay.WSIMapOverlay;
import com.belronor.android.framework.map.settings.rasterlayer.OnRasterLayerSettingsChangedListener;

/**
 * WSI specific {@link WSIMapOverlay} drawing the active raster layer in one data display mode; it
 * is told of raster layer settings, active raster layer state and tiles frame changes.
 *
 */
public interface WSIRasterLayerMapOverlay extends WSIMapOverlay, OnActiveRasterLayerStateChangedListener,
		OnRasterLayerSettingsChangedListener {

	/**
	 * Callback invoked when the current raster layer tiles frame has changed.
	 *
	 * @param rasterLayerFrameState : the state of the new frame.
	 *
	 */
	void onRasterLayerFrameChanged(RasterLayerTilesFrameState rasterLayerFrameState);

}
