/*
 * Extends the map raster-overlay settings so that picking an actual raster layer reports a
 * gamification action to the app.
 */
package com.belronor.android.framework.app.settings;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.gamification.WSIGamificationAction;
import com.belronor.android.framework.map.WSIAppMapLayerDefinitionProvider;
import com.belronor.android.framework.map.WSIAppMapRasterLayerOverlaySettingsImpl;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.rasterlayer.Layer;

class WSIAppRasterLayerOverlaySettingsImpl extends WSIAppMapRasterLayerOverlaySettingsImpl {
	protected final WSIApp mWsiApp;

	WSIAppRasterLayerOverlaySettingsImpl(WSIApp wsiApp, WSIMapSettingsManager settingsManager,
			WSIAppMapLayerDefinitionProvider mapLayerDefinitionProvider) {
		super(wsiApp, settingsManager, mapLayerDefinitionProvider);
		mWsiApp = wsiApp;
	}

	@Override
	protected void onRasterLayerChanged(Layer layer) {
		// A null layer or one whose definition id is "NONE" reports nothing; any other layer
		// reports CHANGE_MAP_LAYERS.
		if (layer != null && !"NONE".equals(layer.getLayerDefinition().getId())) {
			mWsiApp.getGamificationProvider().onAction(WSIGamificationAction.CHANGE_MAP_LAYERS);
		}
	}

}
