/*
 * Common builder contract: position and data type set the fields every geo object shares, and
 * build makes one object from the values set so far.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

/**
 * Builder of one kind of geo object. A loader reuses one builder for every object it parses, so
 * reset must be called after each build.
 */
public interface GeoObjectBuilder {

    GeoObjectBuilder setPosition(LatLng position);

    GeoObjectBuilder setGeoDataType(GeoDataType dataType);

    GeoObjectBuilder reset();

    GeoObject build();

}
