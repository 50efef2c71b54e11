/*
 * Reports a gamification action each time the superclass signals that a geo-data overlay was
 * enabled. A weather-alert overlay counts as TOGGLE_MAP_ALERT_LAYER, and every other overlay type
 * counts as TURN_ON_AN_OVERLAY. The action goes to the app's gamification provider.
 */
package com.belronor.android.framework.app.settings;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.gamification.WSIGamificationAction;
import com.belronor.android.framework.map.WSIAppMapGeoDataOverlaySettingsImpl;
import com.belronor.android.framework.map.WSIAppMapLayerDefinitionProvider;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.geodata.GeoOverlay;

class WSIAppGeoDataOverlaySettingsImpl extends WSIAppMapGeoDataOverlaySettingsImpl {

    protected final WSIApp mWsiApp;
    
    WSIAppGeoDataOverlaySettingsImpl(WSIApp wsiApp, WSIMapSettingsManager settingsManager,
            WSIAppMapLayerDefinitionProvider layersDefinitionProvider) {

        super(wsiApp,
              settingsManager,
              layersDefinitionProvider);
        mWsiApp = wsiApp;
    }

    @Override
    protected void onGeoOverlayEnabled(GeoOverlay geoOverlay) {
        
        final WSIGamificationAction action;
        
        if (GeoDataType.WEATHER_ALERT == geoOverlay.getType()) {
            action = WSIGamificationAction.TOGGLE_MAP_ALERT_LAYER;
        } else {
            action = WSIGamificationAction.TURN_ON_AN_OVERLAY;
        }
        
        // The provider is fetched from the app on each call rather than cached.
        mWsiApp.getGamificationProvider().onAction(action);
    }
    
    
}
