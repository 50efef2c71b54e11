/*
 * Fluent builder contract for hurricanes. Positions are appended one call at a time. The track and
 * forecast cone are handed over already built by their own builders, so they must be built before
 * this builder's build is called. The redeclared methods narrow return types so calls chain.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

/**
 * Builder of a hurricane from its parts, each built by its own builder.
 */
public interface HurricaneBuilder extends GeoObjectBuilder {

    HurricaneBuilder setId(String id);

    HurricaneBuilder setName(String name);

    HurricaneBuilder addPosition(HurricanePosition position);

    HurricaneBuilder setTrack(HurricaneTrackPolyline track);

    HurricaneBuilder setForecastCone(HurricaneForecastConePolygon forecastCone);

    @Override
    HurricaneBuilder setPosition(LatLng position);

    @Override
    HurricaneBuilder setGeoDataType(GeoDataType dataType);

    @Override
    HurricaneBuilder reset();

    @Override
    Hurricane build();

}
