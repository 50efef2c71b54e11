package com.belronor.android.framework.map.overlay.dataprovider;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.exception.JSONParseException;
import com.belronor.android.framework.exception.XmlParseException;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;
import com.belronor.android.framework.map.overlay.geodata.model.GeoFeatureInstancesProvider;
import com.belronor.android.framework.map.overlay.geodata.model.IGeoFeature;
import com.belronor.android.framework.map.overlay.geodata.model.ITeSerra30GeoFeature;
import com.belronor.android.framework.map.overlay.rasterlayer.model.ITeSerra30TileMap;
import com.belronor.android.framework.map.overlay.rasterlayer.model.ITileMap;
import com.belronor.android.framework.map.overlay.rasterlayer.model.TileMapInstancesProvider;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.geodata.WSIMapGeoDataOverlaySettings;
import com.belronor.android.framework.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;
import com.belronor.android.framework.utils.Constants;
import com.belronor.android.framework.utils.ServiceUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to load TeSerra 3.0 tile maps and geo-features data from the server.
 */
class TeSerra30OverlayDataProvider extends AbstractOverlayDataProvider {

    /**
     * key "s" from capabilities object
     */
    private static final String CAPABILITY_A_CACHE_MODIFIER = "s";
    /**
     * key "_" from capabilities object
     */
    private static final String CAPABILITY_A_LAYER_TYPE = "_";
    /**
     * key "n" from capabilities object
     */
    private static final String CAPABILITY_A_LAYER_TESSERA_ID = "n";
    /**
     * key "uri" from capabilities object
     */
    private static final String CAPABILITY_A_URI = "uri";
    /**
     * key "layers" from capabilities object
     */
    private static final String CAPABILITY_A_LAYERS = "layers";
    /**
     * key "v" from capabilities object
     */
    private static final String CAPABILITY_A_LAYER_VALID_TIMES = "v";
    /**
     * key "m" from capabilities object
     */
    private static final String CAPABILITY_A_LAYER_MODEL_RUNS = "m";
    /**
     * key "t" from "m" array objects
     */
    private static final String CAPABILITY_A_LAYER_MODEL_RUN_TIME = "t";
    /**
     * key "t" from "v" array objects
     */
    private static final String CAPABILITY_A_LAYER_VALID_TIME_VALUE = "t";
    /**
     * key "i" from "v" array objects
     */
    private static final String CAPABILITY_A_LAYER_VALID_TIME_ITERATIONS = "i";
    /**
     * key "c" from "v" array objects
     */
    private static final String CAPABILITY_A_LAYER_VALID_TIME_CIPHER = "c";
    /**
     * key "e" from capabilities object
     */
    private static final String CAPABILITY_A_LAYER_DATA_EXTENSION = "e";
    /**
     * DateFormat with long version of time (yyyyMMddHHmmss pattern)
     */
    private static final DateFormat TESERRA_3_0_LONG_VERSION_VALID_TIME_DATE_FORMAT;
    /**
     * DateFormat with short version of time (yyyyMMddHHmm pattern)
     */
    private static final DateFormat TESERRA_3_0_SHORT_VERSION_VALID_TIME_DATE_FORMAT;

    static {
        // SimpleDateFormat is not thread-safe. These shared instances are only used from
        // getCountOfValidTimesAfterCurrentTime, which is reached from the synchronized load
        // methods of this instance. The GMT zone makes parsed times independent of the device
        // zone.
        TESERRA_3_0_LONG_VERSION_VALID_TIME_DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Constants.SERVICE_LOCALE);
        TESERRA_3_0_LONG_VERSION_VALID_TIME_DATE_FORMAT.setTimeZone(Constants.GMT);
        TESERRA_3_0_SHORT_VERSION_VALID_TIME_DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmm", Constants.SERVICE_LOCALE);
        TESERRA_3_0_SHORT_VERSION_VALID_TIME_DATE_FORMAT.setTimeZone(Constants.GMT);
    }

    /**
     * Bundle parameter key to maximum count of frames that can be used as frames set to create loop from
     */
    private final String PARAM_MAX_FRAMES_FOR_LOOPING = mTag + "_max_frames_for_looping";

    TeSerra30OverlayDataProvider(OverlayDataProvider providerAlias) {
        super(providerAlias, new TeSerra30DataHelper(providerAlias));
    }

    @Override
    public void putTileMapsRequestParams(Bundle paramsBundle, WSIMapSettingsManager settingsManager) throws XmlParseException, ConnectionException {
        super.putTileMapsRequestParams(paramsBundle, settingsManager);
        Set<String> configuredGeoFeatures = settingsManager.getSettings(WSIMapGeoDataOverlaySettings.class).getConfiguredGeoFeatureIds(mProviderAlias);
        // A null set from settings is stored as an empty array so the loader can always build a
        // set from the bundle.
        paramsBundle.putStringArray(PARAM_CONFIGURED_GEO_FEATURE_IDS, configuredGeoFeatures == null
                                           ? new String[0] : configuredGeoFeatures.toArray(new String[configuredGeoFeatures.size()]));
        // The looping limit is needed later in getModelRunJSONObject to pick which model run to
        // use.
        paramsBundle.putInt(PARAM_MAX_FRAMES_FOR_LOOPING, settingsManager.getSettings(WSIMapRasterLayerOverlaySettings.class).getFrameLimitForLooping());
        OverlayDataProviderServerConnector.TESERRA_3_0.getInstance().putTileMapsRequestParams(paramsBundle, settingsManager);
    }

    @Override
    public boolean isTilesDataExpired(Bundle paramsBundle,
                                         Map<OverlayDataProvider, OverlayDataProviderDataHolder> overlayDataHolders) {
        return overlayDataHolders.get(mProviderAlias).isTilesDataExpired(paramsBundle);
    }

    @Override
    public synchronized void loadTileMapsData(Bundle paramsBundle,
                                                 Map<OverlayDataProvider, OverlayDataProviderDataHolder> overlayDataHolders)
            throws ConnectionException, JSONParseException {
        // get data holder by provider
        OverlayDataProviderDataHolder overlayDataHolder = overlayDataHolders.get(mProviderAlias);
        // The check repeats inside the synchronized method, so concurrent callers that both saw
        // expired data trigger only one reload.
        if (overlayDataHolder.isTilesDataExpired(paramsBundle)) {
            loadData(paramsBundle, overlayDataHolder);
        }
    }

    @Override
    public String getTileRequestUrl(int x, int y, int tileZoom, ITileMap tileMap, WSIMapSettingsManager settingsManager) {
        return OverlayDataProviderServerConnector.TESERRA_3_0.getInstance()
                                                             .getTileRequestUrl(x, y, tileZoom, tileMap, settingsManager);
    }

    @Override
    public boolean isFutureDisplayModeSupported() {
        return true;
    }

    @Override
    public void putGeoFeaturesRequestParams(Bundle paramsBundle, WSIMapSettingsManager settingsManager) throws XmlParseException, ConnectionException {
        super.putGeoFeaturesRequestParams(paramsBundle, settingsManager);
        // update bundle with configured layer ids and frames limit for looping
        WSIMapRasterLayerOverlaySettings rasterLayerOverlaySettings = settingsManager.getSettings(WSIMapRasterLayerOverlaySettings.class);
        Set<String> configuredLayerIds = rasterLayerOverlaySettings.getConfiguredDataProviderLayerIDs(mProviderAlias);
        paramsBundle.putStringArray(PARAM_CONFIGURED_LAYER_IDS, configuredLayerIds.toArray(new String[configuredLayerIds.size()]));
        paramsBundle.putInt(PARAM_MAX_FRAMES_FOR_LOOPING, rasterLayerOverlaySettings.getFrameLimitForLooping());

        OverlayDataProviderServerConnector.TESERRA_3_0.getInstance().putGeoFeaturesRequestParams(paramsBundle, settingsManager);
    }

    @Override
    public boolean isGeoFeaturesDataExpired(Bundle paramsBundle,
                                               Map<OverlayDataProvider, OverlayDataProviderDataHolder> overlayDataHolders) {
        return overlayDataHolders.get(mProviderAlias).isGeoFeaturesDataExpired(paramsBundle);
    }

    @Override
    public synchronized void loadGeoFeaturesData(Bundle paramsBundle,
                                                    Map<OverlayDataProvider, OverlayDataProviderDataHolder> overlayDataHolders)
            throws ConnectionException, JSONParseException {
        // get data holder by provider
        OverlayDataProviderDataHolder overlayDataHolder = overlayDataHolders.get(mProviderAlias);
        // The same load serves both tiles and geo-features, so either expiry refreshes everything.
        if (overlayDataHolder.isGeoFeaturesDataExpired(paramsBundle)) {
            loadData(paramsBundle, overlayDataHolder);
        }
    }

    @Override
    public void putGeoDataRequestParams(Map<String, String> urlParameters, GeoDataCollection geoDataCollection) {
        OverlayDataProviderServerConnector.TESERRA_3_0.getInstance().putGeoDataRequestParams(urlParameters, geoDataCollection);
    }

    @Override
    public String getGeoDataRequestUrl(IGeoFeature geoFeature, LatLngBounds visibleMapRegion, int mapViewWidthPixels, int mapViewHeightPixels, int zoomLevel, WSIMapSettingsManager settingsManager, Map<String, String> parameters) {
        return OverlayDataProviderServerConnector.TESERRA_3_0.getInstance().getGeoDataRequestUrl(geoFeature, visibleMapRegion, mapViewWidthPixels, mapViewHeightPixels, zoomLevel, settingsManager, parameters);
    }

    /**
     * Method to load data for tile maps and geo-features
     * @param paramsBundle arguments bundle with additional data
     * @param overlayDataHolder specified data holder where loaded tile maps and geo-features data will be stored
     * @throws ConnectionException
     * @throws JSONParseException
     */
    private void loadData(Bundle paramsBundle, OverlayDataProviderDataHolder overlayDataHolder) throws ConnectionException, JSONParseException {
        ITeSerra30ServerConnector serverConnector = (ITeSerra30ServerConnector) OverlayDataProviderServerConnector.TESERRA_3_0.getInstance();
        // get collections of layer and geo-features ids for which data should be obtained
        Set<String> configuredLayerIds = ServiceUtils.getStringArrParamAsSetFromBundle(paramsBundle, PARAM_CONFIGURED_LAYER_IDS);
        Set<String> configuredGeoFeatureIds = ServiceUtils.getStringArrParamAsSetFromBundle(paramsBundle, PARAM_CONFIGURED_GEO_FEATURE_IDS);
        // setup layers settings if they were not setup before
        TeSerra30OverlayDataProviderDataHolder teSerra30DataHolder = overlayDataHolder.asTeSerra30OverlayDataProviderDataHolder();
        // Layer settings must exist before parsing, because each tile map takes its zoom bounds
        // from getLayerSettings.
        teSerra30DataHolder.initTeSerraLayersSettingsIfNeeded(paramsBundle, configuredLayerIds, configuredGeoFeatureIds);
        try {
            // get json object with get capabilities data
            JSONObject capabilityJSON = serverConnector.getCapabilityJSON(paramsBundle);
            // This runs right after the capabilities request returns and before any parsing. A
            // later parse failure therefore still leaves the holder marked as loaded.
            teSerra30DataHolder.onDataLoaded();
            // parse cache modifiers
            int[] cacheModifiers = parseCacheModifiers(capabilityJSON);
            // Every tile map and geo-feature takes its server index from this array, so an empty
            // or absent list aborts the whole load. Without this check,
            // updateStartingCacheModifierIndex would be driven by a zero length.
            if (cacheModifiers == null || cacheModifiers.length == 0) {
                throw new JSONParseException(
                        "Server didn't returned cache modifiers won't be able to obtain layer data from server");
            }
            // index of cache modifier to start from
            int startingCacheModifierIndex = 0;
            // get url from response
            String uri = parseURI(capabilityJSON);
            JSONArray layersArr = capabilityJSON.getJSONArray(CAPABILITY_A_LAYERS);
            // init list for holding parsed tile maps
            List<ITileMap> parsedPastTileMaps = new ArrayList<ITileMap>();
            List<ITileMap> parsedModelRunTileMaps = new ArrayList<ITileMap>();
            List<IGeoFeature> parsedGeoFeatures = new ArrayList<IGeoFeature>();
            // get holder of TeSerra 3.0 layers setting
            TeSerraLayerSettingsHolder settingsHolder = teSerra30DataHolder.getTeSerraLayersSettings();
            // iterate over loaded layers to create tile maps on base of them
            for (int i = 0; i < layersArr.length(); i++) {
                JSONObject layer = layersArr.getJSONObject(i);
                // parse layer type
                String layerTypeStr = layer.getString(CAPABILITY_A_LAYER_TYPE);
                TeSerraLayerType layerType = TeSerraLayerType.getTeSerraLayerType(layerTypeStr);
                // if type of layer is unknown - ignore this layer
                if (TeSerraLayerType.UNKNOWN == layerType) {
                    if (MapConfigInfo.DEBUG) {
                        Log.w(mTag,
                              "loadData :: unknown layer type '" + layerTypeStr + "' will not create layer data objects");
                    }
                    continue;
                }
                // get tessera id
                String layerTeserraId = layer.getString(CAPABILITY_A_LAYER_TESSERA_ID);
                // skip layers with unknown id
                if (!configuredLayerIds.contains(layerTeserraId) && !configuredGeoFeatureIds.contains(layerTeserraId)) {
                    continue;
                }
                // parse file extension for layer
                String layerDataExtension = layer.getString(CAPABILITY_A_LAYER_DATA_EXTENSION);
                // get array with valid times and model runs objects
                JSONArray validTimes = getLayerValidTimesJSONArray(layer);
                JSONArray modelRuns = getLayerModelRunsJSONArray(layer);
                // if no data for creation of layer data is parsed skip this layer
                if ("".equals(layerTeserraId) || "".equals(layerDataExtension) || !isValidTimesAvailable(validTimes)
                    && !isModelRunsAvailable(modelRuns)) {
                    continue;
                }
                switch (layerType) {
                    case TILE:
                        // A layer that has a valid-times array is treated as past/observed data,
                        // and its model runs are ignored. Only layers without valid times take the
                        // model-run path.
                        if (validTimes != null) {
                            // iterate over valid times objects to create tile maps on base of them
                            for (int j = 0; j < validTimes.length(); j++) {
                                // parse info from json object
                                ITileMap parsedTileMap = parseTileMap(uri, startingCacheModifierIndex,
                                                                      cacheModifiers, layerDataExtension,
                                                                      layerTeserraId, validTimes.getJSONObject(j),
                                                                      settingsHolder.getLayerSettings(layerTeserraId), null);
                                // add parsed tile map if it isn't null
                                if (parsedTileMap != null) {
                                    parsedPastTileMaps.add(parsedTileMap);
                                    // The server index advances only when a tile map was actually
                                    // created, so skipped entries do not consume a cache modifier.
                                    // The index is shared across all layers and geo-features in
                                    // one capabilities response, spreading consecutive objects
                                    // over the modifiers round-robin.
                                    startingCacheModifierIndex = updateStartingCacheModifierIndex(startingCacheModifierIndex,
                                                                                                  cacheModifiers.length);
                                }
                            }

                        } else {
                            // get json object with data for maps of current model run
                            JSONObject modelRunJson = getModelRunJSONObject(modelRuns, paramsBundle);
                            if (modelRunJson != null) {
                                // parse value of model run time
                                String modelRunTime = modelRunJson.getString(CAPABILITY_A_LAYER_MODEL_RUN_TIME);
                                // get json array with data for valid times of current model run
                                JSONArray modelRunValidTimes = modelRunJson.getJSONArray(CAPABILITY_A_LAYER_VALID_TIMES);
                                // iterate over valid times objects to create tile maps on base of them
                                long currentTime = new Date().getTime();
                                for (int j = 0; j < modelRunValidTimes.length(); j++) {
                                    // parse info from json object
                                    ITileMap parsedTileMap = parseTileMap(uri, startingCacheModifierIndex,
                                                                          cacheModifiers, layerDataExtension,
                                                                          layerTeserraId,
                                                                          modelRunValidTimes.getJSONObject(j),
                                                                          settingsHolder.getLayerSettings(layerTeserraId),
                                                                          modelRunTime);
                                    if (parsedTileMap != null) {
                                        // add parsed tile map into collection if parsed tile map's time is not before current time
                                        if (currentTime <= parsedTileMap.getTileTime()) {
                                            parsedModelRunTileMaps.add(parsedTileMap);
                                        }
                                        startingCacheModifierIndex = updateStartingCacheModifierIndex(startingCacheModifierIndex,
                                                                                                      cacheModifiers.length);
                                    }
                                }
                            }
                        }
                        break;
                    case GEOTILE:
                    case GEO:
                        // The branch for this type reads only the first valid time. The skip check
                        // above only guarantees that either valid times or model runs are
                        // non-empty, so a layer with just model runs is skipped here.
                        if (!isValidTimesAvailable(validTimes)) {
                            break;
                        }
                        IGeoFeature parsedGeoFeature = parseGeoFeature(uri, startingCacheModifierIndex, cacheModifiers,
                                                                       layerDataExtension, layerTeserraId,
                                                                       validTimes.getJSONObject(0));
                        if (parsedGeoFeature != null) {
                            parsedGeoFeatures.add(parsedGeoFeature);
                            startingCacheModifierIndex = updateStartingCacheModifierIndex(startingCacheModifierIndex,
                                                                                          cacheModifiers.length);
                        }
                        break;
                    default:
                        if (MapConfigInfo.DEBUG) {
                            Log.w(mTag, "loadData: unknown data type = " + layerType);
                        }
                        break;

                }
            }
            // store parsed tile maps and geo-features in data holder
            overlayDataHolder.setPastTileMaps(mDataHelper, parsedPastTileMaps);
            overlayDataHolder.setModelRunTileMaps(mDataHelper, parsedModelRunTileMaps);
            overlayDataHolder.setGeoFeatures(mDataHelper, parsedGeoFeatures);
        } catch (JSONException je) {
            Log.e(mTag, "loadData :: an error occurred while parsing JSON object obtained from server", je);
            throw new JSONParseException("Failed to parse tile maps from JSON resource", je);
        }
    }

    /**
     * Method to get array with cache modifier keys value from get caps JSON object
     * @param capabilityJSON JSON object from which cache modifiers should be obtained
     * @return parsed cache modifiers array, or <code>null</code> if array with them is empty
     * @throws JSONException
     */
    private int[] parseCacheModifiers(JSONObject capabilityJSON) throws JSONException {
        // get json array with cache modifiers
        JSONArray cacheModifiersJSONArr = capabilityJSON.getJSONArray(CAPABILITY_A_CACHE_MODIFIER);
        int[] cacheModifiers = null;
        // parse cache modifiers if array with them isn't empty
        if (cacheModifiersJSONArr.length() > 0) {
            // create array of int for cache modifiers info
            cacheModifiers = new int[cacheModifiersJSONArr.length()];
            for (int i = 0; i < cacheModifiers.length; i++) {
                // parse values of cache modifiers
                cacheModifiers[i] = cacheModifiersJSONArr.getInt(i);
            }
        }
        return cacheModifiers;
    }

    /**
     * Method to parse URI from capabilities JSON object
     * @param capabilityJSON capabilities object whose uri should be obtained
     * @return value of uri key from capabilities JSON object
     * @throws JSONException if parsing failed
     */
    private String parseURI(JSONObject capabilityJSON) throws JSONException {
        return capabilityJSON.getString(CAPABILITY_A_URI);
    }

    /**
     * Get JSONArray with data for valid times from JSONObject with layer data
     * @param layer JSON object with layer from which JSON array with valid times should be obtained
     * @return JSONArray with data for valid times, or <code>null</code> if parsing failed
     */
    private JSONArray getLayerValidTimesJSONArray(JSONObject layer) {
        // get json array for current layer
        JSONArray array = null;
        // parse json array with valid times for current layer
        try {
            // A missing or mistyped key is not an error here; null tells the caller the layer has
            // no valid times.
            array = layer.getJSONArray(CAPABILITY_A_LAYER_VALID_TIMES);
        } catch (JSONException je) {
        }
        return array;
    }

    /**
     * Get JSONArray with layer models run from JSONObject with layer data
     * @param layer JSONObject with data for layer from which layer models run data should be extracted
     * @return JSONArray with layer model runs data or <code>null</code>
     */
    private JSONArray getLayerModelRunsJSONArray(JSONObject layer) {
        // get json array for current layer
        JSONArray array = null;
        // parse json array with model runs for current layer
        try {
            // As with valid times, absence is reported as null so a layer may carry either array.
            array = layer.getJSONArray(CAPABILITY_A_LAYER_MODEL_RUNS);
        } catch (JSONException je) {
        }
        return array;
    }

    /**
     * Method to check if valid times data can be used to create tile map object
     * @param validTimesJSON array with data for valid times to check
     * @return <code>true</code> if valid times data can be used to create tile map object, and <code>false</code> otherwise
     */
    private boolean isValidTimesAvailable(JSONArray validTimesJSON) {
        return validTimesJSON != null && validTimesJSON.length() != 0;
    }

    /**
     * Method to check if model runs data can be used to create tile map object
     * @param modelRuns JSONArray with model runs data for layers
     * @return <code>true</code> if model runs data can be used to create tile map object, and <code>false</code> otherwise
     */
    private boolean isModelRunsAvailable(JSONArray modelRuns) {
        return modelRuns != null && modelRuns.length() != 0;
    }

    /**
     * Method to parse tile map object from JSON object according to TeSerra 3.0 data spec
     * @param uri URI that can be used to get data for maps from server
     * @param startingCacheModifierIndex starting index in cacheModifiers array from which algorithm should start iteration over it
     * @param cacheModifiers array with server cache modifiers
     * @param layerDataExtension extension with which layer files should be requested from server
     * @param layerTeserraId id of layer to create tile map object for
     * @param validTimeJSON JSON object with valid time data
     * @param tesseraLayerSettings object with layer settings
     * @param modelRun modelrun value of valid times or <code>null</code> if valid time not from current model run
     * @return parsed ITeSerra30TileMap object, or <code>null</code> if parsed data isn't valid
     * @throws JSONException if parsing failed
     */
    private ITileMap parseTileMap(String uri, int startingCacheModifierIndex, int[] cacheModifiers,
                                  String layerDataExtension, String layerTeserraId, JSONObject validTimeJSON,
                                  TeSerraLayerSettings tesseraLayerSettings, String modelRun)
            throws JSONException {

        ITeSerra30TileMap tileMap = null;
        // get time of file from json object
        String timeValue = validTimeJSON.getString(CAPABILITY_A_LAYER_VALID_TIME_VALUE);
        // parse value of time cipher
        String cipher = validTimeJSON.getString(CAPABILITY_A_LAYER_VALID_TIME_CIPHER);
        // parse iterations from json object
        int[] iterations = parseValidTimeIterations(validTimeJSON);
        // if parsed data is valid create tile map object for it
        if (iterations.length != 0 && !"".equals(cipher) && !"".equals(timeValue)) {
            // create tile map instance for provider
            tileMap = (ITeSerra30TileMap) TileMapInstancesProvider.getTileMap(mProviderAlias);
            // set parsed data
            tileMap.setHref(uri);
            tileMap.setVersion(timeValue);
            tileMap.setImageFormat(layerDataExtension);
            tileMap.setMinZoom(tesseraLayerSettings.getMinZoom());
            tileMap.setMaxZoom(tesseraLayerSettings.getMaxZoom());
            // The tile map keeps the full modifier array plus its starting position, not one
            // chosen value.
            tileMap.setServerIndex(startingCacheModifierIndex);
            tileMap.setCacheModifiers(cacheModifiers);
            tileMap.setIterations(iterations);
            tileMap.setCipher(cipher);
            tileMap.setLayerId(layerTeserraId);
            // A null model run marks a past tile map; a non-null value ties the tile map to the
            // model run it was built from.
            tileMap.setModelRun(modelRun);
        }
        return tileMap;
    }

    /**
     * Parse iterations data for valid time json object
     * @param validTimeJSON json object with valid time data which values should be parsed
     * @return parsed iterations data
     * @throws JSONException
     */
    private int[] parseValidTimeIterations(JSONObject validTimeJSON) throws JSONException {
        // get iterations json array and parse values of iterations
        int[] iterations = new int[0];
        // The iterations key is required. Its absence throws and fails the whole load, while an
        // empty array only makes the entry invalid.
        JSONArray iterationsJSONArr = validTimeJSON.getJSONArray(CAPABILITY_A_LAYER_VALID_TIME_ITERATIONS);
        // check if iterations json array isn't empty
        if (iterationsJSONArr.length() != 0) {
            iterations = new int[iterationsJSONArr.length()];
            for (int k = 0; k < iterations.length; k++) {
                // parse iteration value
                iterations[k] = iterationsJSONArr.getInt(k);
            }
        }
        return iterations;
    }

    /**
     * Updates value of index to use as new starting point for obtaining of cache modifier value
     * @param currentValue current value of index
     * @param cacheModifiersCount length of cache modifiers array
     * @return updated value of index
     */
    private int updateStartingCacheModifierIndex(int currentValue, int cacheModifiersCount) {
        // Wraps the index back to zero once it reaches the array length. For example, with three
        // modifiers the sequence is 0, 1, 2, 0, 1. The caller guarantees a count of at least one,
        // so the result is always a valid index.
        if (++currentValue >= cacheModifiersCount) {
            currentValue = 0;
        }
        return currentValue;
    }

    /**
     * Method to get JSONObject with data of model run which data should be used to create layers data objects
     * @param modelRuns JSONArray with data for available models runs for layer
     * @param paramsBundle bundle to obtain number of frames that should be used as new frames set
     * @return JSONObject with model run data or null if required data wasn't found in JSONArray with model runs data
     */
    private JSONObject getModelRunJSONObject(JSONArray modelRuns, Bundle paramsBundle) {
        JSONObject modelRunJson = null;
        if (modelRuns != null) {
            try {
                if (modelRuns.length() > 0) {
                    // get last model run data
                    modelRunJson = modelRuns.getJSONObject(0);
                    JSONArray modelRunValidTimes = modelRunJson.getJSONArray(CAPABILITY_A_LAYER_VALID_TIMES);
                    // if last model run has fewer upcoming frames than limit and another model run exists, use that one
                    if (getCountOfValidTimesAfterCurrentTime(modelRunValidTimes) < paramsBundle
                            .getInt(PARAM_MAX_FRAMES_FOR_LOOPING)
                        && modelRuns.length() >= 2) {
                        modelRunJson = modelRuns.getJSONObject(1);
                    }
                }
            } catch (JSONException e) {
            }
        }
        return modelRunJson;
    }

    /**
     * Method to get count of valid times that are not before current time
     * @param modelRunValidTimes array that contains models runs' valid times
     * @return count of valid times which values represent time not before current time
     * @throws JSONException
     */
    private int getCountOfValidTimesAfterCurrentTime(JSONArray modelRunValidTimes) throws JSONException {

        int validTimesCount = 0;
        long currentTime = new Date().getTime();
        long validTimeDateMillis;
        // if array with valid times isn't null calculate count of valid time objects which values are
        // not before current time
        if (modelRunValidTimes != null) {
            for (int i = 0; i < modelRunValidTimes.length(); i++) {
                String validTimeDateStr = modelRunValidTimes.getJSONObject(i).getString(CAPABILITY_A_LAYER_VALID_TIME_VALUE);
                validTimeDateMillis = -1;
                try {
                    // Valid times come in two shapes. The seconds-precision pattern is tried
                    // first, then the minutes-precision one. A value that matches neither keeps
                    // the -1 sentinel and is not counted.
                    validTimeDateMillis = TESERRA_3_0_LONG_VERSION_VALID_TIME_DATE_FORMAT.parse(validTimeDateStr)
                                                                                          .getTime();
                } catch (ParseException pe) {
                    try {
                        validTimeDateMillis = TESERRA_3_0_SHORT_VERSION_VALID_TIME_DATE_FORMAT.parse(validTimeDateStr)
                                                                                               .getTime();
                    } catch (ParseException pes) {
                        Log.e(mTag,
                              "getCountOfValidTimesBiggerThanCurrentTime :: Failed to parse value of valid time" +
                              pes.getMessage());
                    }
                }
                // A time equal to the current instant still counts as upcoming, matching the
                // inclusive filter in loadData.
                if (-1 != validTimeDateMillis && validTimeDateMillis >= currentTime) {
                    validTimesCount++;
                }
            }
        }
        return validTimesCount;
    }

    /**
     * Method to parse time data of geo-features objects and create IGeoFeature objects on base of parsed data
     * @param uri URI to obtain geo-feature data
     * @param startingCacheModifierIndex index in <code>cacheModifiers</code> array pointing to value that will be used as initial cache modifier
     * @param cacheModifiers array with cache modifier values
     * @param layerDataExtension extension with which layer data should be requested
     * @param featureId id of geo-feature to create
     * @param validTimeJSON json data with time data for geo-feature
     * @return created geo-feature or <code>null</code> if parsed data isn't valid
     * @throws JSONException
     */
    private IGeoFeature parseGeoFeature(String uri, int startingCacheModifierIndex, int[] cacheModifiers, String layerDataExtension, String featureId, JSONObject validTimeJSON) throws JSONException {
        ITeSerra30GeoFeature geoFeature = null;
        // get time of file from json object
        String timeValue = validTimeJSON.getString(CAPABILITY_A_LAYER_VALID_TIME_VALUE);
        // parse value of time cipher
        String cipher = validTimeJSON.getString(CAPABILITY_A_LAYER_VALID_TIME_CIPHER);
        // parse iterations from json object
        int[] iterations = parseValidTimeIterations(validTimeJSON);
        // if parsed data is valid create geo-feature object for it
        if (iterations.length != 0 && !"".equals(cipher) && !"".equals(timeValue)) {
            // create geo-feature instance for provider
            geoFeature = (ITeSerra30GeoFeature) GeoFeatureInstancesProvider.getGeoFeature(mProviderAlias);
            // set parsed data
            geoFeature.setHref(uri);
            geoFeature.setVersion(timeValue);
            geoFeature.setExtension(layerDataExtension);
            geoFeature.setServerIndex(startingCacheModifierIndex);
            geoFeature.setCacheModifiers(cacheModifiers);
            geoFeature.setIterations(iterations);
            geoFeature.setCipher(cipher);
            geoFeature.setFeatureId(featureId);
        }
        return geoFeature;
    }

    public static final Parcelable.Creator<TeSerra30OverlayDataProvider> CREATOR =
            new Parcelable.Creator<TeSerra30OverlayDataProvider>() {

                @Override
                public TeSerra30OverlayDataProvider createFromParcel(Parcel in) {
                    // Unparcelling returns the provider instance held by the enum entry rather
                    // than building a new object from the parcel.
                    return (TeSerra30OverlayDataProvider) OverlayDataProvider.TESERRA_3_0.getOverlayDataProvider();
                }

                @Override
                public TeSerra30OverlayDataProvider[] newArray(int size) {
                    return new TeSerra30OverlayDataProvider[size];
                }

            };

    @Override
    public String toString() {
        return OverlayDataProvider.TESERRA_3_0.toString();
    }

}
