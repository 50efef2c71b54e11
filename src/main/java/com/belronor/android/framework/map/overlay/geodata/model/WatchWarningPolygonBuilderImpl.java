/*
 * Gathers a watch or warning polygon's outline points and four text fields through chained
 * setters, then builds a WatchWarningPolygonImpl from the current values. reset clears the text
 * fields after the parent's state. build clears nothing, so one builder can build several
 * polygons.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

/*package*/ class WatchWarningPolygonBuilderImpl extends AbstractPolygonGeoObjectBuilder implements WatchWarningPolygonBuilder {

	private String mActiveTime;
	private String mType;
	private String mSubType;
	private String mDesc;

	@Override
	public WatchWarningPolygonBuilder setActiveTime(String activeTime) {
		mActiveTime = activeTime;
		return this;
	}

	@Override
	public WatchWarningPolygonBuilder setType(String type) {
		mType = type;
		return this;
	}

	@Override
	public WatchWarningPolygonBuilder setSubType(String subType) {
		mSubType = subType;
		return this;
	}

	@Override
	public WatchWarningPolygonBuilder setDesc(String description) {
		mDesc = description;
		return this;
	}

	/**
	 * This override, like setPosition and setGeoDataType below, only narrows the return type so
	 * the chain stays on this builder.
	 */
	@Override
	public WatchWarningPolygonBuilder addOutlineGeoPoint(LatLng geoPoint) {
		super.addOutlineGeoPoint(geoPoint);
		return this;
	}

	@Override
	public WatchWarningPolygonBuilder setPosition(LatLng position) {
		super.setPosition(position);
		return this;
	}

	@Override
	public WatchWarningPolygonBuilder setGeoDataType(GeoDataType dataType) {
		super.setGeoDataType(dataType);
		return this;
	}

	@Override
	public WatchWarningPolygonBuilder reset() {
		super.reset();
		mActiveTime = null;
		mType = null;
		mSubType = null;
		mDesc = null;
		return this;
	}

	/**
	 * The type must be set to a non-null value first, because the polygon constructor calls equals
	 * on it while resolving the numeric rank. The outline comes from mPolygon, and no position is
	 * passed.
	 */
	@Override
	public WatchWarningPolygon build() {
		return new WatchWarningPolygonImpl(mPolygon, mDataType, mActiveTime, mType, mSubType, mDesc);
	}
}
