/*
 * Subclass of WSIMapRasterLayerOverlaySettingsImpl with no own state. Its constructor passes the
 * context, settings manager and layer-definition provider through unchanged.
 */
package com.belronor.android.framework.map;

import android.content.Context;

import com.belronor.android.framework.map.settings.WSIMapSettingsManager;

public class WSIAppMapRasterLayerOverlaySettingsImpl extends WSIMapRasterLayerOverlaySettingsImpl {

	public WSIAppMapRasterLayerOverlaySettingsImpl(
			final Context context, final WSIMapSettingsManager settingsManager,
			final WSIMapLayerDefinitionProvider mapLayerDefinitionProvider) {
		super(context, settingsManager, mapLayerDefinitionProvider);
	}

}
