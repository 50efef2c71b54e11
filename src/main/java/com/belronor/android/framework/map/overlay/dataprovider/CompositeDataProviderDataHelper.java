/*
 * Combines several IOverlayDataProviderDataHelper instances behind one interface. The helpers are
 * copied at construction, and a null list gives an empty composite. Helpers are consulted in list
 * order. Tile map identifier lookup returns the first non-null answer, and the tile map polling
 * period is the minimum across helpers. Past, model-run and geo-feature maps are merged, and on a
 * key clash a later helper's entry overwrites an earlier one.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.model.IGeoFeature;
import com.belronor.android.framework.map.overlay.rasterlayer.model.ITileMap;
import com.belronor.android.framework.map.settings.Polling;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class CompositeDataProviderDataHelper implements IOverlayDataProviderDataHelper {

    private final List<IOverlayDataProviderDataHelper> mDataHelpers = new ArrayList<>();

    /**
     * The list is copied, so later changes to the caller's list do not affect this composite.
     */
    CompositeDataProviderDataHelper(List<IOverlayDataProviderDataHelper> dataHelpers) {
        if (dataHelpers != null) {
            mDataHelpers.addAll(dataHelpers);
        }
    }

    /**
     * Returns the first non-null identifier in list order, or null if no helper knows the tile map
     * or there are no helpers.
     */
    @Override
    public String getTileMapIdentifier(final ITileMap tileMap) {
        String tileMapIdentifier;
        for (IOverlayDataProviderDataHelper dataHelper : mDataHelpers) {
            tileMapIdentifier = dataHelper.getTileMapIdentifier(tileMap);
            if (tileMapIdentifier != null) {
                return tileMapIdentifier;
            }
        }

        return null;
    }

    @Override
    public String getPastLayerIdentifier(Map<String, String> dataProviderParameters) {
        return null;
    }

    @Override
    public String getFutureLayerIdentifier(Map<String, String> dataProviderParameters) {
        return null;
    }

    /**
     * -1 marks "nothing seen yet", so with no helpers the result is -1. For example, helpers
     * reporting 60000 and 30000 give 30000.
     */
    @Override
    public long getTileMapsPollingPeriod(final Polling pollingInfo) {
        long minPollingPeriod = -1;

        for (IOverlayDataProviderDataHelper dataHelper : mDataHelpers) {
            long overlayDataProviderPollingPeriod = dataHelper.getTileMapsPollingPeriod(pollingInfo);

            if (minPollingPeriod == -1 || overlayDataProviderPollingPeriod < minPollingPeriod) {
                minPollingPeriod = overlayDataProviderPollingPeriod;
            }
        }

        return minPollingPeriod;
    }

    @Override
    public void putDataProviderLayerID(final Map<OverlayDataProvider, Set<String>> dataProviderLayers,
                                       final String layerID) {

    }

    /**
     * putAll means a later helper's list replaces an earlier one under the same key instead of
     * being combined with it.
     */
    @Override
    public Map<String, List<ITileMap>> getPastTileMaps(final Map<OverlayDataProvider, OverlayDataProviderDataHolder> overlayDataHolders) {
        Map<String, List<ITileMap>> tileMaps = new HashMap<String, List<ITileMap>>();

        for (IOverlayDataProviderDataHelper dataHelper : mDataHelpers) {
            tileMaps.putAll(dataHelper.getPastTileMaps(overlayDataHolders));
        }

        return tileMaps;
    }

    /**
     * Merged the same way as past tile maps: a later helper wins on a key clash.
     */
    @Override
    public Map<String, List<ITileMap>> getModelRunTileMaps(final Map<OverlayDataProvider, OverlayDataProviderDataHolder> overlayDataHolders) {
        Map<String, List<ITileMap>> tileMaps = new HashMap<String, List<ITileMap>>();

        for (IOverlayDataProviderDataHelper dataHelper : mDataHelpers) {
            tileMaps.putAll(dataHelper.getModelRunTileMaps(overlayDataHolders));
        }

        return tileMaps;
    }

    @Override
    public String getGeoFeatureId(Map<String, String> dataProviderParameters) {
        return null;
    }

    @Override
    public String getGeoFeatureId(IGeoFeature geoFeature) {
        return null;
    }

    /**
     * A feature id returned by more than one helper keeps the value from the last of them.
     */
    @Override
    public Map<String, IGeoFeature> getGeoFeatures(Map<OverlayDataProvider, OverlayDataProviderDataHolder> overlayDataHolders) {
        Map<String, IGeoFeature> geoFeatures = new HashMap<String, IGeoFeature>();

        for (IOverlayDataProviderDataHelper dataHelper : mDataHelpers) {
            geoFeatures.putAll(dataHelper.getGeoFeatures(overlayDataHolders));
        }

        return geoFeatures;
    }

    @Override
    public void putDataProviderGeoFeatureId(Map<OverlayDataProvider, Set<String>> dataProviderGeoFeatureIds, String geoFeatureId) {

    }

    @Override
    public GeoObjectsLoader getGeoObjectsLoader(String overlayIdentifier, String overlayCategoryIdentifier, String url, GeoDataType geoDataType, boolean isDeclutteringEnabled, GeoOverlayFilter filter) {
        return null;
    }
}
