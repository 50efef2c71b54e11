/*
 * Keeps the position and data type that all geo object builders share. The setters return the
 * builder so calls can be chained, and reset sets both fields back to null so the builder can be
 * reused for the next object.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

abstract class AbstractGeoObjectBuilder implements GeoObjectBuilder {
    protected GeoDataType mDataType;
    protected LatLng      mPosition;

    @Override
    public GeoObjectBuilder setPosition(LatLng position) {
        mPosition = position;
        return this;
    }

    @Override
    public GeoObjectBuilder setGeoDataType(GeoDataType dataType) {
        mDataType = dataType;
        return this;
    }

    @Override
    public GeoObjectBuilder reset() {
        mPosition = null;
        mDataType = null;
        return this;
    }
}
