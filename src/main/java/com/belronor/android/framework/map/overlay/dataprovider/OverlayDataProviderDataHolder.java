/*
 * Declares per-provider storage for past and model-run tile maps and for geo features, with expiry
 * checks driven by a Bundle of params. Setters take the provider's data helper together with the
 * lists, and getters return maps keyed by String. The is…/as… pairs let callers test for a
 * TeSerra30 or TeSerra20 holder before converting to that type.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.os.Bundle;

import com.belronor.android.framework.map.overlay.geodata.model.IGeoFeature;
import com.belronor.android.framework.map.overlay.rasterlayer.model.ITileMap;

import java.util.List;
import java.util.Map;

public interface OverlayDataProviderDataHolder {
    boolean isTilesDataExpired(Bundle dataHolderParams);
    void setPastTileMaps(IOverlayDataProviderDataHelper dataHelper, List<ITileMap> tileMaps);
    void setModelRunTileMaps(IOverlayDataProviderDataHelper dataHelper, List<ITileMap> tileMaps);
    Map<String, List<ITileMap>> getModelRunTileMaps();
    Map<String, List<ITileMap>> getPastTileMaps();
    void setGeoFeatures(IOverlayDataProviderDataHelper dataHelper, List<IGeoFeature> geoFeatures);
    boolean isGeoFeaturesDataExpired(Bundle dataHolderParams);
    Map<String, IGeoFeature> getGeoFeature();

    boolean isTeSerra30overlayDataProviderDataHolder();
    TeSerra30OverlayDataProviderDataHolder asTeSerra30OverlayDataProviderDataHolder();

    boolean isTeSerra20overlayDataProviderDataHolder();
    TeSerra20OverlayDataProviderDataHolder asTeSerra20OverlayDataProviderDataHolder();

}
