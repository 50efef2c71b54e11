/*
 * Subclass of WSIMapGeoDataOverlaySettingsImpl that adds nothing. Its constructor passes the
 * context, settings manager and layer-definition provider unchanged to the superclass.
 */
package com.belronor.android.framework.map;

import android.content.Context;

import com.belronor.android.framework.map.settings.WSIMapSettingsManager;

public class WSIAppMapGeoDataOverlaySettingsImpl extends WSIMapGeoDataOverlaySettingsImpl{

	public WSIAppMapGeoDataOverlaySettingsImpl(
			final Context context,
			final WSIMapSettingsManager settingsManager,
			final WSIMapLayerDefinitionProvider wsiMapLayerDefinitionProvider) {
		super(context, settingsManager, wsiMapLayerDefinitionProvider);
	}

}
