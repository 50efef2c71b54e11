package com.belronor.android.framework.map.overlay.rasterlayer;

import com.belronor.android.framework.utils.instantiation.InstancesPoolDelegate;

/**
 * Internal delegate for the {@link InstancesPool}, allows to create and properly initialize
 * {@link RasterLayerTilesFrameStateImpl} instances,
 * which should be added into <b>RasterLayerTilesFrameStateImplInstancesPool</b>.
 *
 */
class RasterLayerTilesFrameStateImplInstancesPoolDelegate
		implements InstancesPoolDelegate<RasterLayerTilesFrameStateImpl> {
	
	private static final String RASTER_LAYER_TILES_FRAME_STATE_IMPL_INSTANCES_POOL_NAME =
			"RasterLayerTilesFrameStateImplInstancesPool";
	
	@Override
	public RasterLayerTilesFrameStateImpl createInstance() {
		return new RasterLayerTilesFrameStateImpl();
	}
	
	/**
	 * Resets to the field defaults, so a reused instance reads the same as a new one.
	 */
	@Override
	public void restoreInstanceInitialState(final RasterLayerTilesFrameStateImpl rasterLayerTilesFrameStateImpl) {
		rasterLayerTilesFrameStateImpl.restoreInitialState();
	}
	
	@Override
	public String getInstancesPoolName() {
		return RASTER_LAYER_TILES_FRAME_STATE_IMPL_INSTANCES_POOL_NAME;
	}
	
}
