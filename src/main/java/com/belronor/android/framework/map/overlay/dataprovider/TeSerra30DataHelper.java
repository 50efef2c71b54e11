/*
 * Extracts TeSerra 3.0 identifiers from either a string parameter map or model objects.
 * Past-layer, future-layer and geo-feature IDs come from fixed map keys; tile-map and geo-feature
 * IDs come from their TeSerra 3.0 getters.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import com.belronor.android.framework.map.overlay.geodata.model.IGeoFeature;
import com.belronor.android.framework.map.overlay.geodata.model.ITeSerra30GeoFeature;
import com.belronor.android.framework.map.overlay.rasterlayer.model.ITeSerra30TileMap;
import com.belronor.android.framework.map.overlay.rasterlayer.model.ITileMap;

import java.util.Map;

class TeSerra30DataHelper extends AbstractOverlayDataProviderDataHelper {

    /**
     * Keys looked up in the provider parameter map; an absent key yields null, and the map itself
     * must not be null.
     */
    private static final String PAST_LAYER_ID_KEY           = "teserra30PastLayerId";

    private static final String FUTURE_LAYER_ID_KEY         = "teserra30FutureLayerId";
    
    private static final String GEO_FEATURE_ID_KEY = "teserra30LayerId";
    
    TeSerra30DataHelper(OverlayDataProvider providerAlias) {
        super(providerAlias);
    }

    @Override
	public String getTileMapIdentifier(ITileMap tileMap) {
        // Tile maps of another provider type, and null, fail the instanceof test and yield null.
        return (tileMap instanceof ITeSerra30TileMap) ? ((ITeSerra30TileMap)tileMap).getLayerId() : null;
    }

    @Override
    public String getPastLayerIdentifier(Map<String, String> dataProviderParameters) {
    	 return dataProviderParameters.get(PAST_LAYER_ID_KEY);
    }

    @Override
    public String getFutureLayerIdentifier(Map<String, String> dataProviderParameters) {
    	 return dataProviderParameters.get(FUTURE_LAYER_ID_KEY);
    }
    
    // could be null when no GEO feature id is given
    @Override
	public String getGeoFeatureId(Map<String, String> dataProviderParameters) {
        return dataProviderParameters.get(GEO_FEATURE_ID_KEY);
    }
    
    @Override
	public String getGeoFeatureId(IGeoFeature geoFeature) {
        // As for tile maps, any non-TeSerra 3.0 feature, or null, yields null instead of a feature
        // ID.
        return (geoFeature instanceof ITeSerra30GeoFeature) ? ((ITeSerra30GeoFeature)geoFeature).getFeatureId() : null;
    }
}
