package com.belronor.android.framework.map.overlay.dataprovider;

import android.os.Bundle;

import com.belronor.android.framework.exception.ConnectionException;

/**
 * Interface of overlay data provider data holder for TeSerra 2.0 providers.
 */
interface TeSerra20OverlayDataProviderDataHolder extends OverlayDataProviderDataHolder {

    /**
     * Get the access token for TeSerra 2.0 requests, requesting a new one from the server when
     * none is held or the held one is too old
     * @param requestParams request params filled by the TeSerra 2.0 server connector
     * @return the access token
     * @throws ConnectionException if a new token cannot be obtained
     */
    String getToken(Bundle requestParams) throws ConnectionException;
}
