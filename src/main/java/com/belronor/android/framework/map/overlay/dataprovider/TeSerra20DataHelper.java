/*
 * Maps TeSerra20 tile maps and geo features to identifiers through their titles, and reads layer
 * and feature ids from the provider parameters under fixed keys. Tile maps or features of other
 * types give null. The future layer is always null.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import com.belronor.android.framework.map.overlay.geodata.model.IGeoFeature;
import com.belronor.android.framework.map.overlay.geodata.model.ITeSerra20GeoFeature;
import com.belronor.android.framework.map.overlay.rasterlayer.model.ITeSerra20TileMap;
import com.belronor.android.framework.map.overlay.rasterlayer.model.ITileMap;

import java.util.Map;

class TeSerra20DataHelper extends AbstractOverlayDataProviderDataHelper {

	private static final String LAYER_TITLE_KEY = "teserra20LayerTitle";
	private static final String GEO_FEATURE_ID_KEY = "teserra20FeatureTitle";

	TeSerra20DataHelper(OverlayDataProvider providerAlias) {
		super(providerAlias);
	}

	@Override
	public String getTileMapIdentifier(ITileMap tileMap) {
		return tileMap instanceof ITeSerra20TileMap
						? ((ITeSerra20TileMap) tileMap).getTitle()
						: null;
	}

	@Override
	public String getPastLayerIdentifier(Map<String, String> dataProviderParameters) {
		// The past layer id is the value under the layer title key, or null when that key is
		// absent.
		return dataProviderParameters.get(LAYER_TITLE_KEY);
	}

	@Override
	public String getFutureLayerIdentifier(Map<String, String> dataProviderParameters) {
		return null;
	}

	@Override
	public String getGeoFeatureId(Map<String, String> dataProviderParameters) {
		// Reads the feature id from the feature title key, so it lines up with the title returned
		// for a TeSerra20 geo feature below.
		return dataProviderParameters.get(GEO_FEATURE_ID_KEY);
	}

	@Override
	public String getGeoFeatureId(IGeoFeature geoFeature) {
		return (geoFeature instanceof ITeSerra20GeoFeature)
						? ((ITeSerra20GeoFeature) geoFeature).getTitle()
						: null;
	}

}
