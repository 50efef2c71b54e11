/*
 * Extends the server connector with two requests, one for capabilities and one for settings, that
 * return parsed JSON from Bundle params; either can fail with a connection or JSON error.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.os.Bundle;

import com.belronor.android.framework.exception.ConnectionException;

import org.json.JSONException;
import org.json.JSONObject;

public interface ITeSerra30ServerConnector extends IOverlayDataProviderServerConnector {

    JSONObject getCapabilityJSON(Bundle params)
            throws ConnectionException, JSONException;

    JSONObject getSettingsJSON(Bundle params)
            throws ConnectionException, JSONException;

}
