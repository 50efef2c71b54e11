/*
 * Chained setters for EWSD storm cells, built on the common storm cell setters.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

/**
 * Builder of EWSD storm cells.
 */
public interface EWSDStormCellBuilder extends StormCellBaseBuilder {

	EWSDStormCellBuilder setIcon(int icon);

	EWSDStormCellBuilder setType(int type);

	/**
	 * Re-declared with the narrower return type so that a chain can still reach setIcon and
	 * setType.
	 */
	@Override
	EWSDStormCellBuilder setPosition(LatLng position);

	@Override
	EWSDStormCellBuilder setGeoDataType(GeoDataType dataType);

	@Override
	EWSDStormCellBuilder reset();

	@Override
	EWSDStormCell build();

}
