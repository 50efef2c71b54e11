/*
 * Holds one buoy's identity and last conditions and carries them across a Parcel. The identity
 * fields are fixed at construction. The condition fields start at zero and are filled afterwards
 * through package-private setters, so only code in this package can change them. The Parcel
 * constructor and writeToParcel must list the thirteen fields in the same order with the same
 * types.
 */
package com.belronor.android.framework.app.weather;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A buoy or coastal station near the location, from the weather report's Buoy element, with the
 * conditions it last reported (its Conditions child). A condition the report does not give keeps
 * the value the parser uses for "missing" (0.001).
 */
public class BuoyInfo implements Parcelable {

	private final String mBuoyID;
	private final float mLatitude;
	private final float mLongitude;
	/** Miles from the location. */
	private final float mDistance;

	/** Packed as MMDDHH. */
	private int mReportTime;
	/**
	 * Condition fields stay 0 until the package's setters fill them.
	 */
	private float mAirTemp;
	private float mWaterTemp;
	private float mPressure;
	private int mWindDir;
	private float mWindSpeed;
	private float mWindGusts;
	private float mWaveHeight;
	private float mWavePeriod;

	public BuoyInfo(String buoyID, float latitude, float longitude, float distance) {
		// A null id is stored as empty, so getBuoyID never returns null and the Parcel always
		// carries a string.
		mBuoyID = buoyID == null ? "" : buoyID;
		mLatitude = latitude;
		mLongitude = longitude;
		mDistance = distance;
	}

	/**
	 * Reached only through CREATOR. It reads back exactly what writeToParcel wrote, including
	 * mReportTime and mWindDir as ints among the floats.
	 */
	private BuoyInfo(Parcel src) {
		mBuoyID = src.readString();
		mLatitude = src.readFloat();
		mLongitude = src.readFloat();
		mDistance = src.readFloat();
		mReportTime = src.readInt();
		mAirTemp = src.readFloat();
		mWaterTemp = src.readFloat();
		mPressure = src.readFloat();
		mWindDir = src.readInt();
		mWindSpeed = src.readFloat();
		mWindGusts = src.readFloat();
		mWaveHeight = src.readFloat();
		mWavePeriod = src.readFloat();
	}

	public String getBuoyID() {
		return mBuoyID;
	}

	public float getLatitude() {
		return mLatitude;
	}

	public float getLongitude() {
		return mLongitude;
	}

	public float getDistance() {
		return mDistance;
	}

	public int getReportTime() {
		return mReportTime;
	}

	void setReportTime(int reportTime) {
		mReportTime = reportTime;
	}

	public float getAirTemp() {
		return mAirTemp;
	}

	void setAirTemp(float airTemp) {
		mAirTemp = airTemp;
	}

	public float getWaterTemp() {
		return mWaterTemp;
	}

	void setWaterTemp(float waterTemp) {
		mWaterTemp = waterTemp;
	}

	public float getPressure() {
		return mPressure;
	}

	void setPressure(float pressure) {
		mPressure = pressure;
	}

	/**
	 * @return degrees the wind blows from
	 */
	public int getWindDir() {
		return mWindDir;
	}

	void setWindDir(int windDir) {
		mWindDir = windDir;
	}

	public float getWindSpeed() {
		return mWindSpeed;
	}

	void setWindSpeed(float windSpeed) {
		mWindSpeed = windSpeed;
	}

	public float getWindGusts() {
		return mWindGusts;
	}

	void setWindGusts(float windGusts) {
		mWindGusts = windGusts;
	}

	public float getWaveHeight() {
		return mWaveHeight;
	}

	void setWaveHeight(float waveHeight) {
		mWaveHeight = waveHeight;
	}

	/**
	 * @return seconds
	 */
	public float getWavePeriod() {
		return mWavePeriod;
	}

	void setWavePeriod(float wavePeriod) {
		mWavePeriod = wavePeriod;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order: id, position and distance, then report time and conditions. A new field must go
		// at the same place in the Parcel constructor.
		dest.writeString(mBuoyID);
		dest.writeFloat(mLatitude);
		dest.writeFloat(mLongitude);
		dest.writeFloat(mDistance);
		dest.writeInt(mReportTime);
		dest.writeFloat(mAirTemp);
		dest.writeFloat(mWaterTemp);
		dest.writeFloat(mPressure);
		dest.writeInt(mWindDir);
		dest.writeFloat(mWindSpeed);
		dest.writeFloat(mWindGusts);
		dest.writeFloat(mWaveHeight);
		dest.writeFloat(mWavePeriod);
	}

	/**
	 * Parcelable needs this static field to rebuild a BuoyInfo, or an array of them, from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<BuoyInfo> CREATOR = new Parcelable.Creator<BuoyInfo>() {

		@Override
		public BuoyInfo createFromParcel(Parcel source) {
			return new BuoyInfo(source);
		}

		@Override
		public BuoyInfo[] newArray(int size) {
			// The elements start as null; the caller fills them.
			return new BuoyInfo[size];
		}
	};
}
