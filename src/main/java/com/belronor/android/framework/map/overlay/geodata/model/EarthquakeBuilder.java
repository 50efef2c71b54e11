/*
 * Fluent builder contract for earthquakes, in which every setter returns the builder so calls can
 * be chained. The inherited position, type and reset methods are redeclared to narrow their return
 * type to EarthquakeBuilder, and build is narrowed to return Earthquake.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

/**
 * Builder of earthquakes; date and time are kept as the strings the data gives.
 */
public interface EarthquakeBuilder extends GeoObjectBuilder {

    EarthquakeBuilder setRegion(String region);

    EarthquakeBuilder setMagnitude(float magnitude);

    EarthquakeBuilder setDate(String date);

    EarthquakeBuilder setTime(String time);

    EarthquakeBuilder setDateIndex(int dateIndex);

    @Override
    EarthquakeBuilder setPosition(LatLng position);

    @Override
    EarthquakeBuilder setGeoDataType(GeoDataType dataType);

    @Override
    EarthquakeBuilder reset();

    @Override
    Earthquake build();

}
