/*
 * Keeps the freshness bookkeeping and the access token for TeSerra 2.0 data on top of the abstract
 * holder. The store overrides call the base store first and only then stamp the time, so the
 * expiry checks report expired until the first store completes. getToken is synchronized and calls
 * the TESERRA_2_0 connector only when no usable token is held, so concurrent callers share one
 * server request. All clocks come from ServiceUtils.getCurrentTimeMs, which keeps the stored
 * stamps and the expiry checks on one time base.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.map.overlay.geodata.model.IGeoFeature;
import com.belronor.android.framework.map.overlay.rasterlayer.model.ITileMap;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.utils.ServiceUtils;

import java.util.List;

/**
 * Holds the TeSerra 2.0 access token and the times tile maps and GEO features were last stored.
 * Tile maps and GEO features are loaded by separate requests, so each has its own load time and
 * expires a minute after it; the token is requested again once it is a minute old.
 */
class TeSerra20OverlayDataProviderDataHolderImpl extends AbstractOverlayDataProviderDataHolderImpl implements
        TeSerra20OverlayDataProviderDataHolder {

    /**
     * Lifetime of loaded data and of the access token, as for TeSerra 3.0 data.
     */
    private static final long DATA_LIFE_TIME_MS = 60000L;

    /**
     * -1 means nothing has been stored yet. Both are written under the holder's own write locks in
     * the do... methods and read from binder threads, hence volatile.
     */
    private volatile long mLastTimeTileMapsUpdated = -1;
    private volatile long mLastTimeGeoFeaturesUpdated = -1;

    /**
     * Guarded by this instance; several binder threads may ask for the token at once.
     */
    private String mToken;
    private long mLastTimeTokenObtained = -1;

    /**
     * Together with the next method, this lets callers reach the TeSerra 2.0 interface without an
     * instanceof check or cast.
     */
    @Override
    public boolean isTeSerra20overlayDataProviderDataHolder() {
        return true;
    }

    @Override
    public TeSerra20OverlayDataProviderDataHolder asTeSerra20OverlayDataProviderDataHolder() {
        return this;
    }

    @Override
    public boolean isTilesDataExpired(final Bundle params) {
        // The params are only logged; expiry is tracked for the whole holder and not per request.
        final boolean expired = isExpired(mLastTimeTileMapsUpdated);
        if (MapConfigInfo.DEBUG) {
            Log.d(mTag, "isTilesDataExpired :: params = " + params + "; expired = " + expired);
        }
        return expired;
    }

    @Override
    public boolean isGeoFeaturesDataExpired(final Bundle params) {
        final boolean expired = isExpired(mLastTimeGeoFeaturesUpdated);
        if (MapConfigInfo.DEBUG) {
            Log.d(mTag, "isGeoFeaturesDataExpired :: params = " + params + "; expired = " + expired);
        }
        return expired;
    }

    @Override
    public synchronized String getToken(final Bundle requestParams) throws ConnectionException {
        // The check and the fetch both run under the instance lock. A thread that waits here finds
        // the token just stored and does not request another.
        if (TextUtils.isEmpty(mToken) || isExpired(mLastTimeTokenObtained)) {
            final ITeSerra20ServerConnector serverConnector =
                    (ITeSerra20ServerConnector) OverlayDataProviderServerConnector.TESERRA_2_0.getInstance();
            final String token = serverConnector.getTokenFromServer(requestParams);
            // The reply is the token itself; surrounding white space is not part of it.
            final String trimmedToken = (token == null) ? null : token.trim();
            // A null, empty or all-blank reply throws before any field changes, so the old token
            // and its time stay as they were and the next call asks the server again.
            if (TextUtils.isEmpty(trimmedToken)) {
                throw new ConnectionException("Got unexpected token from server '" + token + "'");
            }
            mToken = trimmedToken;
            // The token's minute counts from the moment the reply arrived, not from when the
            // request was sent.
            mLastTimeTokenObtained = ServiceUtils.getCurrentTimeMs();
        }
        return mToken;
    }

    @Override
    protected void doSetPastTileMaps(final IOverlayDataProviderDataHelper dataHelper, final List<ITileMap> tileMaps) {
        // The stamp is written only if the base store returns normally; an exception there leaves
        // the data marked as expired.
        super.doSetPastTileMaps(dataHelper, tileMaps);
        mLastTimeTileMapsUpdated = ServiceUtils.getCurrentTimeMs();
    }

    @Override
    protected void doSetGeoFatures(final IOverlayDataProviderDataHelper dataHelper, final List<IGeoFeature> geoFeatures) {
        super.doSetGeoFatures(dataHelper, geoFeatures);
        mLastTimeGeoFeaturesUpdated = ServiceUtils.getCurrentTimeMs();
    }

    /**
     * The -1 sentinel counts as expired, so nothing is treated as fresh before its first store.
     */
    private static boolean isExpired(final long lastTimeUpdated) {
        // Example: stored at 1000 ms, checked at 61000 ms, so expired; at 60999 ms it is not.
        return (-1 == lastTimeUpdated) || (DATA_LIFE_TIME_MS <= ServiceUtils.getCurrentTimeMs() - lastTimeUpdated);
    }
}
