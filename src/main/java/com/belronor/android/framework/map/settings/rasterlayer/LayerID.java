/*
 * Resolves a layer's identifiers on demand from its current definition and caches nothing, so the
 * results always reflect the layer's state. Multi layers are handled recursively: the map, basemap
 * and per-provider id methods walk every sublayer and merge the results. A single layer
 * contributes its own provider id to only one of the map or basemap sets.
 */
package com.belronor.android.framework.map.settings.rasterlayer;

import com.belronor.android.framework.map.overlay.dataprovider.ITilesDataProvider;
import com.belronor.android.framework.map.overlay.dataprovider.OverlayDataProvider;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Identifiers of a layer: its own identifier (the layer definition id) and the layer ids its data
 * provider knows it by for each time display mode.
 */
public class LayerID {

	private final Layer mLayer;

	/**
	 * Layer creates one for itself as it is constructed.
	 */
	LayerID(final Layer layer) {
		mLayer = layer;
	}

	/**
	 * The layer definition id; null when the layer refers to an unknown definition, which makes
	 * the layer unidentifiable.
	 */
	public String getLayerIdentifier() {
		final LayerDefinition definition = mLayer.getLayerDefinition();
		return (definition == null) ? null : definition.getId();
	}

	/**
	 * Identifier stored by earlier versions: the data provider's id of the past layer. Never null,
	 * so it can be compared with a stored value.
	 */
	public String getBackwardCompatibleLayerIdentifier() {
		final String id = getDataProviderLayerID(LayerTimeDisplayMode.PAST);
		return (id == null) ? "" : id;
	}

	/**
	 * The data provider's id of this layer for the mode, or null when the definition has none.
	 */
	public String getDataProviderLayerID(final LayerTimeDisplayMode displayMode) {
		final LayerDefinition definition = mLayer.getLayerDefinition();
		// Each missing piece, whether the definition, its parameters or its data provider, gives
		// null instead of an exception.
		if ((definition == null) || (definition.getDataProviderParameters() == null)) {
			return null;
		}
		final ITilesDataProvider dataProvider = definition.getDataProvider();
		if (dataProvider == null) {
			return null;
		}
		// The mode picks the past or the future identifier from the parameters, through the
		// provider's data helper.
		return displayMode.getDataProviderLayerID(dataProvider.getDataHelper(),
				definition.getDataProviderParameters());
	}

	/**
	 * Data provider ids of the map (non basemap) layers drawn for this layer in the mode.
	 */
	public Set<String> getMapLayerIDs(final LayerTimeDisplayMode displayMode) {
		if (mLayer.isMultiLayer()) {
			final Set<String> ids = new LinkedHashSet<String>();
			// Sublayers may themselves be multi layers, and the recursion flattens them. The
			// LinkedHashSet keeps first-seen order and drops ids that sublayers share.
			for (Layer sublayer : mLayer.asMultiLayer().getSublayersHolder().values()) {
				ids.addAll(sublayer.getLayerID().getMapLayerIDs(displayMode));
			}
			return ids;
		}
		if (mLayer.isBasemapLayer()) {
			return Collections.emptySet();
		}
		// A single layer contributes at most one id; a null id becomes an empty set.
		return singleton(getDataProviderLayerID(displayMode));
	}

	/**
	 * Data provider ids of the basemap layers drawn for this layer in the mode.
	 */
	public Set<String> getBasemapLayerIDs(final LayerTimeDisplayMode displayMode) {
		if (mLayer.isMultiLayer()) {
			final Set<String> ids = new LinkedHashSet<String>();
			for (Layer sublayer : mLayer.asMultiLayer().getSublayersHolder().values()) {
				ids.addAll(sublayer.getLayerID().getBasemapLayerIDs(displayMode));
			}
			return ids;
		}
		if (!mLayer.isBasemapLayer()) {
			return Collections.emptySet();
		}
		return singleton(getDataProviderLayerID(displayMode));
	}

	/**
	 * Registers, per data provider, the provider layer ids this layer uses in the mode.
	 */
	public void putDataProviderLayerIDs(final Map<OverlayDataProvider, Set<String>> dataProviderLayerIDs,
			final LayerTimeDisplayMode displayMode) {
		if (mLayer.isMultiLayer()) {
			for (Layer sublayer : mLayer.asMultiLayer().getSublayersHolder().values()) {
				sublayer.getLayerID().putDataProviderLayerIDs(dataProviderLayerIDs, displayMode);
			}
			return;
		}
		// For a single layer, a missing id adds nothing; otherwise the provider's data helper
		// decides where in the map the id goes.
		final String id = getDataProviderLayerID(displayMode);
		if (id != null) {
			// A non-null id means the definition has a data provider, so getDataProvider is not
			// null here.
			mLayer.getDataProvider().getDataHelper().putDataProviderLayerID(dataProviderLayerIDs, id);
		}
	}

	private static Set<String> singleton(final String id) {
		if (id == null) {
			return Collections.emptySet();
		}
		// Returns a new mutable set each time, unlike the empty-set case.
		final Set<String> ids = new LinkedHashSet<String>(1);
		ids.add(id);
		return ids;
	}

	@Override
	public String toString() {
		return "LayerID [" + getLayerIdentifier() + "]";
	}
}
