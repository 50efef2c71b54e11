/*
 * Fluent builder for storm cells that adds height and severity to the base storm-cell fields.
 * Inherited methods are narrowed again so chains keep these setters, and build returns a
 * StormCell.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

/**
 * Builder of storm cells with height and severity.
 */
public interface StormCellBuilder extends StormCellBaseBuilder {

	StormCellBuilder setHeight(float height);

	StormCellBuilder setSeverity(int severity);

	@Override
	StormCellBuilder setPosition(LatLng position);

	@Override
	StormCellBuilder setGeoDataType(GeoDataType dataType);

	@Override
	StormCellBuilder reset();

	@Override
	StormCell build();

}
