/*
 * Tropical-track builder that keeps the storm fields and date strings itself. Points, position and
 * data type are kept by the superclass. Setters store values and return this for chaining. build
 * passes the collected values and the superclass's points holder to a new TropicalModelTrackImpl.
 * Unlike the pressure-center and front builders, the report type starts and resets to null, not
 * NONE.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

/**
 * Collects one track's fields; reset clears them all so the builder can be reused.
 */
/*package*/ class TropicalModelTrackBuilderImpl
		extends AbstractPolylineGeoObjectBuilder
		implements TropicalModelTrackBuilder {

	private String mStormNumber;
	private String mStormName;
	/**
	 * Null until set; the builder does not fall back to TropicalModelTrackReportType.NONE.
	 */
	private TropicalModelTrackReportType mReportType;
	private String mFirstValidDate;
	private String mLastValidDate;

	@Override
	public TropicalModelTrackBuilder setStormNumber(final String stormNumber) {
		mStormNumber = stormNumber;
		return this;
	}

	@Override
	public TropicalModelTrackBuilder setStormName(final String stormName) {
		mStormName = stormName;
		return this;
	}

	@Override
	public TropicalModelTrackBuilder setReportType(final TropicalModelTrackReportType reportType) {
		mReportType = reportType;
		return this;
	}

	@Override
	public TropicalModelTrackBuilder setFirstValidDate(final String firstValidDate) {
		mFirstValidDate = firstValidDate;
		return this;
	}

	@Override
	public TropicalModelTrackBuilder setLastValidDate(final String lastValidDate) {
		mLastValidDate = lastValidDate;
		return this;
	}

	@Override
	public TropicalModelTrackBuilder addPolylineGeoPoint(final LatLng geoPoint) {
		// The superclass appends the point, so the track follows the order in which points are
		// added.
		super.addPolylineGeoPoint(geoPoint);
		return this;
	}

	@Override
	public TropicalModelTrackBuilder setPosition(final LatLng position) {
		super.setPosition(position);
		return this;
	}

	@Override
	public TropicalModelTrackBuilder setGeoDataType(final GeoDataType dataType) {
		super.setGeoDataType(dataType);
		return this;
	}

	@Override
	public TropicalModelTrackBuilder reset() {
		// The superclass resets its points and position before the track fields are cleared.
		super.reset();
		mStormNumber = null;
		mStormName = null;
		mReportType = null;
		mFirstValidDate = null;
		mLastValidDate = null;
		return this;
	}

	@Override
	public TropicalModelTrack build() {
		// The points holder is handed over as is; reset makes a new one, so the built track keeps
		// its points.
		return new TropicalModelTrackImpl(mPointsHolder, mDataType, mStormNumber, mStormName, mReportType,
				mFirstValidDate, mLastValidDate);
	}
}
