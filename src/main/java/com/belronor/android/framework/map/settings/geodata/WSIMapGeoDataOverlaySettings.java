/*
 * Declares the settings contract for geo data overlays on the map, on top of the common map
 * settings type. It covers change listeners, the grouped overlays, and the additional overlays,
 * each with an unidentifiable counterpart collection. It also covers enabling an overlay within a
 * chosen category, lookups of overlays and their enabled category, and the geo feature ids
 * configured for a data provider. Warning polygon styles are picked by a selector.
 */
package com.belronor.android.framework.map.settings.geodata;

import com.belronor.android.framework.map.overlay.dataprovider.OverlayDataProvider;
import com.belronor.android.framework.map.settings.WSIMapSettings;

import java.util.Set;

public interface WSIMapGeoDataOverlaySettings extends WSIMapSettings
{
    public void addWSIMapGeoDataOverlaySettingsChangeListener( WSIMapGeoDataOverlaySettingsChangeListener newListener );

    public void removeWSIMapGeoDataOverlaySettingsChangeListener( WSIMapGeoDataOverlaySettingsChangeListener listener );

    public GeoOverlaysGroupsHolder getGeoOverlays();

    public GeoOverlaysCollection getAdditionalGeoOverlays();

    public GeoOverlaysCollection getUnidentifiableGeoOverlays();

    public GeoOverlaysCollection getUnidentifiableAdditionalGeoOverlays();

    public boolean isOverlayEnabled( String geoOverlayId );

    public void setGeoOverlayEnabled( GeoOverlay geoOverlay, boolean enabled, GeoOverlayCategory radarCategoryWhereGeoOverlayShouldBeEnabled );

    public boolean isGeoOverlayIdentifiable( GeoOverlay overlay );

    public GeoOverlayCategory getEnabledGeoOverlayCategory( GeoOverlay overlay );

    public boolean isGeoOverlayCategoryIdentifiable( GeoOverlayCategory category );

    public GeoOverlay getGeoOverlay( String overlayId );

    public Set <String> getConfiguredGeoFeatureIds( OverlayDataProvider overlayDataProvider );

    public boolean isEWSDExtendedCalloutFeatureEnabled();
    
    public PolygonOverlayStyle getWarningStyle( WarningTypeSelector selector );
}
