/*
 * Builder base for polygon geo objects. On top of position and data type, it collects outline
 * points into a GeoPolygonArea that starts out empty.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

abstract class AbstractPolygonGeoObjectBuilder
               extends    AbstractGeoObjectBuilder
               implements PolygonGeoObjectBuilder {

    protected GeoPolygonArea mPolygon;

    {
        mPolygon = new GeoPolygonArea();
    }
    
    @Override
    public PolygonGeoObjectBuilder addOutlineGeoPoint(LatLng geoPoint) {
        mPolygon.addGeoPoint(geoPoint);
        return this;
    }

    /**
     * These overrides only narrow the return type, so chained calls keep access to polygon builder
     * methods such as addOutlineGeoPoint.
     */
    @Override
    public PolygonGeoObjectBuilder setPosition(LatLng position) {
        super.setPosition(position);
        return this;
    }

    @Override
    public PolygonGeoObjectBuilder setGeoDataType(GeoDataType dataType) {
        super.setGeoDataType(dataType);
        return this;
    }

    @Override
    public PolygonGeoObjectBuilder reset() {
        super.reset();
        // Swaps in a new area instead of clearing the old one, so anything still holding the old
        // area keeps its points.
        mPolygon = new GeoPolygonArea();
        return this;
    }
}
