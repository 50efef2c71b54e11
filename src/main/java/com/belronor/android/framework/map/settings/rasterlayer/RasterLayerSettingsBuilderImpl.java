/*
 * Builds RasterLayerSettings and reuses the last built instance until a setter actually changes a
 * value. Each setter clears mUseCachedInstance only on a change, and build creates a new
 * RasterLayerSettingsImpl only when that flag is cleared.
 */
package com.belronor.android.framework.map.settings.rasterlayer;

public class RasterLayerSettingsBuilderImpl implements RasterLayerSettingsBuilder {
	private Layer mLayer;
	/**
	 * Layer transparency seen at the last setRasterLayer call, or -1 for a null layer; it is used
	 * to notice in-place changes to the same layer.
	 */
	private int mTransparencyValue;
	private LayerTimeDisplayMode mLayerDataTimeDisplayMode;
	private LayerDataDisplayMode mLayerDataDisplayMode;
	private SweepingRadarGrid mSweepingRadarGrid;
	private RasterLayerSettings mCachedInstance;

	private boolean mUseCachedInstance = false;

	@Override
	public RasterLayerSettingsBuilder setRasterLayer(Layer layer) {
		// The second clause decides on its own: any different reference replaces the layer. The
		// else branch runs for the same reference or when both are null, and it rebuilds only if
		// the layer's transparency has changed since the last call.
		if ((mLayer != null && !mLayer.equals(layer)) || (mLayer != layer)) {
			mLayer = layer;
			mTransparencyValue = (mLayer != null) ? mLayer.getTransparency().getTransparencyValue() : -1;
			mUseCachedInstance = false;
		} else {
			int transparencyValue = (mLayer == null) ? -1 : mLayer.getTransparency().getTransparencyValue();
			if (mTransparencyValue != transparencyValue) {
				mTransparencyValue = transparencyValue;
				mUseCachedInstance = false;
			}
		}

		return this;
	}

	@Override
	public RasterLayerSettingsBuilder setLayerTimeDisplayMode(LayerTimeDisplayMode layerDataTimeDirection) {
		if (mLayerDataTimeDisplayMode != layerDataTimeDirection) {
			mLayerDataTimeDisplayMode = layerDataTimeDirection;
			mUseCachedInstance = false;
		}

		return this;
	}

	@Override
	public RasterLayerSettingsBuilder setLayerDataDisplayMode(LayerDataDisplayMode layerDataDisplayMode) {
		if (mLayerDataDisplayMode != layerDataDisplayMode) {
			mLayerDataDisplayMode = layerDataDisplayMode;
			mUseCachedInstance = false;
		}

		return this;
	}

	@Override
	public RasterLayerSettingsBuilder setSweepingRadarGrid(SweepingRadarGrid sweepingRadarGrid) {
		if (mSweepingRadarGrid != sweepingRadarGrid) {
			mSweepingRadarGrid = sweepingRadarGrid;
			mUseCachedInstance = false;
		}

		return this;
	}

	@Override
	public RasterLayerSettings build() {
		if (!mUseCachedInstance) {
			mCachedInstance = new RasterLayerSettingsImpl(mLayer, mLayerDataTimeDisplayMode, mLayerDataDisplayMode, mSweepingRadarGrid);
			mUseCachedInstance = true;
		}

		return mCachedInstance;
	}
}
