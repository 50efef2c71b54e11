/*
 * Declares how a provider builds its server requests. The put…Params methods fill a Bundle from
 * map settings, and the matching get…RequestUrl methods take that same Bundle plus a data holder
 * to produce the feature or tile map URL. Per-tile and geo data URLs are built from tile
 * coordinates, or from bounds, zoom, pixel size and styles.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.os.Bundle;

import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;
import com.belronor.android.framework.map.overlay.geodata.model.IGeoFeature;
import com.belronor.android.framework.map.overlay.rasterlayer.model.ITileMap;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;

import java.util.Map;

public interface IOverlayDataProviderServerConnector {

    void putGeoFeaturesRequestParams(Bundle params, WSIMapSettingsManager wsiMapSettingsManager);

    String getGeoFeaturesRequestUrl(Bundle params, OverlayDataProviderDataHolder overlayDataProviderDataHolder) throws ConnectionException;

    void putTileMapsRequestParams(Bundle params, WSIMapSettingsManager wsiMapSettingsManager);

    String getTileMapsRequestUrl(Bundle params, OverlayDataProviderDataHolder overlayDataProviderDataHolder) throws ConnectionException;

    /**
     * Row, column and zoom address one tile within daoLayer.
     */
    String getTileRequestUrl(int row, int column, int zoom, ITileMap daoLayer, WSIMapSettingsManager wsiMapSettingsManager);

    String getGeoDataRequestUrl(IGeoFeature overlayFeatureDAO, LatLngBounds bounds, int zoom, int width, int height, WSIMapSettingsManager wsiMapSettingsManager, Map<String, String> styles);

    void putGeoDataRequestParams(Map<String, String> params, GeoDataCollection geoDataCollection);
}
