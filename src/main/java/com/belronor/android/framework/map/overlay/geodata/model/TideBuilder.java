/*
 * Fluent builder contract for Tide objects. Setters and add methods return the builder for
 * chaining, each add call appends one value to its list, and reset and build narrow the inherited
 * return types.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

public interface TideBuilder
    extends GeoObjectBuilder {

    TideBuilder setPosition(final LatLng position);

    TideBuilder setGeoDataType(final GeoDataType dataType);

    TideBuilder setSiteId(final String siteId);

    TideBuilder setName(final String name);

    TideBuilder addTideTime(final String time);

    TideBuilder addTideType(final String type);

    TideBuilder addTideHeight(final String height);

    @Override
    TideBuilder reset();

    @Override
    Tide build();
}
