/*
 * Fluent builder for one point on a hurricane's path. Direction, valid time, storm type, strength
 * and forecast time are taken as strings, while speed, maximum winds, gusts and pressure are ints.
 * A current flag and a HurricanePosition.Type value complete the point. The inherited methods are
 * redeclared only so they return this builder type.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

/**
 * Builder of one hurricane position.
 */
public interface HurricanePositionBuilder extends GeoObjectBuilder {

    HurricanePositionBuilder setHurricaneName(String hurricaneName);

    HurricanePositionBuilder setDirection(String direction);

    HurricanePositionBuilder setSpeed(int speed);

    HurricanePositionBuilder setMaxWinds(int maxWinds);

    HurricanePositionBuilder setGusts(int gusts);

    HurricanePositionBuilder setPressure(int pressure);

    HurricanePositionBuilder setValidTime(String validTime);

    HurricanePositionBuilder setStormType(String stormType);

    HurricanePositionBuilder setStrength(String strength);

    HurricanePositionBuilder setForecastTime(String forecastTime);

    HurricanePositionBuilder setCurrent(boolean current);

    HurricanePositionBuilder setType(HurricanePosition.Type type);

    @Override
    HurricanePositionBuilder setPosition(LatLng position);

    @Override
    HurricanePositionBuilder setGeoDataType(GeoDataType dataType);

    @Override
    HurricanePositionBuilder reset();

    @Override
    HurricanePosition build();

}
