/*
 * Holds one station's readings after build or unparceling and serves them through getters only, so
 * nothing in this class changes a reading after the constructor runs. It is also the geo object's
 * link to the map layer: getOverlayItem wraps it in a PWSOverlayItemImpl, and
 * asPersonalWeatherStation lets that item reach the readings. Parceling writes the superclass
 * state first and then each field in a fixed order, and the private Parcel constructor reads them
 * back in the same order.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

class PersonalWeatherStationImpl extends AbstractSinglePointGeoObject implements PersonalWeatherStation {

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
	 * Recreates stations from a Parcel through the private Parcel constructor.
	 */
	public final static Parcelable.Creator<PersonalWeatherStationImpl>	CREATOR	= new Parcelable.Creator<PersonalWeatherStationImpl>() {

		@Override
		public PersonalWeatherStationImpl createFromParcel(final Parcel source) {
			return new PersonalWeatherStationImpl(source);
		}

		@Override
		public PersonalWeatherStationImpl[] newArray(final int size) {
			return new PersonalWeatherStationImpl[size];
		}
	};

	/**
	 * Package-private and called by the builder's build; strings are kept exactly as passed,
	 * including null.
	 */
	PersonalWeatherStationImpl(final LatLng position, final GeoDataType dataType, final String id, final String type,
			final float elevationFeets, final long updatedMillis, final String city, final String state,
			final String neighborhood, final float temperatureFahrenheit, final int humidity, final int windDirection,
			final float windSpeedMph, final float windGustMph, final float pressureInches, final float dewPointF,
			final float rainInches, final float dailyRainInches) {
		super(position, dataType);
		mId = id;
		mType = type;
		mElevationFeets = elevationFeets;
		mUpdatedMillis = updatedMillis;
		mCity = city;
		mState = state;
		mNeighborhood = neighborhood;
		mTempF = temperatureFahrenheit;
		mHumidity = humidity;
		mWindDirection = windDirection;
		mWindSpeedMph = windSpeedMph;
		mWindGustMph = windGustMph;
		mPressureInches = pressureInches;
		mDewPointF = dewPointF;
		mRainInches = rainInches;
		mDailyRainInches = dailyRainInches;
	}

	@Override
	public String getId() {
		return mId;
	}

	@Override
	public String getType() {
		return mType;
	}

	@Override
	public float getElevationFeets() {
		return mElevationFeets;
	}

	@Override
	public long getUpdatedMillis() {
		return mUpdatedMillis;
	}

	@Override
	public String getCity() {
		return mCity;
	}

	@Override
	public String getState() {
		return mState;
	}

	@Override
	public String getNeighborhood() {
		return mNeighborhood;
	}

	@Override
	public float getTemperatureF() {
		return mTempF;
	}

	@Override
	public int getHumidity() {
		return mHumidity;
	}

	@Override
	public int getWindDirection() {
		return mWindDirection;
	}

	@Override
	public float getWindSpeedMph() {
		return mWindSpeedMph;
	}

	@Override
	public float getWindGustMph() {
		return mWindGustMph;
	}

	@Override
	public float getPressureInches() {
		return mPressureInches;
	}

	@Override
	public float getDewPointF() {
		return mDewPointF;
	}

	@Override
	public float getRainInches() {
		return mRainInches;
	}

	@Override
	public float getDailyRainInches() {
		return mDailyRainInches;
	}

	/**
	 * Creates a new overlay item on every call, so code that compares or caches items gets a
	 * distinct object each time.
	 */
	@Override
	public GeoOverlayItem getOverlayItem() {
		return new PWSOverlayItemImpl(this);
	}

	@Override
	public boolean isPersonalWeatherStation() {
		return true;
	}

	/**
	 * Returns this, so code holding a generic geo object can reach the station getters once
	 * isPersonalWeatherStation is true.
	 */
	@Override
	public PersonalWeatherStation asPersonalWeatherStation() {
		return this;
	}

	/**
	 * This field order is the parcel format: the Parcel constructor must read the same types in
	 * the same order, or every later field shifts. writeString accepts null, and readString
	 * returns it as null.
	 */
	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		super.writeToParcel(out, flags);
		out.writeString(mId);
		out.writeString(mType);
		out.writeFloat(mElevationFeets);
		out.writeLong(mUpdatedMillis);
		out.writeString(mCity);
		out.writeString(mState);
		out.writeString(mNeighborhood);
		out.writeFloat(mTempF);
		out.writeInt(mHumidity);
		out.writeInt(mWindDirection);
		out.writeFloat(mWindSpeedMph);
		out.writeFloat(mWindGustMph);
		out.writeFloat(mPressureInches);
		out.writeFloat(mDewPointF);
		out.writeFloat(mRainInches);
		out.writeFloat(mDailyRainInches);
	}

	/**
	 * Calls the superclass first so that its fields are read before these, matching writeToParcel.
	 */
	private PersonalWeatherStationImpl(final Parcel source) {
		super(source);
		mId = source.readString();
		mType = source.readString();
		mElevationFeets = source.readFloat();
		mUpdatedMillis = source.readLong();
		mCity = source.readString();
		mState = source.readString();
		mNeighborhood = source.readString();
		mTempF = source.readFloat();
		mHumidity = source.readInt();
		mWindDirection = source.readInt();
		mWindSpeedMph = source.readFloat();
		mWindGustMph = source.readFloat();
		mPressureInches = source.readFloat();
		mDewPointF = source.readFloat();
		mRainInches = source.readFloat();
		mDailyRainInches = source.readFloat();
	}
}
