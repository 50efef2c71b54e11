/*
 * Collects station values in mutable fields and, in build, passes them to the
 * PersonalWeatherStationImpl constructor together with the position and data type held by the
 * superclass. Setters only store the value and return this, with no checks, so null strings and
 * any numbers pass through unchanged. build leaves the fields as they are, so the same builder
 * yields stations with identical values until a setter or reset changes them. Unless reset is
 * called between stations, any field the next chain does not set keeps the previous station's
 * value.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

class PersonalWeatherStationBuilderImpl extends AbstractGeoObjectBuilder implements PersonalWeatherStationBuilder {

	private String mId;
	private String mType;
	private float mElevationFeets;
	private long mUpdatedMillis;
	private String mCity;
	private String mState;
	private String mNeighborhood;
	private float mTempF;
	private int mHumidity;
	private int mWindDirection;
	private float mWindSpeedMph;
	private float mWindGustMph;
	private float mPressureInches;
	private float mDewPointF;
	private float mRainInches;
	private float mDailyRainInches;

	/**
	 * Delegates to the superclass and returns this, typed as the station builder, so the chain
	 * keeps its station setters.
	 */
	@Override
	public PersonalWeatherStationBuilder setGeoDataType(final GeoDataType geoDataType) {
		super.setGeoDataType(geoDataType);
		return this;
	}

	@Override
	public PersonalWeatherStationBuilder setPosition(final LatLng position) {
		super.setPosition(position);
		return this;
	}

	/**
	 * Clears the superclass state first, then returns every station field to null or zero. These
	 * are also the values build uses for any field that was never set.
	 */
	@Override
	public PersonalWeatherStationBuilder reset() {
		super.reset();
		mId = null;
		mType = null;
		mElevationFeets = 0.0F;
		mUpdatedMillis = 0L;
		mCity = null;
		mState = null;
		mNeighborhood = null;
		mTempF = 0.0F;
		mHumidity = 0;
		mWindDirection = 0;
		mWindSpeedMph = 0.0F;
		mWindGustMph = 0.0F;
		mPressureInches = 0.0F;
		mDewPointF = 0.0F;
		mRainInches = 0.0F;
		mDailyRainInches = 0.0F;
		return this;
	}

	/**
	 * The argument order must match the station constructor's parameter list: swapping two
	 * same-typed floats here would compile and silently mix up readings.
	 */
	@Override
	public PersonalWeatherStation build() {
		return new PersonalWeatherStationImpl(mPosition, mDataType, mId, mType, mElevationFeets, mUpdatedMillis, mCity, mState,
				mNeighborhood, mTempF, mHumidity, mWindDirection, mWindSpeedMph, mWindGustMph, mPressureInches, mDewPointF,
				mRainInches, mDailyRainInches);
	}

	@Override
	public PersonalWeatherStationBuilder setId(final String id) {
		// Stored as given, including null; PWSOverlayItemImpl later shows it as the item's
		// description.
		mId = id;
		return this;
	}

	@Override
	public PersonalWeatherStationBuilder setType(final String type) {
		mType = type;
		return this;
	}

	@Override
	public PersonalWeatherStationBuilder setElevationFeets(final float elevationFeets) {
		mElevationFeets = elevationFeets;
		return this;
	}

	@Override
	public PersonalWeatherStationBuilder setUpdatedMillis(final long updatedMillis) {
		mUpdatedMillis = updatedMillis;
		return this;
	}

	@Override
	public PersonalWeatherStationBuilder setCity(final String city) {
		mCity = city;
		return this;
	}

	@Override
	public PersonalWeatherStationBuilder setState(final String state) {
		mState = state;
		return this;
	}

	@Override
	public PersonalWeatherStationBuilder setNeighborhood(final String neighborhood) {
		mNeighborhood = neighborhood;
		return this;
	}

	@Override
	public PersonalWeatherStationBuilder setTemperatureF(final float temperatureFahrenheit) {
		mTempF = temperatureFahrenheit;
		return this;
	}

	@Override
	public PersonalWeatherStationBuilder setHumidity(final int humidity) {
		mHumidity = humidity;
		return this;
	}

	@Override
	public PersonalWeatherStationBuilder setWindDirection(final int windDirection) {
		// Kept with no range check; the overlay subtracts 90 and wraps by only one full circle
		// when rotating.
		mWindDirection = windDirection;
		return this;
	}

	@Override
	public PersonalWeatherStationBuilder setWindSpeedMph(final float windSpeedMph) {
		// Stored in miles per hour; the barb code converts the value to knots.
		mWindSpeedMph = windSpeedMph;
		return this;
	}

	@Override
	public PersonalWeatherStationBuilder setWindGustMph(final float windGustMph) {
		mWindGustMph = windGustMph;
		return this;
	}

	@Override
	public PersonalWeatherStationBuilder setPressureInches(final float pressureInches) {
		mPressureInches = pressureInches;
		return this;
	}

	@Override
	public PersonalWeatherStationBuilder setDewPointF(final float dewPointF) {
		mDewPointF = dewPointF;
		return this;
	}

	@Override
	public PersonalWeatherStationBuilder setRainInches(final float rainInches) {
		mRainInches = rainInches;
		return this;
	}

	@Override
	public PersonalWeatherStationBuilder setDailyRainInches(final float dailyRainInches) {
		mDailyRainInches = dailyRainInches;
		return this;
	}

}
