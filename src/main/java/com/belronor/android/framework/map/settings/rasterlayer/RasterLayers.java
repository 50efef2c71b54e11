package com.belronor.android.framework.map.settings.rasterlayer;

import java.util.LinkedHashMap;

/**
 * Raster layers keyed by layer identifier, in configuration order.
 */
public class RasterLayers extends LinkedHashMap<String, Layer> {

	private static final long serialVersionUID = 5301907434473283018L;

	/**
	 * Adds the layer under its identifier, replacing a layer with the same identifier.
	 */
	public Layer add(final Layer layer) {
		return put(layer.getLayerID().getLayerIdentifier(), layer);
	}
}
