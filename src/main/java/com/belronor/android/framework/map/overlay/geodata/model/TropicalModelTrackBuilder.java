/*
 * Fluent contract for building tropical model tracks. The validity dates are set as raw strings
 * and the built track exposes them as Date. Points are added one at a time with
 * addPolylineGeoPoint. Inherited methods are narrowed so every call in a chain returns this
 * builder type.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

/**
 * Builder of tropical model tracks; the dates are kept as the strings the data gives.
 */
public interface TropicalModelTrackBuilder extends PolylineGeoObjectBuilder {

	TropicalModelTrackBuilder setStormNumber(String stormNumber);

	TropicalModelTrackBuilder setStormName(String stormName);

	TropicalModelTrackBuilder setReportType(TropicalModelTrackReportType reportType);

	/**
	 * Takes the date text unparsed; the built track's getFirstValidDate gives null when it is
	 * missing or cannot be parsed.
	 */
	TropicalModelTrackBuilder setFirstValidDate(String firstValidDate);

	TropicalModelTrackBuilder setLastValidDate(String lastValidDate);

	@Override
	TropicalModelTrackBuilder addPolylineGeoPoint(LatLng geoPoint);

	@Override
	TropicalModelTrackBuilder setPosition(LatLng position);

	@Override
	TropicalModelTrackBuilder setGeoDataType(GeoDataType dataType);

	@Override
	TropicalModelTrackBuilder reset();

	@Override
	TropicalModelTrack build();

}
