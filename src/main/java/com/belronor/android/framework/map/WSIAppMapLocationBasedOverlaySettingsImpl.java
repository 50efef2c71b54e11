/*
 * Subclass that adds no behaviour. Its constructor hands the context and settings manager straight
 * to WSIMapLocationBasedOverlaySettingsImpl.
 */
package com.belronor.android.framework.map;

import android.content.Context;

import com.belronor.android.framework.map.settings.WSIMapSettingsManager;

public class WSIAppMapLocationBasedOverlaySettingsImpl extends WSIMapLocationBasedOverlaySettingsImpl{

	public WSIAppMapLocationBasedOverlaySettingsImpl(final Context context, final WSIMapSettingsManager settingsManager) {
		super(context, settingsManager);
	}
}
