/*
 * Fluent builder for RasterLayerSettings: each setter returns the builder so calls chain, and
 * build produces the settings from the values set so far.
 */
package com.belronor.android.framework.map.settings.rasterlayer;

public interface RasterLayerSettingsBuilder {
	RasterLayerSettingsBuilder setRasterLayer(Layer layer);
	RasterLayerSettingsBuilder setLayerTimeDisplayMode(LayerTimeDisplayMode layerDataTimeDirection);
	RasterLayerSettingsBuilder setLayerDataDisplayMode(LayerDataDisplayMode layerDataDisplayMode);
	RasterLayerSettingsBuilder setSweepingRadarGrid(SweepingRadarGrid sweepingRadarGrid);
	RasterLayerSettings build();
}
