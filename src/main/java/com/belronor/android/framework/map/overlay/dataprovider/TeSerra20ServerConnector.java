/*
 * Builds TeSerra 2.0 request URLs from three values that putDataRequestParams copies from settings
 * into the request Bundle: the layer-tiles base URL, the token shared key and the member ID.
 * Catalogue URLs append tiles.axd or features.axd plus a token taken from the data holder, and
 * token URLs ask token.axd with the key and member ID. Tile URLs fill the tile map's href pattern,
 * and geo-data URLs extend a feature's href with the visible bounds. If the put step has not run
 * on a Bundle, getString yields null and the builders append the text "null".
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;
import com.belronor.android.framework.map.overlay.geodata.model.IGeoFeature;
import com.belronor.android.framework.map.overlay.geodata.model.ITeSerra20GeoFeature;
import com.belronor.android.framework.map.overlay.rasterlayer.model.ITeSerra20TileMap;
import com.belronor.android.framework.map.overlay.rasterlayer.model.ITileMap;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.overlaydataprovider.WSIMapOverlayDataProviderSettings;
import com.belronor.android.framework.utils.ServerConnectivityUtils;
import com.belronor.android.framework.utils.ServiceUtils;

import java.text.MessageFormat;
import java.util.Map;

/**
 * Utility class - encapsulates server back-end related functionality for retrieving
 * data from TeSerra2.0.
 * 
 */
class TeSerra20ServerConnector implements ITeSerra20ServerConnector {
    private static final String TAG = TeSerra20ServerConnector.class.getSimpleName();
	/**
	 * Keys are prefixed with the class's simple name, e.g.
	 * "TeSerra20ServerConnector_layer_tiles_url", so they stay apart from other entries in the
	 * shared Bundle.
	 */
	private static final String PARAM_T2_LAYER_TILES_URL = TAG + "_layer_tiles_url";
	private static final String PARAM_T2_TOKEN_MEMBER_ID = TAG + "_token_member_id";
	private static final String PARAM_T2_TOKEN_SHARED_KEY = TAG + "_token_shared_key";

	@Override
	public void putTileMapsRequestParams(final Bundle requestParams, final WSIMapSettingsManager wsiMapSettingsManager) {
		putDataRequestParams(requestParams, wsiMapSettingsManager);
	}

	@Override
	public String getTileMapsRequestUrl(final Bundle requestParams, 
										final OverlayDataProviderDataHolder overlayDataHolder) throws ConnectionException {
		StringBuilder url = new StringBuilder();
        // The base URL is used as stored, so it must end with a separator for "tiles.axd" to
        // become a path segment, e.g. base B/ gives B/tiles.axd?t=<token>.
        url.append(requestParams.getString(PARAM_T2_LAYER_TILES_URL))
           .append("tiles.axd")
           .append("?t=").append(overlayDataHolder.asTeSerra20OverlayDataProviderDataHolder().getToken(requestParams));
        return url.toString();
	}

    @Override
    public String getTokenFromServer(Bundle requestParams) throws ConnectionException {
        String url = getTokenStringUrlRequest(requestParams);
        // the token URL carries the shared key, so only the base URL is logged
        if(MapConfigInfo.DEBUG) Log.d(TAG, "getToken :: url = [" + requestParams.getString(PARAM_T2_LAYER_TILES_URL) + "token.axd]");
        // The response body is read as UTF-8 text and returned unchanged as the token.
        return ServerConnectivityUtils.loadResourceAsString(url, "UTF-8");
    }

    private static String getTileUrlPath(int x, int y, int z, String imageFormat) {
        // Orders the path as zoom/x/y with the image format as the extension, e.g. x=3, y=5, z=4
        // and png give "4/3/5.png".
        return z + "/" + x + "/" + y + "." + imageFormat;
    }
    
	private String getTokenStringUrlRequest(final Bundle requestParams) {
        StringBuilder url = new StringBuilder();
        // The query is k=shared key, s=S, m=member ID; values are appended without URL encoding.
        url.append(requestParams.getString(PARAM_T2_LAYER_TILES_URL))
           .append("token.axd")
           .append("?k=").append(requestParams.getString(PARAM_T2_TOKEN_SHARED_KEY))
           .append("&").append("s=S")
           .append("&").append("m=").append(requestParams.getString(PARAM_T2_TOKEN_MEMBER_ID));
        return url.toString();
	}

	/**
	 * Overlay data provider specific implementation
	 */

	@Override
	public String getTileRequestUrl(int x, int y, int z, 
							 		final ITileMap tileMap, 
							 		final WSIMapSettingsManager wsiMapSettingsManager) {
	    String url = null;
        // Tile maps of any other type, including null, get a null URL.
        if(tileMap instanceof ITeSerra20TileMap) {
            ITeSerra20TileMap teTeSerra20TileMap = (ITeSerra20TileMap) tileMap;
            // The href acts as a MessageFormat pattern. {0} receives the zoom/x/y path, with y
            // passed through invertTileCoordinate for zoom z, and {1} receives getNextServerIndex.
            url = MessageFormat.format(teTeSerra20TileMap.getHref(), getTileUrlPath(x,
                    ServiceUtils.invertTileCoordinate(y, z), z, teTeSerra20TileMap.getImageFormat()),
                    teTeSerra20TileMap.getNextServerIndex());

        }
		return url;
	}
	
	@Override
	 public void putGeoFeaturesRequestParams(final Bundle requestParams, 
			 final WSIMapSettingsManager wsiMapSettingsManager) {
		 putDataRequestParams(requestParams, wsiMapSettingsManager);
	}
	
	@Override
	public String getGeoFeaturesRequestUrl(final Bundle requestParams, 
			final OverlayDataProviderDataHolder overlayDataHolder) throws ConnectionException {
		StringBuilder url = new StringBuilder();
        url.append(requestParams.getString(PARAM_T2_LAYER_TILES_URL))
           .append("features.axd")
           .append("?t=").append(overlayDataHolder.asTeSerra20OverlayDataProviderDataHolder().getToken(requestParams));
        return url.toString();
	}
	
	@Override
	public String getGeoDataRequestUrl(IGeoFeature geoFeature, LatLngBounds visibleMapRegion,
			int mapViewWidthPixels, int mapViewHeightPixels, int zoomLevel,
			WSIMapSettingsManager wsiMapSettingsManager, Map<String, String> parameters) {
		String url = null;
		// Only TeSerra 2.0 features yield a URL; without visible bounds the bare href is returned.
		if (geoFeature instanceof ITeSerra20GeoFeature) {
			url = geoFeature.getHref();
			
			if(visibleMapRegion!=null)
			{
				// Example: southwest (10, 20), northeast (11, 21) and zoom 5 give the suffix
				// ?left=20.0&right=21.0&top=11.0&bottom=10.0&zoom=5.
				StringBuilder urlParams = new StringBuilder();
				// Left uses the southwest longitude and right the northeast longitude. Query
				// values are appended without URL encoding.
				urlParams.append("?").append("left=").append(visibleMapRegion.southwest.longitude)
	              .append("&").append("right=").append(visibleMapRegion.northeast.longitude)
	              .append("&").append("top=").append(visibleMapRegion.northeast.latitude)
	              .append("&").append("bottom=").append(visibleMapRegion.southwest.latitude)
	              .append("&").append("zoom=").append(zoomLevel);
				
				url+=urlParams.toString();
			}
			
						
		}

		return url;
	}
	
	@Override
	public void putGeoDataRequestParams(Map<String, String> requestParams,
			GeoDataCollection geoDataCollection) {

	}

    private static void putDataRequestParams(final Bundle requestParams, final WSIMapSettingsManager wsiMapSettingsManager) {
    	// Tile-map and geo-feature setup both call this, so they write the same three keys and
    	// either call prepares the Bundle for both catalogue requests and the token request.
    	final WSIMapOverlayDataProviderSettings overlayDataProviderSettings = wsiMapSettingsManager.getSettings(WSIMapOverlayDataProviderSettings.class);
        requestParams.putString(PARAM_T2_LAYER_TILES_URL, overlayDataProviderSettings.getLayerTilesUrl());
        requestParams.putString(PARAM_T2_TOKEN_SHARED_KEY, overlayDataProviderSettings.getTokenSharedKey());
        requestParams.putString(PARAM_T2_TOKEN_MEMBER_ID, overlayDataProviderSettings.getTokenMemeberId());
    }

}
