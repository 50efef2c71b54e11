/*
 * Builder contract for CoastalPolygon objects, adding ugCode and name to the polygon builder
 * steps.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

public interface CoastalPolygonBuilder extends PolygonGeoObjectBuilder {

    public CoastalPolygonBuilder setUgCode(String ugCode);

    public CoastalPolygonBuilder setName(String name);

    /**
     * These overrides narrow the return type to CoastalPolygonBuilder, so a chain can still reach
     * setUgCode and setName.
     */
    @Override
    public CoastalPolygonBuilder addOutlineGeoPoint(LatLng outlineGeoPoint);

    @Override
    public CoastalPolygonBuilder setPosition(LatLng position);

    @Override
    public CoastalPolygonBuilder setGeoDataType(GeoDataType geoDataType);

    @Override
    public CoastalPolygonBuilder reset();

    @Override
    public CoastalPolygon build();

}
