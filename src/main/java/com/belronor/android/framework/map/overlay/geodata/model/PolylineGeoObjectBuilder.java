/*
 * Fluent builder contract for polyline objects. Inherited methods are narrowed to return
 * PolylineGeoObjectBuilder so points, position and type chain, and build returns
 * PolylineGeoObject.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

/**
 * Builder of polyline objects; the points are added in order.
 */
public interface PolylineGeoObjectBuilder extends GeoObjectBuilder {

    PolylineGeoObjectBuilder addPolylineGeoPoint(LatLng geoPoint);

    @Override
    PolylineGeoObjectBuilder setPosition(LatLng position);

    @Override
    PolylineGeoObjectBuilder setGeoDataType(GeoDataType dataType);

    @Override
    PolylineGeoObjectBuilder reset();

    @Override
    PolylineGeoObject build();

}
