package com.belronor.android.framework.app.settings.support;

import com.belronor.android.framework.app.settings.WSIAppSettings;
import com.belronor.android.framework.map.settings.support.WSIMapSupportSettings;

/**
 * Support settings of the app: the device and app identifiers sent to the servers.
 */
public interface WSIAppSupportSettings extends WSIMapSupportSettings, WSIAppSettings {

	/**
	 * An identifier of this installation of the app, made once and kept.
	 */
	String getAppID();
}
