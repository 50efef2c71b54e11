package com.belronor.android.framework.app.settings.services;

import com.belronor.android.framework.app.settings.WSIAppSettings;

/**
 * Interface to access some services-related application settings.
 */
public interface WSIAppServicesSettings extends WSIAppSettings {

    /**
     * Return base URL for all sun-related WSI REST services.
     *
     * @return String
     */
    public String getSunBaseUrl();

    /**
     * Return URL to load 'by point' weather alerts.
     *
     * @return String
     */
    public String getLoadWeatherAlertUrl();

    /**
     * Return API key for sun-related services.
     *
     * @return String
     */
    public String getSunApiKey();
}
