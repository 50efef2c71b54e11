package com.belronor.android.framework.map.settings.rasterlayer;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A layer drawn as several sub-layers at once: either a <MultiLayer> of the configuration or a map
 * layer combined with the chosen basemap layer. Its transparency applies to the map sub-layers.
 */
public class MultiLayer extends Layer {

	private Set<Layer> mParsedSublayers = new LinkedHashSet<Layer>();
	private final RasterLayers mSublayersHolder = new RasterLayers();
	private final LayerDisplayModeSpecificIDsCollection mSublayersLayerIDs = new LayerDisplayModeSpecificIDsCollection();
	private final Set<String> mBasemapLayersIDs = new HashSet<String>();

	/**
	 * Combines a map layer with a basemap layer. The result takes the map layer's definition,
	 * names and options; its sub-layers are the map layer's (its own sub-layers when it is a
	 * multi-layer) followed by the basemap layer. Returns null when either layer is missing.
	 */
	public static MultiLayer newInstance(final Layer mapLayer, final Layer basemapLayer) {
		if ((mapLayer == null) || (basemapLayer == null)) {
			return null;
		}
		final MultiLayer multiLayer = new MultiLayer();
		multiLayer.setLayerDefinition(mapLayer.getLayerDefinition());
		multiLayer.putLocalizedName(null, mapLayer.getName());
		multiLayer.setPolling(mapLayer.getPolling());
		multiLayer.setShowLegend(mapLayer.isShowLegend());
		multiLayer.setShowLoop(mapLayer.isShowLoop());
		multiLayer.setUnitDependentImage(mapLayer.isUnitDependentImage());
		multiLayer.setWarningText(mapLayer.getWarningText());
		multiLayer.setLogoNameResource(mapLayer.getLogoNameResource());
		multiLayer.setSweepArmPosition(mapLayer.getSweepArmPosition());
		multiLayer.setSweepArmSpeed(mapLayer.getSweepArmSpeed());
		multiLayer.setSweepArmLength(mapLayer.getSweepArmLength());
		multiLayer.setSweepArmOpaqueness(mapLayer.getSweepArmOpaqueness());
		multiLayer.setTransparency(mapLayer.getTransparency());
		final Set<Layer> sublayers = new LinkedHashSet<Layer>();
		if (mapLayer.isMultiLayer()) {
			sublayers.addAll(mapLayer.asMultiLayer().getSublayersHolder().values());
		} else {
			sublayers.add(mapLayer);
		}
		sublayers.add(basemapLayer);
		multiLayer.setParsedSublayers(sublayers);
		return multiLayer;
	}

	public void setParsedSublayers(final Set<Layer> sublayers) {
		mParsedSublayers = (sublayers == null) ? new LinkedHashSet<Layer>() : sublayers;
	}

	/**
	 * Indexes the sub-layers given by {@link #setParsedSublayers(Set)} and makes the layer's
	 * transparency the combination of theirs. Sub-layers without identifier are skipped.
	 */
	public void initializeSublayers() {
		mSublayersHolder.clear();
		mBasemapLayersIDs.clear();
		for (Layer sublayer : mParsedSublayers) {
			final String identifier = sublayer.getLayerID().getLayerIdentifier();
			if (identifier == null) {
				continue;
			}
			mSublayersHolder.add(sublayer);
			mSublayersLayerIDs.add(sublayer);
			if (sublayer.isBasemapLayer()) {
				mBasemapLayersIDs.add(identifier);
			}
		}
		setTransparency(new MultiLayerTransparency(this, getTransparency().getTransparencyUnit()));
	}

	public RasterLayers getSublayersHolder() {
		return mSublayersHolder;
	}

	public LayerDisplayModeSpecificIDsCollection getSublayersLayerIDs() {
		return mSublayersLayerIDs;
	}

	public Set<String> getBasemapLayersIDs() {
		return mBasemapLayersIDs;
	}

	@Override
	public boolean isFutureLayerSupported() {
		for (Layer sublayer : mSublayersHolder.values()) {
			if (sublayer.isFutureLayerSupported()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isMultiLayer() {
		return true;
	}
}
