/*
 * Keeps TeSerra 3.0 provider state: when tiles and geo features were last loaded, and the layer
 * settings parsed from settings.json. Tiles and geo features share one timestamp for their expiry
 * checks. onDataLoaded sets that timestamp and isDataUpdateNeeded reads it, so data counts as
 * stale until the first load and again one minute after each load.
 * initTeSerraLayersSettingsIfNeeded fetches and filters the settings under a write lock, and
 * getTeSerraLayersSettings reads the result under the matching read lock. Each piece of state has
 * its own read/write lock, so expiry checks never wait behind a settings download.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.os.Bundle;
import android.util.Log;

import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.exception.JSONParseException;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.utils.ServiceUtils;

import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TeSerra30OverlayDataProviderDataHolderImpl extends AbstractOverlayDataProviderDataHolderImpl implements
        TeSerra30OverlayDataProviderDataHolder {
    
    /**
     * Guards mLastTimeDataUpdated: onDataLoaded writes it exclusively, while any number of expiry
     * checks may read it at once.
     */
    private final ReadWriteLock mLastTimeDataUpdatedStateLock = new ReentrantReadWriteLock();
    private final Lock mLastTimeDataUpdatedStateWriteLock = mLastTimeDataUpdatedStateLock.writeLock();
    private final Lock mLastTimeDataUpdatedStateReadLock = mLastTimeDataUpdatedStateLock.readLock();
    
    // last time in millis when data was updated
    private long mLastTimeDataUpdated = -1;

    // lock for holder initialization
    private final ReadWriteLock mTeSerra30SettingsHolderStateLock = new ReentrantReadWriteLock();
    /**
     * Held through the whole download and parse, so concurrent callers of
     * initTeSerraLayersSettingsIfNeeded queue up, and only the first one finds the holder null and
     * fetches.
     */
    private final Lock mTeSerra30SettingsHolderStateWriteLock = mTeSerra30SettingsHolderStateLock.writeLock();
    private final Lock mTeSerra30SettingsHolderStateReadLock = mTeSerra30SettingsHolderStateLock.readLock();
    
    /**
     * Top-level key in settings.json whose value must be an array of layer objects; getJSONArray
     * throws JSONException if it is absent or not an array.
     */
    private static final String SETTINGS_A_LAYERS = "layers";
    
    // known layer(Geo feature) attribute strings
    private static final String SETTINGS_A_LAYER_ID = "id";
    /**
     * Key whose string value is handed to TeSerraLayerType.getTeSerraLayerType to choose the layer
     * type.
     */
    private static final String SETTINGS_A_LAYER_TYPE = "_";
    private static final String SETTINGS_A_LAYER_MAX_ZOOM = "maxZoom";
    private static final String SETTINGS_A_LAYER_MIN_ZOOM = "minZoom";
    private static final String SETTINGS_A_LAYER_LABEL = "label";
    
    // holder for layers(i.e. tiles and GeoFeatures) settings
    private TeSerraLayerSettingsHolder mTeserra30SettingsHolder;

    @Override
    public boolean isTeSerra30overlayDataProviderDataHolder() {
        return true;
    }

    @Override
    public TeSerra30OverlayDataProviderDataHolder asTeSerra30OverlayDataProviderDataHolder() {
        return this;
    }

    /**
     * params only goes to the log; the answer depends only on the shared timestamp, so at the same
     * moment it matches isGeoFeaturesDataExpired.
     */
    @Override
    public boolean isTilesDataExpired(final Bundle params) {
        if (MapConfigInfo.DEBUG) {
            Log.d(mTag, "isTilesDataExpired :: params = " + params);
        }
        return isDataUpdateNeeded();
    }

    @Override
    public boolean isGeoFeaturesDataExpired(final Bundle params) {
        if (MapConfigInfo.DEBUG) {
            Log.d(mTag, "isGeoFeaturesDataExpired :: params = " + params);
        }
        return isDataUpdateNeeded();
    }

    /**
     * Call after a successful load; stamping the current time restarts the one-minute freshness
     * window for tiles and geo features together.
     */
    @Override
    public void onDataLoaded() {
        try {
            mLastTimeDataUpdatedStateWriteLock.lock();
            mLastTimeDataUpdated = ServiceUtils.getCurrentTimeMs();
            if (MapConfigInfo.DEBUG) {
                Log.d(mTag, "onDataLoaded :: mLastTimeDataUpdated = " + mLastTimeDataUpdated);
            }
        }
        finally {
            mLastTimeDataUpdatedStateWriteLock.unlock();
        }
    }
    
    /**
     * Both ID sets must be non-null, because contains is called on each of them for every layer in
     * the response.
     */
    @Override
    public void initTeSerraLayersSettingsIfNeeded(final Bundle params,
                                                  final Set<String> configuredLayerIDs,
                                                  final Set<String> configuredGeoFeatureIDs) throws ConnectionException,
                                                                                                    JSONParseException {
        try {
            mTeSerra30SettingsHolderStateWriteLock.lock();
            if (mTeserra30SettingsHolder == null) {
                // A ConnectionException from the download is thrown before the holder is assigned,
                // so the holder stays null and the next call tries again.
                final ITeSerra30ServerConnector serverConnector = (ITeSerra30ServerConnector) OverlayDataProviderServerConnector.TESERRA_3_0.getInstance();
                JSONObject settingsJSON;
                try {
                    settingsJSON = serverConnector.getSettingsJSON(params);
                    // The holder is assigned before parsing; a JSONException partway through
                    // resets it to null, so a later call retries initialization.
                    mTeserra30SettingsHolder = new TeSerraLayerSettingsHolder();
                    final JSONArray layersArr = settingsJSON.getJSONArray(SETTINGS_A_LAYERS);
                    String curLayerID;
                    JSONObject curLayer;
                    for (int i = 0; i < layersArr.length(); i++) {
                        curLayer = layersArr.getJSONObject(i);
                        curLayerID = curLayer.getString(SETTINGS_A_LAYER_ID);
                        // Layers named in neither set are skipped, so the holder keeps only
                        // configured layers; a matched layer that lacks the type, label, maxZoom
                        // or minZoom key raises JSONException and discards the whole holder.
                        if (configuredLayerIDs.contains(curLayerID) || configuredGeoFeatureIDs.contains(curLayerID)) {
                            // this is known layer/GeoFeature
                            mTeserra30SettingsHolder.addLayerSettings(new TeSerraLayerSettings(TeSerraLayerType.getTeSerraLayerType(curLayer.getString(SETTINGS_A_LAYER_TYPE)),
                                                                                               curLayerID,
                                                                                               curLayer.getString(SETTINGS_A_LAYER_LABEL),
                                                                                               curLayer.getInt(SETTINGS_A_LAYER_MAX_ZOOM),
                                                                                               curLayer.getInt(SETTINGS_A_LAYER_MIN_ZOOM)));
                        }
                    }
                }
                catch (JSONException e) {
                    // Clearing here keeps getTeSerraLayersSettings from serving a half-filled
                    // holder and lets a later call fetch again.
                    mTeserra30SettingsHolder = null;
                    throw new JSONParseException("Failed to parse settings.json", e);
                }
            }
            else {
                if (MapConfigInfo.DEBUG) {
                    Log.d(mTag, "initTeSerraLayersSettingsIfNeeded :: TeSerra layers settings are already set");
                }
            }
        }
        finally {
            mTeSerra30SettingsHolderStateWriteLock.unlock();
        }
    }
    
    /**
     * Returns null before the first successful initTeSerraLayersSettingsIfNeeded or after a failed
     * parse; otherwise it returns the one shared holder instance.
     */
    @Override
    public TeSerraLayerSettingsHolder getTeSerraLayersSettings() {
        try {
            mTeSerra30SettingsHolderStateReadLock.lock();
            if (MapConfigInfo.DEBUG) {
                Log.d(mTag, "getTeSerraLayersSettings :: mTeserra30SettingsHolder = " + mTeserra30SettingsHolder);
            }
            return mTeserra30SettingsHolder;
        }
        finally {
            mTeSerra30SettingsHolderStateReadLock.unlock();
        }
    }
    
    /**
     * Example: data loaded at 1,000,000 ms and checked at 1,059,999 gives a life of 59,999 ms and
     * returns false; checked at 1,060,000 it gives 60,000 and returns true, because the bound is
     * inclusive.
     */
    private boolean isDataUpdateNeeded() {
        boolean dataUpdateNeeded = false;
        try {
            mLastTimeDataUpdatedStateReadLock.lock();
            // -1 is the starting value and means nothing has loaded yet, so every check before the
            // first onDataLoaded asks for an update.
            if (-1 == mLastTimeDataUpdated) {
                dataUpdateNeeded = true;
            }
            else {
                final long dataLifeTime = ServiceUtils.getCurrentTimeMs() - mLastTimeDataUpdated;
                if (60000L <= dataLifeTime) {
                    // if it was too long ago (a minute or more) to update data for current provider 
                    dataUpdateNeeded = true;
                }
            }
            if (MapConfigInfo.DEBUG) {
                Log.d(mTag, "isDataUpdateNeeded :: dataUpdateNeeded = " + dataUpdateNeeded);
            }
        }
        finally {
            mLastTimeDataUpdatedStateReadLock.unlock();
        }
        return dataUpdateNeeded;
    }
}
