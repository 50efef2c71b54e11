package com.belronor.android.framework.map.settings.overlaydataprovider;

import com.belronor.android.framework.map.settings.WSIMapSettings;

/**
 * Access to Inrix, TeSerra and token configuration used by overlay data providers.
 */
public interface WSIMapOverlayDataProviderSettings extends WSIMapSettings
{
    /**
     * The Inrix device id is the only setting here with a setter.
     */
    public void setInrixDeviceId( String deviceId );

    public String getInrixDeviceId();

    public Inrix getInrixConfiguration();

    public TeSerra getTeSerraConfiguration();

    public String getTokenMemeberId();

    public String getTokenSharedKey();

    public String getLayerTilesUrl();

    /**
     * Address of the personal weather stations' data for an area (PWS/StationDataURL).
     */
    public String getPWSStationDataUrl();

    /**
     * Address of a personal weather station's conditions, before the API key (PWS/ConditionsURL).
     */
    public String getPWSConditionsUrl();
}
