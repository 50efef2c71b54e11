/*
 * Layer that only reports itself as a basemap, which steers the id sets that LayerID builds.
 */
package com.belronor.android.framework.map.settings.rasterlayer;

/**
 * A layer drawn below the map layers (<BasemapLayers>).
 */
public class BasemapLayer extends Layer {

	@Override
	public boolean isBasemapLayer() {
		return true;
	}
}
