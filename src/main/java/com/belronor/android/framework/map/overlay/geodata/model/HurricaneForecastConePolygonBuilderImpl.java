/*
 * Builds forecast cone polygons. Outline points, position and data type go to the polygon base
 * builder, and this class adds a fill color. build then combines the base builder's polygon and
 * data type with that color.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

class HurricaneForecastConePolygonBuilderImpl extends AbstractPolygonGeoObjectBuilder 
        implements HurricaneForecastConePolygonBuilder {

    private int mColor;

    @Override
    public HurricaneForecastConePolygonBuilder setColor(final int color) {
        mColor = color;
        
        return this;
    }
    
    @Override
    public HurricaneForecastConePolygonBuilder addOutlineGeoPoint(final LatLng geoPoint) {
        super.addOutlineGeoPoint(geoPoint);

        return this;
    }

    @Override
    public HurricaneForecastConePolygonBuilder setPosition(final LatLng position) {
        super.setPosition(position);

        return this;
    }

    @Override
    public HurricaneForecastConePolygonBuilder setGeoDataType(final GeoDataType dataType) {
        super.setGeoDataType(dataType);

        return this;
    }

    @Override
    public HurricaneForecastConePolygonBuilder reset() {
        super.reset();

        // Zero is the int default, so after reset the color matches that of a newly created
        // builder.
        mColor = 0;

        return this;
    }

    @Override
    public HurricaneForecastConePolygon build() {
        return new HurricaneForecastConePolygonImpl(mPolygon, mDataType, mColor);
    }
}
