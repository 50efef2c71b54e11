/*
 * Fluent contract for building pressure centers. Each setter returns the builder so calls can be
 * chained. The inherited position, data-type and reset methods are narrowed to return this type,
 * so a chain that starts with them can still reach the pressure-center setters. build yields a
 * PressureCenter.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

/**
 * Builder of pressure centers.
 */
public interface PressureCenterBuilder extends GeoObjectBuilder {

	PressureCenterBuilder setType(PressureCenterType type);

	PressureCenterBuilder setPressureMillibars(int pressureMillibars);

	PressureCenterBuilder setValidTimeStr(String validTimeStr);

	PressureCenterBuilder setSource(String source);

	@Override
	PressureCenterBuilder setPosition(LatLng position);

	@Override
	PressureCenterBuilder setGeoDataType(GeoDataType dataType);

	@Override
	PressureCenterBuilder reset();

	@Override
	PressureCenter build();

}
