/*
 * Fluent builder contract for lightning strikes that adds no setters; the inherited methods are
 * redeclared only so they return LightningBuilder, and build returns Lightning.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

/**
 * Builder of lightning strikes, which carry a position only.
 */
public interface LightningBuilder extends GeoObjectBuilder {

    @Override
    LightningBuilder setPosition(LatLng position);

    @Override
    LightningBuilder setGeoDataType(GeoDataType dataType);

    @Override
    LightningBuilder reset();

    @Override
    Lightning build();

}
