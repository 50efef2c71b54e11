/*
 * Reverse lookup from provider layer ids to layer identifiers, filled with add once per layer and
 * queried by provider id.
 */
package com.belronor.android.framework.map.settings.rasterlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the data provider layer ids a layer is drawn with, in any time display mode, back to the
 * layer's own identifier.
 */
public class LayerDisplayModeSpecificIDsCollection {

	private final Map<String, String> mAbsoluteLayerIDs = new HashMap<String, String>();

	/**
	 * Records every display mode specific id of the layer under its identifier.
	 */
	public void add(final Layer layer) {
		final LayerID layerID = layer.getLayerID();
		for (LayerTimeDisplayMode displayMode : LayerTimeDisplayMode.values()) {
			final String id = layerID.getDataProviderLayerID(displayMode);
			if (id != null) {
				// An existing provider id is overwritten, so the layer added last wins.
				mAbsoluteLayerIDs.put(id, layerID.getLayerIdentifier());
			}
		}
	}

	/**
	 * The identifier of the layer drawn under the given data provider id, or null.
	 */
	public String getAbsoluteLayerID(final String displayModeSpecificLayerID) {
		return mAbsoluteLayerIDs.get(displayModeSpecificLayerID);
	}
}
