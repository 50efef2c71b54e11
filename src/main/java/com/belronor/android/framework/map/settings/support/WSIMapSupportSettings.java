package com.belronor.android.framework.map.settings.support;

import com.belronor.android.framework.map.settings.WSIMapSettings;

/**
 * Identification values a map support client reads from the host device and application.
 */
public interface WSIMapSupportSettings extends WSIMapSettings{
	
	/**
	 * @return Device Id
	 */
	String getDeviceID();
	
	/**
	 * @return Application version
	 */
	String getAppVersion();

}
