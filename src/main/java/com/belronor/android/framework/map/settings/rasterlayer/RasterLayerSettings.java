/*
 * Read-only view of a raster layer's display settings: the layer, its time and data display modes,
 * and the radar grid.
 */
package com.belronor.android.framework.map.settings.rasterlayer;

public interface RasterLayerSettings {
	Layer getRasterLayer();
	LayerTimeDisplayMode getLayerTimeDisplayMode();
    LayerDataDisplayMode getLayerDataDisplayMode();
    SweepingRadarGrid getSweepingRadarGrid();
}
