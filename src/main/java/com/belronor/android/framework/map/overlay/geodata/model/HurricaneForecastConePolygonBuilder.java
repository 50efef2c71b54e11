/*
 * Fluent builder for forecast cones: outline points come from the polygon builder, plus a colour.
 * Each inherited method is redeclared to return HurricaneForecastConePolygonBuilder, so colour and
 * outline calls can be chained in any order.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

/**
 * Builder of a hurricane forecast cone.
 */
public interface HurricaneForecastConePolygonBuilder extends PolygonGeoObjectBuilder {

    HurricaneForecastConePolygonBuilder setColor(int color);

    @Override
    HurricaneForecastConePolygonBuilder addOutlineGeoPoint(LatLng outlineGeoPoint);

    @Override
    HurricaneForecastConePolygonBuilder setPosition(LatLng position);

    @Override
    HurricaneForecastConePolygonBuilder setGeoDataType(GeoDataType dataType);

    @Override
    HurricaneForecastConePolygonBuilder reset();

    @Override
    HurricaneForecastConePolygon build();

}
