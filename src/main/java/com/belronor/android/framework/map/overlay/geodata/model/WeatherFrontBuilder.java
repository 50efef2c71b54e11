/*
 * Fluent contract for building weather fronts from a type and polyline points. Inherited methods
 * are narrowed so every chained call returns this builder type.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

/**
 * Builder of weather fronts.
 */
public interface WeatherFrontBuilder extends PolylineGeoObjectBuilder {

	WeatherFrontBuilder setType(WeatherFrontType type);

	@Override
	WeatherFrontBuilder addPolylineGeoPoint(LatLng geoPoint);

	@Override
	WeatherFrontBuilder setPosition(LatLng position);

	@Override
	WeatherFrontBuilder setGeoDataType(GeoDataType dataType);

	@Override
	WeatherFrontBuilder reset();

	@Override
	WeatherFront build();

}
