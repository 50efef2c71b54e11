/*
 * Fluent builder for a hurricane track: points are added in order through the polyline builder,
 * and it adds no fields of its own. Each inherited method is redeclared to return
 * HurricaneTrackPolylineBuilder so calls chain.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

/**
 * Builder of a hurricane track.
 */
public interface HurricaneTrackPolylineBuilder extends PolylineGeoObjectBuilder {

    @Override
    HurricaneTrackPolylineBuilder addPolylineGeoPoint(LatLng geoPoint);

    @Override
    HurricaneTrackPolylineBuilder setPosition(LatLng position);

    @Override
    HurricaneTrackPolylineBuilder setGeoDataType(GeoDataType dataType);

    @Override
    HurricaneTrackPolylineBuilder reset();

    @Override
    HurricaneTrackPolyline build();

}
