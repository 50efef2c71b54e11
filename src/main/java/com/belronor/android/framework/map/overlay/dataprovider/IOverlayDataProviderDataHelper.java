/*
 * Declares per-provider helpers that derive identifiers from tile maps, layer maps and geo
 * features, create geo object loaders, and gather tile maps and features from a map of providers
 * to their data holders. Data holders receive a helper in their setters, so the helper decides the
 * identifiers that the stored tile maps and features are keyed by.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.model.IGeoFeature;
import com.belronor.android.framework.map.overlay.rasterlayer.model.ITileMap;
import com.belronor.android.framework.map.settings.Polling;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayFilter;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IOverlayDataProviderDataHelper {

    String getTileMapIdentifier(ITileMap tileMap);

    String getPastLayerIdentifier(Map<String, String> pastLayersSet);
    String getFutureLayerIdentifier(Map<String, String> futureLayersSet);
    String getGeoFeatureId(Map<String, String> overlayIds);

    String getGeoFeatureId(IGeoFeature geoFeature);

    /**
     * Builds a loader for one overlay's geo data URL; callers run loadGeoObjects before
     * getGeoObjects has a collection to return.
     */
    GeoObjectsLoader getGeoObjectsLoader(String overlayIdentifier, String overlayCategoryIdentifier, String geoDataUrl, GeoDataType dataType, boolean isDeclutterable, GeoOverlayFilter overlayFilter);

    /**
     * Fill map of model run Id and Tile Maps.
     */
    Map<String, List<ITileMap>> getModelRunTileMaps(
            Map<OverlayDataProvider, OverlayDataProviderDataHolder> dataProvidersDataHolders);

    /**
     * Fill map of past Tile Maps.
     */
    Map<String, List<ITileMap>> getPastTileMaps(
            Map<OverlayDataProvider, OverlayDataProviderDataHolder> dataProvidersDataHolders);

    /**
     * Collects features from all given holders into one map keyed by a String.
     */
    Map<String, IGeoFeature> getGeoFeatures(
            Map<OverlayDataProvider, OverlayDataProviderDataHolder> dataProvidersDataHolders);

    long getTileMapsPollingPeriod(Polling polling);

    void putDataProviderLayerID(Map<OverlayDataProvider, Set<String>> dataProviderIdsMap, String layerID);

    /**
     * Records a feature id in the given provider-to-ids map.
     */
    void putDataProviderGeoFeatureId(Map<OverlayDataProvider, Set<String>> dataProviderFeatureIdsMap, String featureId);
}
