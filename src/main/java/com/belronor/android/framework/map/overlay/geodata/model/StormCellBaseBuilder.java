/*
 * Fluent contract for the fields common to all storm-cell builders. It has setters for id, valid
 * time, direction and speed, and inherited methods narrowed to this type. A caller holding this
 * base type asks isStormCellBuilder or isEWSDStormCellBuilder first, then uses the matching as
 * method to reach the kind-specific setters.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

import java.util.Date;

/**
 * Builder of the data every kind of storm cell shares; the isXBuilder / asXBuilder pairs give the
 * kind-specific builder.
 */
public interface StormCellBaseBuilder extends GeoObjectBuilder {

	StormCellBaseBuilder setStormId(String stormId);

	StormCellBaseBuilder setValidTime(Date validTime);

	/**
	 * Also sets the cone and arrow angles derived from the direction.
	 */
	StormCellBaseBuilder setDirection(float direction);

	StormCellBaseBuilder setSpeed(float speed);

	@Override
	StormCellBaseBuilder setPosition(LatLng position);

	@Override
	StormCellBaseBuilder setGeoDataType(GeoDataType dataType);

	@Override
	StormCellBaseBuilder reset();

	@Override
	StormCellBase build();

	/**
	 * Check this before calling asStormCellBuilder.
	 */
	boolean isStormCellBuilder();

	/**
	 * Check this before calling asEWSDStormCellBuilder.
	 */
	boolean isEWSDStormCellBuilder();

	StormCellBuilder asStormCellBuilder();

	EWSDStormCellBuilder asEWSDStormCellBuilder();

}
