/*
 * Passes the WSIApp and settings manager straight to the map-level location based overlay
 * settings, so all parsing and behaviour come from that class.
 */
package com.belronor.android.framework.app.settings;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.map.WSIAppMapLocationBasedOverlaySettingsImpl;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;

/**
 * App-level location based overlay settings; adds nothing beyond taking the WSIApp type.
 */
class WSIAppLocationBasedOverlaySettingsImpl extends WSIAppMapLocationBasedOverlaySettingsImpl {

	WSIAppLocationBasedOverlaySettingsImpl(final WSIApp wsiApp, final WSIMapSettingsManager settingsManager) {
		super(wsiApp, settingsManager);
	}
}
