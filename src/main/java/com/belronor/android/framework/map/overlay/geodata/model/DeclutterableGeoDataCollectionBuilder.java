/*
 * Builder contract for collections that can thin out their geo objects by zoom level, adding a
 * decluttering switch to the plain collection builder.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

public interface DeclutterableGeoDataCollectionBuilder extends GeoDataCollectionBuilder {

    public DeclutterableGeoDataCollectionBuilder setOverlayIdentifier(String overlayId);

    public DeclutterableGeoDataCollectionBuilder setOverlayCategoryIdentifier(String overlayCategoryIdentifier);

    /**
     * The inherited setters are redeclared with this type as the return, so a chain can still
     * reach setDeclutteringEnabled.
     */
    public DeclutterableGeoDataCollectionBuilder setDataType(GeoDataType geoDataType);

    public DeclutterableGeoDataCollectionBuilder addGeoObject(GeoObject geoObject);

    public DeclutterableGeoDataCollectionBuilder setDeclutteringEnabled(boolean declutteringEnabled);

    public DeclutterableGeoDataCollectionBuilder reset();

    public DeclutterableGeoDataCollection build();
}
