/*
 * Immutable snapshot of raster layer settings, as created by the builder. It records the layer's
 * transparency value at construction, so two snapshots of the same layer taken before and after a
 * transparency change are not equal.
 */
package com.belronor.android.framework.map.settings.rasterlayer;

class RasterLayerSettingsImpl implements RasterLayerSettings {
	private final Layer mLayer;
	private final LayerTimeDisplayMode mLayerDataTimeDirection;
	private final LayerDataDisplayMode mLayerDataDisplayMode;
	private final SweepingRadarGrid mSweepingRadarGrid;
	private final int mTransparencyValue;

	RasterLayerSettingsImpl(Layer layer, LayerTimeDisplayMode layerDataTimeDirection, LayerDataDisplayMode layerDataDisplayMode, SweepingRadarGrid sweepingRadarGrid) {
		mLayer = layer;
		// A null layer maps to -1, the same sentinel the builder uses.
		mTransparencyValue = (layer == null) ? -1 : mLayer.getTransparency().getTransparencyValue();
		mLayerDataTimeDirection = layerDataTimeDirection;
		mLayerDataDisplayMode = layerDataDisplayMode;
		mSweepingRadarGrid = sweepingRadarGrid;
	}

	@Override public Layer getRasterLayer() {
		return mLayer;
	}

	@Override public LayerTimeDisplayMode getLayerTimeDisplayMode() {
		return mLayerDataTimeDirection;
	}

	@Override public LayerDataDisplayMode getLayerDataDisplayMode() {
		return mLayerDataDisplayMode;
	}

	@Override public SweepingRadarGrid getSweepingRadarGrid() {
		return mSweepingRadarGrid;
	}

	/**
	 * Hashes the same five fields that equals compares, so equal instances hash alike.
	 */
	@Override public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mLayer == null) ? 0 : mLayer.hashCode());
		result = prime * result + ((mLayerDataDisplayMode == null) ? 0 : mLayerDataDisplayMode.hashCode());
		result = prime * result + ((mLayerDataTimeDirection == null) ? 0 : mLayerDataTimeDirection.hashCode());
		result = prime * result + ((mSweepingRadarGrid == null) ? 0 : mSweepingRadarGrid.hashCode());
		result = prime * result + mTransparencyValue;
		return result;
	}

	@Override public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RasterLayerSettingsImpl other = (RasterLayerSettingsImpl) obj;
		if (mLayer == null) {
			if (other.mLayer != null)
				return false;
		} else if (!mLayer.equals(other.mLayer))
			return false;
		// The display modes and the grid are compared by reference; only the layer uses equals.
		if (mLayerDataDisplayMode != other.mLayerDataDisplayMode)
			return false;
		if (mLayerDataTimeDirection != other.mLayerDataTimeDirection)
			return false;
		if (mSweepingRadarGrid != other.mSweepingRadarGrid)
			return false;
		// Compares the recorded snapshot, not the layer's current transparency.
		if (mTransparencyValue != other.mTransparencyValue)
			return false;
		return true;
	}

	/**
	 * Leaves out the grid and the transparency snapshot, so two unequal instances can print the
	 * same text.
	 */
	@Override public String toString() {
		return RasterLayerSettingsImpl.class.getSimpleName() + " [mLayer=" + mLayer + ", mLayerDataTimeDirection=" + mLayerDataTimeDirection
		       + ", mLayerDataDisplayMode=" + mLayerDataDisplayMode + "]";
	}
}
