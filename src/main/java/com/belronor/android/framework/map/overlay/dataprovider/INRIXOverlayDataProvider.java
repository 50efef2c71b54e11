/*
 * INRIX-backed provider of both traffic tiles and traffic incident features. Loading does not
 * fetch a catalogue: it builds one tile map or one geo feature locally, with a fixed INRIX id and
 * the current GMT time as its version, and stores it in the data holder registered under this
 * provider's alias. Putting request parameters adds an auth token from the INRIX server connector
 * to the Bundle. The load methods read that token only for a debug log. URL building and extra geo
 * parameters are passed straight to the shared INRIX connector.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.exception.XmlParseException;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;
import com.belronor.android.framework.map.overlay.geodata.model.GeoFeatureInstancesProvider;
import com.belronor.android.framework.map.overlay.geodata.model.IGeoFeature;
import com.belronor.android.framework.map.overlay.geodata.model.IINRIXGeoFeature;
import com.belronor.android.framework.map.overlay.rasterlayer.model.IINRIXTileMap;
import com.belronor.android.framework.map.overlay.rasterlayer.model.ITileMap;
import com.belronor.android.framework.map.overlay.rasterlayer.model.TileMapInstancesProvider;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.utils.Constants;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

class INRIXOverlayDataProvider extends AbstractOverlayDataProvider {

    private static final String PARAM_INRIX_AUTH_TOKEN = "inrix_auth_token";

    /**
     * The single tile map is limited to zoom levels 0 through 16.
     */
    private static final int TILES_MIN_ZOOM = 0;
    private static final int TILES_MAX_ZOOM = 16;

    /**
     * A fixed-width yyyyMMddHHmmss format in GMT makes version strings independent of the device
     * time zone. They also sort as text in time order.
     */
    private static final DateFormat TILE_MAP_VERSION_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Constants.SERVICE_LOCALE);
    static{
        TILE_MAP_VERSION_FORMAT.setTimeZone(Constants.GMT);
    }
    private static final DateFormat GEO_FEATURE_VERSION_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Constants.SERVICE_LOCALE);
    static{
        GEO_FEATURE_VERSION_FORMAT.setTimeZone(Constants.GMT);
    }


    INRIXOverlayDataProvider(final OverlayDataProvider providerAlias) {
        super( providerAlias, new INRIXDataHelper( providerAlias ) );
    }


    @Override
    public String toString() {
        return OverlayDataProvider.INRIX.toString();
    }

    @Override
    public boolean isTilesDataExpired(
            final Bundle params, 
            final Map<OverlayDataProvider, OverlayDataProviderDataHolder> overlayDataHolders) {

        // overlayDataHolders must contain an entry for mProviderAlias; otherwise get returns null
        // and the call throws.
        return overlayDataHolders.get( mProviderAlias ).isTilesDataExpired( params );
    }


    @Override
    public void loadTileMapsData(
            final Bundle params, 
            final Map<OverlayDataProvider, OverlayDataProviderDataHolder> overlayDataHolders)
                    throws ConnectionException, XmlParseException {

        final String serverAuthToken = params.getString( PARAM_INRIX_AUTH_TOKEN );
        // The token appears in the log only as "***" or "null", so its value is never written out.
        if ( MapConfigInfo.DEBUG ) Log.d( mTag, "loadTileMapsData :: updating tile maps, server authentication token [" + ( serverAuthToken == null ? "null" : "***" ) + "]" );

        final List<ITileMap> tileMaps = new ArrayList<ITileMap>();
        // The cast assumes TileMapInstancesProvider returns an IINRIXTileMap for this alias.
        final IINRIXTileMap tileMap = (IINRIXTileMap) TileMapInstancesProvider.getTileMap( mProviderAlias );

        tileMap.setInrixId( INRIXDataHelper.PAST_LAYER_IDENTIFIER );
        // Stamping the current time gives each load a new version string.
        tileMap.setVersion( TILE_MAP_VERSION_FORMAT.format( new Date() ) );
        tileMap.setMinZoom( TILES_MIN_ZOOM );
        tileMap.setMaxZoom( TILES_MAX_ZOOM );

        tileMaps.add( tileMap );

        // Only past tile maps are set, consistent with the helper having no future layer.
        overlayDataHolders.get( mProviderAlias ).setPastTileMaps( mDataHelper, tileMaps );
    }


    @Override
    public String getTileRequestUrl(final int x, final int y, final int zoom,
            final ITileMap tileMap, final WSIMapSettingsManager mapSettingsManager) {
        return OverlayDataProviderServerConnector.INRIX.getInstance().
                getTileRequestUrl( x, y, zoom, tileMap, mapSettingsManager );
    }


    @Override
    public void putTileMapsRequestParams(final Bundle params, final WSIMapSettingsManager mapSettingsManager) 
            throws XmlParseException, ConnectionException {
        // Order: the base parameters go in first, then the token, then the connector's own
        // parameters, which replace any earlier value under the same key. If getAuthToken throws,
        // the Bundle keeps only the base parameters.
        super.putTileMapsRequestParams(params, mapSettingsManager);

        final IINRIXServerConnector inrixServerConnetor = (IINRIXServerConnector) 
                OverlayDataProviderServerConnector.INRIX.getInstance();

        params.putString(PARAM_INRIX_AUTH_TOKEN, inrixServerConnetor.
                getAuthToken( mapSettingsManager ) );

        inrixServerConnetor.putTileMapsRequestParams( params, mapSettingsManager );
    }


    @Override
    public String getGeoDataRequestUrl(
            final IGeoFeature geoFeature,
            final LatLngBounds visibleMapRegion,
            final int mapViewWidthPixels,
            final int mapViewHeightPixels,
            final int zoomLevel,
            final WSIMapSettingsManager mapSettingsManager,
            final Map<String, String> geoFeatureRequestParams) {

        return OverlayDataProviderServerConnector.INRIX.getInstance().getGeoDataRequestUrl( 
                geoFeature, 
                visibleMapRegion, 
                mapViewWidthPixels, 
                mapViewHeightPixels, 
                zoomLevel, 
                mapSettingsManager, 
                geoFeatureRequestParams );
    }

    @Override
    public boolean isGeoFeaturesDataExpired(final Bundle params, 
            final Map<OverlayDataProvider, OverlayDataProviderDataHolder> overlayDataHolders) {

        // As with tiles, the entry for mProviderAlias must be present.
        return overlayDataHolders.get( mProviderAlias ).isGeoFeaturesDataExpired( params );
    }


    @Override
    public void loadGeoFeaturesData(
            final Bundle params, 
            final Map<OverlayDataProvider, OverlayDataProviderDataHolder> overlayDataHolders)
                    throws ConnectionException, XmlParseException {
        final String serverAuthToken = params.getString( PARAM_INRIX_AUTH_TOKEN );

        if ( MapConfigInfo.DEBUG ) Log.d( mTag, "loadGeoFeaturesData :: " +
                "Updating tile maps, server authentication token [" + ( serverAuthToken == null ? "null" : "***" ) + "]" );

        final List<IGeoFeature> geoFeatures = new ArrayList<IGeoFeature>();
        // The cast assumes GeoFeatureInstancesProvider returns an IINRIXGeoFeature for this alias.
        final IINRIXGeoFeature geoFeature = (IINRIXGeoFeature) 
                GeoFeatureInstancesProvider.getGeoFeature( mProviderAlias );

        geoFeature.setInrixId( INRIXDataHelper.GEO_FEATURE_ID );
        geoFeature.setVersion( GEO_FEATURE_VERSION_FORMAT.format( new Date() ) );

        geoFeatures.add( geoFeature );

        // Stores a list holding exactly one feature, with id GEO_FEATURE_ID and a fresh timestamp
        // version.
        overlayDataHolders.get( mProviderAlias ).setGeoFeatures( mDataHelper, geoFeatures );

    }


    @Override
    public void putGeoFeaturesRequestParams(final Bundle params, final WSIMapSettingsManager mapSettingsManager)
            throws XmlParseException, ConnectionException {
        // Same order as for tiles: base parameters, then the token, then the connector's geo
        // feature parameters.
        super.putGeoFeaturesRequestParams(params, mapSettingsManager);

        final IINRIXServerConnector inrixServerConnetor = (IINRIXServerConnector) 
                OverlayDataProviderServerConnector.INRIX.getInstance();

        params.putString(PARAM_INRIX_AUTH_TOKEN, inrixServerConnetor.
                getAuthToken( mapSettingsManager ) );

        inrixServerConnetor.putGeoFeaturesRequestParams( params, mapSettingsManager );
    }


    @Override
    public void putGeoDataRequestParams(
            final Map<String, String> geoFeatureRequestParams,
            final GeoDataCollection geoDataCollection) {

        OverlayDataProviderServerConnector.INRIX.getInstance().
        putGeoDataRequestParams( geoFeatureRequestParams, geoDataCollection );
    }


    /**
     * Unparceling returns the instance held by OverlayDataProvider.INRIX, so a round trip through
     * a Parcel yields that same shared object. The cast requires that instance to be an
     * INRIXOverlayDataProvider.
     */
    public static final Parcelable.Creator<INRIXOverlayDataProvider> CREATOR = new Parcelable.Creator<INRIXOverlayDataProvider>() {

        @Override
        public INRIXOverlayDataProvider createFromParcel(Parcel source) {
            // the provider is a shared instance, nothing is read from the parcel
            return (INRIXOverlayDataProvider) OverlayDataProvider.INRIX.getOverlayDataProvider();
        }

        @Override
        public INRIXOverlayDataProvider[] newArray(int size) {
            return new INRIXOverlayDataProvider[size];
        }
    };


}
