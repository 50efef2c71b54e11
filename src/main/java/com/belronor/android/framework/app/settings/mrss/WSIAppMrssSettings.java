package com.belronor.android.framework.app.settings.mrss;

import com.belronor.android.framework.app.settings.WSIAppSettings;

/**
 * The video feed (<MRSS>): its URL and the local video forecasts matched to locations.
 */
public interface WSIAppMrssSettings extends WSIAppSettings {

	/**
	 * URL of the MRSS video feed; null when none is configured.
	 */
	String getMrssFeedUrl();

	/**
	 * The bundled video forecasts, read on first use.
	 */
	VideoForecastHolder getVideoForecastHolder();
}
