/*
 * Builds TeSerra 3.0 request URLs and downloads its JSON documents. Callers first use
 * putTileMapsRequestParams or putGeoFeaturesRequestParams to copy the configured domain, release,
 * culture, member ID and map ID into a Bundle. The capability.json and settings.json URLs are then
 * built from that Bundle as five path segments. Tile and geo-data URLs are built differently:
 * placeholders in the href template of each tile map or geo feature are filled with that object's
 * own values plus the culture from the settings manager. Tile maps and geo features of other types
 * yield a null URL.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;
import com.belronor.android.framework.map.overlay.geodata.model.IGeoFeature;
import com.belronor.android.framework.map.overlay.geodata.model.ITeSerra30GeoFeature;
import com.belronor.android.framework.map.overlay.rasterlayer.model.ITeSerra30TileMap;
import com.belronor.android.framework.map.overlay.rasterlayer.model.ITileMap;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.overlaydataprovider.TeSerra;
import com.belronor.android.framework.map.settings.overlaydataprovider.WSIMapOverlayDataProviderSettings;
import com.belronor.android.framework.utils.ServerConnectivityUtils;
import com.belronor.android.framework.utils.ServiceUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class TeSerra30ServerConnector implements ITeSerra30ServerConnector {
    
    /**
     * Also prefixes the Bundle keys below, so the domain key, for example, is
     * TeSerra30ServerConnector_domain, which keeps these entries apart from unprefixed keys in the
     * same Bundle.
     */
    private static final String TAG = TeSerra30ServerConnector.class.getSimpleName();
    
    private static final String PARAM_T3_DOMAIN = TAG + "_domain";
    private static final String PARAM_T3_RELEASE = TAG + "_release";
    private static final String PARAM_T3_CULTURE = TAG + "_culture";
    private static final String PARAM_T3_MEMBER_ID = TAG + "_member_id";
    private static final String PARAM_T3_MAP_ID = TAG + "_map_id";
    
    //constants for TeSerra URL template placeholders
    private static final String URL_PARAMETER_CACHE_MODIFIER = "{s}";
    /**
     * Placeholders are matched literally, braces included, and appendTileURLParameter replaces
     * each one at most once per URL.
     */
    private static final String URL_PARAMETER_CULTURE = "{l}";
    private static final String URL_PARAMETER_CIPHER = "{c}";
    private static final String URL_PARAMETER_EXTENSION = "{e}";
    private static final String URL_PARAMETER_X = "{x}";
    private static final String URL_PARAMETER_Y = "{y}";
    private static final String URL_PARAMETER_ZOOM = "{z}";
    private static final String URL_PARAMETER_LAYER_ID = "{n}";
    private static final String URL_PARAMETER_MODEL_RUN = "{m}";
    private static final String URL_PARAMETER_VALID_TIME = "{v}";
    private static final String URL_PARAMETER_ITERATION = "{i}";
    
    /**
     * The URL depends only on the Bundle filled by putTileMapsRequestParams, and it is the same
     * capability.json URL that getGeoFeaturesRequestUrl returns.
     */
    @Override
    public String getTileMapsRequestUrl(final Bundle params,
                                        final OverlayDataProviderDataHolder overlayDataHolder) {
        return getCapabilitiesJsonRequestUrl(params);
    }

    @Override
    public void putTileMapsRequestParams(final Bundle dataSourceAdapterParameters,
                                         final WSIMapSettingsManager settingsManager) {
        putDataRequestParams(dataSourceAdapterParameters, settingsManager);
    }
    
    /**
     * Downloads capability.json as UTF-8 text and parses it whole; a body that does not parse as a
     * JSON object raises JSONException.
     */
    @Override
    public JSONObject getCapabilityJSON(final Bundle params) throws ConnectionException,
                                                                    JSONException {
        final String capabilityJsonRequestUrl = getCapabilitiesJsonRequestUrl(params);
        if (MapConfigInfo.DEBUG) {
            Log.d(TAG, "getCapabilityJSON :: loading capability.json using URL: [" + capabilityJsonRequestUrl + "]");
        }
        return new JSONObject(ServerConnectivityUtils.loadResourceAsString(capabilityJsonRequestUrl, "UTF-8"));
    }

    /**
     * Called by initTeSerraLayersSettingsIfNeeded while that holder is still null; the response
     * must be a single JSON object or JSONException is thrown.
     */
    @Override
    public JSONObject getSettingsJSON(final Bundle params) throws ConnectionException,
                                                                   JSONException {
        final String teSerraLayersSettingsRequestURL = getTeSerraLayersSettingsRequestURL(params);
        if (MapConfigInfo.DEBUG) {
            Log.d(TAG, "getSettingsJSON :: getting settings.json, URL: [" + teSerraLayersSettingsRequestURL + "]");
        }
        return new JSONObject(ServerConnectivityUtils.loadResourceAsString(teSerraLayersSettingsRequestURL,
                                                                           "UTF-8"));
    }
    

    /**
     * Returns null for any tile map that is not an ITeSerra30TileMap; otherwise every placeholder
     * is filled from the tile map, the settings and the tile coordinates.
     */
    @Override
    public String getTileRequestUrl(final int x,
                                    final int y,
                                    final int zoom,
                                    final ITileMap tileMap,
                                    final WSIMapSettingsManager settingsManager) {
        String requestURL = null;
        if (tileMap instanceof ITeSerra30TileMap) {
            final ITeSerra30TileMap teSerra30TileMap = (ITeSerra30TileMap)tileMap;
            
            //appending values to request URL template
            StringBuilder requestURLBuilder = new StringBuilder(teSerra30TileMap.getHref());
            // getNextServerIndex is called once for each URL built, and its result fills the {s}
            // slot.
            appendTileURLParameter(requestURLBuilder,
                                   URL_PARAMETER_CACHE_MODIFIER,
                                   String.valueOf(teSerra30TileMap.getNextServerIndex())); // getting server index
            
            final WSIMapOverlayDataProviderSettings dataProviderSettings = settingsManager.getSettings(WSIMapOverlayDataProviderSettings.class);
            
            // The culture is read from the settings manager rather than from the request Bundle.
            appendTileURLParameter(requestURLBuilder,
                                   URL_PARAMETER_CULTURE,
                                   dataProviderSettings.getTeSerraConfiguration().getCulture());
            appendTileURLParameter(requestURLBuilder,
                                   URL_PARAMETER_CIPHER,
                                   teSerra30TileMap.getCipher()); // this should be set during tiles' configuration loading
            appendTileURLParameter(requestURLBuilder,
                                   URL_PARAMETER_LAYER_ID,
                                   String.valueOf(teSerra30TileMap.getLayerId())); // this should be set during tiles' configuration loading
            appendTileURLParameter(requestURLBuilder,
                                   URL_PARAMETER_MODEL_RUN,
                                   teSerra30TileMap.getModelRun()); // this should be set during tiles' configuration loading
            appendTileURLParameter(requestURLBuilder,
                                   URL_PARAMETER_VALID_TIME,
                                   teSerra30TileMap.getVersion()); // this should be set during tiles' configuration loading
            // Only the first iteration value is used, so getIterations must return at least one
            // element or an ArrayIndexOutOfBoundsException follows.
            appendTileURLParameter(requestURLBuilder,
                                   URL_PARAMETER_ITERATION,
                                   String.valueOf(teSerra30TileMap.getIterations()[0])); // this should be set during tiles' configuration loading
            // Each call searches the whole builder from the start, so the order of replacements is
            // irrelevant unless an inserted value itself contains placeholder text.
            appendTileURLParameter(requestURLBuilder, URL_PARAMETER_ZOOM,  String.valueOf(zoom));
            appendTileURLParameter(requestURLBuilder, URL_PARAMETER_X,  String.valueOf(x));
            // y goes through ServiceUtils.invertTileCoordinate with the same zoom before it is
            // substituted, while x and zoom go in unchanged.
            appendTileURLParameter(requestURLBuilder, URL_PARAMETER_Y,  String.valueOf(ServiceUtils.invertTileCoordinate(y, zoom)));
            appendTileURLParameter(requestURLBuilder, URL_PARAMETER_EXTENSION,  teSerra30TileMap.getImageFormat()); // this should be set during tiles' configuration loading
            
            // Any placeholder whose value was null or empty stays in the URL as literal text such
            // as {m}.
            requestURL = requestURLBuilder.toString();
        }
        return requestURL;
    }
    
    /**
     * Writes the same Bundle entries as putTileMapsRequestParams, so either method prepares the
     * capability and settings requests.
     */
    @Override
    public void putGeoFeaturesRequestParams(Bundle dataSourceAdapterParameters,
                                            WSIMapSettingsManager settingsManager) {
        putDataRequestParams(dataSourceAdapterParameters, settingsManager);
    }
    
    @Override
    public String getGeoFeaturesRequestUrl(final Bundle params,
                                           final OverlayDataProviderDataHolder overlayDataHolder) throws ConnectionException {
        return getCapabilitiesJsonRequestUrl(params);
    }
    
    @Override
    public void putGeoDataRequestParams(final Map<String, String> params,
                                        final GeoDataCollection geoDataCollection) {
        // so far no such params are needed for TeSerra v3.0 provider
    }
    
    /**
     * Returns null unless geoFeature is an ITeSerra30GeoFeature; the template is filled like a
     * tile URL, and the visible region can be added as a query string.
     */
    @Override
    public String getGeoDataRequestUrl(final IGeoFeature geoFeature,
                                       final LatLngBounds visibleMapRegion,
                                       final int mapViewWidthPixels,
                                       final int mapViewHeightPixels,
                                       final int zoomLevel,
                                       final WSIMapSettingsManager settingsManager,
                                       final Map<String, String> requestParams) {
        String requestURL = null;
        if (geoFeature instanceof ITeSerra30GeoFeature) {
            final ITeSerra30GeoFeature teSerra30GeoFeature = (ITeSerra30GeoFeature)geoFeature;
            
            //appending values to request URL template
            final StringBuilder requestURLBuilder = new StringBuilder(teSerra30GeoFeature.getHref());
            appendTileURLParameter(requestURLBuilder,
                                   URL_PARAMETER_CACHE_MODIFIER,
                                   String.valueOf(teSerra30GeoFeature.getNextServerIndex())); // getting server index
            
            final WSIMapOverlayDataProviderSettings dataProviderSettings = settingsManager.getSettings(WSIMapOverlayDataProviderSettings.class);
            
            appendTileURLParameter(requestURLBuilder,
                                   URL_PARAMETER_CULTURE,
                                   dataProviderSettings.getTeSerraConfiguration().getCulture());
            appendTileURLParameter(requestURLBuilder,
                                   URL_PARAMETER_CIPHER,
                                   teSerra30GeoFeature.getCipher());
            // The feature ID fills the {n} layer slot; unlike tile URLs, no model-run value is
            // substituted, so a {m} in the href stays as it is.
            appendTileURLParameter(requestURLBuilder,
                                   URL_PARAMETER_LAYER_ID,
                                   teSerra30GeoFeature.getFeatureId());
            appendTileURLParameter(requestURLBuilder,
                                   URL_PARAMETER_VALID_TIME,
                                   teSerra30GeoFeature.getVersion()); // this should be set during tiles' configuration loading
            appendTileURLParameter(requestURLBuilder,
                                   URL_PARAMETER_ITERATION,
                                   String.valueOf(teSerra30GeoFeature.getIterations()[0])); // this should be set during tiles' configuration loading
            // Zoom, x and y are all filled with 0, so the path names no particular tile; the
            // visible region goes into the query string below instead.
            appendTileURLParameter(requestURLBuilder, URL_PARAMETER_ZOOM,  String.valueOf(0));
            appendTileURLParameter(requestURLBuilder, URL_PARAMETER_X,  String.valueOf(0));
            appendTileURLParameter(requestURLBuilder, URL_PARAMETER_Y,  String.valueOf(0));
            appendTileURLParameter(requestURLBuilder, URL_PARAMETER_EXTENSION,  teSerra30GeoFeature.getExtension()); // this should be set during tiles' configuration loading
            
            // Example: a southwest corner at latitude 10, longitude 20 and a northeast corner at
            // latitude 30, longitude 40, at zoom 5, append
            // ?left=20.0&right=40.0&top=30.0&bottom=10.0&zoom=5; with null bounds no query string
            // is added.
            if(null != visibleMapRegion) {
                final StringBuilder sb = new StringBuilder();
                sb.append("?").append("left=").append(visibleMapRegion.southwest.longitude).append("&");    
                sb.append("right=").append(visibleMapRegion.northeast.longitude).append("&");    
                sb.append("top=").append(visibleMapRegion.northeast.latitude).append("&");    
                sb.append("bottom=").append(visibleMapRegion.southwest.latitude).append("&");
                sb.append("zoom=").append(zoomLevel);
                requestURLBuilder.append(sb.toString());
            }
            
            requestURL = requestURLBuilder.toString();
        }
        return requestURL;
    }
    
    /**
     * Stores the five TeSerra configuration values under the prefixed keys that
     * getCapabilitiesJsonRequestUrl and getTeSerraLayersSettingsRequestURL read back.
     */
    private static void putDataRequestParams(final Bundle requestParams,
                                             final WSIMapSettingsManager settingsManager) {
        
        final WSIMapOverlayDataProviderSettings dataProviderSettings = settingsManager.getSettings(WSIMapOverlayDataProviderSettings.class);
        
        final TeSerra teSerraConfigSettings = dataProviderSettings.getTeSerraConfiguration();
        
        requestParams.putString(PARAM_T3_DOMAIN, teSerraConfigSettings.getDomain());
        requestParams.putString(PARAM_T3_RELEASE, teSerraConfigSettings.getRelease());
        requestParams.putString(PARAM_T3_CULTURE, teSerraConfigSettings.getCulture());
        requestParams.putString(PARAM_T3_MEMBER_ID, teSerraConfigSettings.getMemberId());
        requestParams.putString(PARAM_T3_MAP_ID, teSerraConfigSettings.getMapId());
    }
    
    /**
     * Example: domain D, release R, culture C, member M and map P give
     * D/R/C/M/P/capability.json?trim=false; a key missing from the Bundle puts the text null into
     * its segment.
     */
    private static String getCapabilitiesJsonRequestUrl(final Bundle params) {
        return new StringBuilder().append(params.getString(PARAM_T3_DOMAIN)).append("/")
                       .append(params.getString(PARAM_T3_RELEASE)).append("/")
                       .append(params.getString(PARAM_T3_CULTURE)).append("/")
                       .append(params.getString(PARAM_T3_MEMBER_ID)).append("/")
                       .append(params.getString(PARAM_T3_MAP_ID)).append("/")
                       .append("capability.json").append("?")
                       .append("trim").append("=").append(false)
                       .toString();
    }
    
    /**
     * Method searches in {@code urlBuilder} for first substring that matches patter {@code paramPtrn} and
     * replaces it with provided parameter values.
     * @param urlBuilder - existing {@link StringBuilder} instance
     * @param paramPtrn - parameter pattern
     * @param paramValue - string value for corresponding parameter
     */
    private static void appendTileURLParameter(final StringBuilder urlBuilder,
                                               final String paramPtrn,
                                               final String paramValue) {
        // Example: with the template {z}/{x}/{y}.{e} and zoom 3, the result is 3/{x}/{y}.{e}; a
        // second {z} in the template would stay untouched, and a null or empty value leaves {z}
        // itself unchanged.
        if (!TextUtils.isEmpty(paramValue)) {
            final int paramIndex = urlBuilder.indexOf(paramPtrn);
            if (-1 != paramIndex) {
                urlBuilder.replace(paramIndex, paramIndex + paramPtrn.length(), paramValue);
            }
        }
    }

    /**
     * Uses the same five segments as the capability URL but ends in settings.json and has no query
     * string.
     */
    private static String getTeSerraLayersSettingsRequestURL(final Bundle params) {
        return new StringBuilder().append(params.getString(PARAM_T3_DOMAIN)).append("/")
                       .append(params.getString(PARAM_T3_RELEASE)).append("/")
                       .append(params.getString(PARAM_T3_CULTURE)).append("/")
                       .append(params.getString(PARAM_T3_MEMBER_ID)).append("/")
                       .append(params.getString(PARAM_T3_MAP_ID)).append("/")
                       .append("settings.json")
                       .toString();
    }
    
}
