/*
 * Collects traffic incident fields through chained setters and turns them into a
 * TrafficIncidentImpl in build. Every setter stores its value and returns the same builder, so
 * calls can be chained in any order. Build copies the current values without clearing them, so one
 * builder can produce several incidents, and reset returns every field to its default before the
 * next one.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

/*package*/ class TrafficIncidentBuilderImpl
		extends AbstractGeoObjectBuilder
		implements TrafficIncidentBuilder {

	private String mDescription;
	private TrafficIncident.IncidentType mType;
	private int mEventCode;
	private String mDirection;
	private long mDuration;
	private String mReportedTime;
	private String mStartTime;
	private String mEndTime;

	/**
	 * Overridden only to narrow the return type to TrafficIncidentBuilder, so a chain keeps access
	 * to the incident setters after a position call; setGeoDataType is overridden for the same
	 * reason.
	 */
	@Override
	public TrafficIncidentBuilder setPosition(LatLng position) {
		super.setPosition(position);
		return this;
	}
	
	@Override
	public TrafficIncidentBuilder setGeoDataType(GeoDataType dataType) {
		super.setGeoDataType(dataType);
		return this;
	}
	
	@Override
	public TrafficIncidentBuilder setDescription(String description) {
		mDescription = description;
		return this;
	}

	@Override
	public TrafficIncidentBuilder setType(TrafficIncident.IncidentType type) {
		mType = type;
		return this;
	}

	@Override
	public TrafficIncidentBuilder setEventCode(int eventCode) {
		mEventCode = eventCode;
		return this;
	}

	@Override
	public TrafficIncidentBuilder setDirection(String direction) {
		mDirection = direction;
		return this;
	}

	@Override
	public TrafficIncidentBuilder setDuration(long duration) {
		mDuration = duration;
		return this;
	}

	@Override
	public TrafficIncidentBuilder setReportedTime(String reportedTime) {
		mReportedTime = reportedTime;
		return this;
	}

	@Override
	public TrafficIncidentBuilder setStartTime(String startTime) {
		mStartTime = startTime;
		return this;
	}

	@Override
	public TrafficIncidentBuilder setEndTime(String endTime) {
		mEndTime = endTime;
		return this;
	}
	
	/**
	 * Clears the inherited fields first, then sets numbers to 0 and references to null, which are
	 * the values of a fresh builder.
	 */
	@Override
	public TrafficIncidentBuilder reset() {
		super.reset();
		mDescription = null;
		mType = null;
		mEventCode = 0;
		mDirection = null;
		mDuration = 0;
		mReportedTime = null;
		mStartTime = null;
		mEndTime = null;
		return this;
	}
	
	@Override
	public TrafficIncident build() {
		// The constructor takes the three time strings before duration, an order that differs from
		// the field declarations here, so keep the arguments aligned with the TrafficIncidentImpl
		// constructor.
		return new TrafficIncidentImpl(
				mPosition,
				mDataType,
				mDescription,
				mType,
				mEventCode,
				mDirection,
				mReportedTime,
				mStartTime,
				mEndTime,
				mDuration);
	}
}
