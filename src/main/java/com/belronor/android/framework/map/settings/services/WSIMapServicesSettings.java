package com.belronor.android.framework.map.settings.services;

import com.belronor.android.framework.map.settings.WSIMapSettings;

/**
 * Settings a map services client reads to address its server and choose between short and long
 * text.
 */
public interface WSIMapServicesSettings extends WSIMapSettings{
		
	/**
	 * @return services url.
	 */
	String getServicesUrl();
	
	/**
	 * @return service id.
	 */
	String getServiceId();
	
	/**
     * @return Flag defines whether Map text information must be short or long.
     *   <li> true - Short;
     *   <li> false - Long
     */
    boolean isUseShortPhrase();
}
