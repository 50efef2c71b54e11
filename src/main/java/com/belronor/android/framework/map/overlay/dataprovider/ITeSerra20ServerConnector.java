package com.belronor.android.framework.map.overlay.dataprovider;

import android.os.Bundle;

import com.belronor.android.framework.exception.ConnectionException;

/**
 * Adds the access token request to the base connector; TeSerra 2.0 tile map and feature requests
 * carry that token.
 */
public interface ITeSerra20ServerConnector extends IOverlayDataProviderServerConnector {

    /**
     * Requests a new access token from the server; params should be filled by
     * putTileMapsRequestParams or putGeoFeaturesRequestParams first.
     */
    String getTokenFromServer(Bundle params) throws ConnectionException;

}
