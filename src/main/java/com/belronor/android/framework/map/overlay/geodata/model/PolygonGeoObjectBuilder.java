/*
 * Fluent builder contract for polygon objects. Inherited return types are narrowed to
 * PolygonGeoObjectBuilder so outline points, position and type can be chained, and build returns
 * PolygonGeoObject.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

/**
 * Builder of polygon objects; the outline points are added in order.
 */
public interface PolygonGeoObjectBuilder extends GeoObjectBuilder {

    PolygonGeoObjectBuilder addOutlineGeoPoint(LatLng outlineGeoPoint);

    @Override
    PolygonGeoObjectBuilder setPosition(LatLng position);

    @Override
    PolygonGeoObjectBuilder setGeoDataType(GeoDataType dataType);

    @Override
    PolygonGeoObjectBuilder reset();

    @Override
    PolygonGeoObject build();

}
