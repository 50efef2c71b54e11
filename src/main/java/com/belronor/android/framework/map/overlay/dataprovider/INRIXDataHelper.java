/*
 * Maps INRIX tile maps and geo features to identifiers and supplies fixed INRIX settings. The past
 * layer is always "TRAFFIC", there is no future layer, and the polling period is fixed. A geo
 * objects loader is supplied only for traffic incidents. The constants are shared with
 * INRIXOverlayDataProvider, which stamps them onto the tile map and feature it builds, so the ids
 * read back here match.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.model.IGeoFeature;
import com.belronor.android.framework.map.overlay.geodata.model.IINRIXGeoFeature;
import com.belronor.android.framework.map.overlay.rasterlayer.model.IINRIXTileMap;
import com.belronor.android.framework.map.overlay.rasterlayer.model.ITileMap;
import com.belronor.android.framework.map.settings.Polling;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayFilter;

import java.util.Map;

class INRIXDataHelper extends AbstractOverlayDataProviderDataHelper {

    static final String PAST_LAYER_IDENTIFIER = "TRAFFIC";
    static final String GEO_FEATURE_ID = "TRAFFIC_INCIDENTS";

    INRIXDataHelper(OverlayDataProvider providerAlias) {
        super( providerAlias );
    }

    @Override
    public String getTileMapIdentifier(final ITileMap tileMap) {
        String geoFeatureIdentifier = null;
        // Any other map type yields null, which CompositeTilesDataProvider treats as "not handled
        // by this provider".
        if ( tileMap instanceof IINRIXTileMap ) {
            geoFeatureIdentifier = ((IINRIXTileMap) tileMap).getInrixId();
        }
        return geoFeatureIdentifier;
    }

    @Override
    public String getPastLayerIdentifier( final Map<String, String> dataProviderParameters ) {
        return PAST_LAYER_IDENTIFIER;
    }

    @Override
    public String getFutureLayerIdentifier( final Map<String, String> dataProviderParameters ) {
        // Returns null whatever the parameters, so no future tile layer is identified.
        return null;
    }

    @Override
    public long getTileMapsPollingPeriod( final Polling pollingInfo ) {
        // fixed 15 minutes polling period
        return 900000L;
    }

    @Override
    public String getGeoFeatureId( final Map<String, String> dataProviderParameters ) {
        return GEO_FEATURE_ID;
    }

    @Override
    public String getGeoFeatureId(final IGeoFeature geoFeature) {
        String geoFeatureIdentifier = null;
        // A feature that is not an IINRIXGeoFeature yields a null id.
        if ( geoFeature instanceof IINRIXGeoFeature ) {
            geoFeatureIdentifier = ((IINRIXGeoFeature) geoFeature).getInrixId();
        }
        return geoFeatureIdentifier;
    }

    @Override
    public GeoObjectsLoader getGeoObjectsLoader(final String overlayIdentifier,
            final String overlayCategoryIdentifier,
            final String url,
            final GeoDataType geoDataType,
            final boolean isDeclutteringEnabled, 
            final GeoOverlayFilter dataFilter) {
        // Every other GeoDataType gets a null loader, which callers must handle.
        return GeoDataType.TRAFFIC_INCIDENT == geoDataType ? new INRIXTrafficIncidentsLoader(
                overlayIdentifier, 
                overlayCategoryIdentifier, 
                url, 
                geoDataType, 
                isDeclutteringEnabled) : null;
    }
}
