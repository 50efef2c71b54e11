/*
 * Mutable route value object that the parser fills through package-private setters and that
 * callers read through the public InrixRoute getters. Identity is the numeric id alone: equals and
 * hashCode ignore every other field, so two routes with the same id count as one in sets and maps.
 * Parcelable support writes every field in a fixed order, and CREATOR rebuilds a route through the
 * private Parcel constructor, which reads them back in that same order.
 */
package com.belronor.android.framework.routes;

import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.settings.MeasurementUnitsSystem;

 /**
  * Package-private with a package-private constructor, so code outside this package only ever sees
  * routes as InrixRoute.
  */
 class InrixRouteImpl implements InrixRoute {
	
    // Route information
	private String mRouteDescription;
	private int mUncongestedTravelTimeMinutes;
	/**
	 * Must be non-null before writeToParcel, which calls getId on it; the parser always sets it
	 * through InrixRouteQuality.valueOf, which never returns null.
	 */
	private InrixRouteQuality mRouteQuality;
	/**
	 * The only field used by equals and hashCode.
	 */
	private long mId;
	private boolean mHasClosures;
	private int mTravelTimeMinutes;
	private int mAbnormalityMinutes;
	private float mAverageSpeed;
	private boolean mTrafficConsidered;
	private int mStatusId;
	private float mTotalDistance;
	
	//Route departure and arrival information
	private long mDepartTime;
	private long mArriveTime;

	/**
	 * Copied from the request by the parser, not taken from the response.
	 */
	private MeasurementUnitsSystem mMeasurementUnitsSystem;

	/**
	 * Leaves every field at zero, false or null until the setters run.
	 */
	InrixRouteImpl() {
		
	}

	public String getRouteDescription() {
		return mRouteDescription;
	}

	public int getUncongestedTravelTimeMinutes() {
		return mUncongestedTravelTimeMinutes;
	}

	public InrixRouteQuality getRouteQuality() {
		return mRouteQuality;
	}

	public long getId() {
		return mId;
	}

	public boolean getHasClosures() {
		return mHasClosures;
	}

	public int getTravelTimeMinutes() {
		return mTravelTimeMinutes;
	}

	public int getAbnormalityMinutes() {
		return mAbnormalityMinutes;
	}

	public float getAverageSpeed() {
		return mAverageSpeed;
	}

	public boolean getTrafficConsidered() {
		return mTrafficConsidered;
	}

	public int getStatusId() {
		return mStatusId;
	}

	public float getTotalDistance() {
		return mTotalDistance;
	}

	public long getDepartTime() {
		return mDepartTime;
	}

	public long getArriveTime() {
		return mArriveTime;
	}

	public MeasurementUnitsSystem getMeasurementUnitsSystem() {
		return mMeasurementUnitsSystem;
	}
	
	
	void setRouteDescription(String routeDescription) {
		mRouteDescription = routeDescription;
	}

	void setUncongestedTravelTimeMinutes(int uncongestedTravelTimeMinutes) {
		mUncongestedTravelTimeMinutes = uncongestedTravelTimeMinutes;
	}

	void setRouteQuality(InrixRouteQuality routeQuality) {
		mRouteQuality = routeQuality;
	}

	void setId(long id) {
		mId = id;
	}

	void setHasClosures(boolean hasClosures) {
		mHasClosures = hasClosures;
	}

	void setTravelTimeMinutes(int travelTimeMinutes) {
		mTravelTimeMinutes = travelTimeMinutes;
	}

	void setAbnormalityMinutes(int abnormalityMinutes) {
		mAbnormalityMinutes = abnormalityMinutes;
	}

	void setAverageSpeed(float averageSpeed) {
		mAverageSpeed = averageSpeed;
	}

	void setTrafficConsidered(boolean trafficConsidered) {
		mTrafficConsidered = trafficConsidered;
	}

	void setStatusId(int statusId) {
		mStatusId = statusId;
	}

	void setTotalDistance(float totalDistance) {
		mTotalDistance = totalDistance;
	}

	void setDepartTime(long departTime) {
		mDepartTime = departTime;
	}

	void setArriveTime(long arriveTime) {
		mArriveTime = arriveTime;
	}

	void setMeasurementUnitsSystem(MeasurementUnitsSystem units) {
		mMeasurementUnitsSystem = units;
	}
	
	@Override
	public int hashCode() {
		int prime = 31;
		// Folds the 64-bit id into an int by xor-ing its high and low halves; for id 5 this gives
		// 5 ^ 0 = 5, so the hash is 31 + 5 = 36.
		return prime + (int) (mId ^ (mId >>> 32));
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (obj == null) {
			return false;
		}
		
		// Exact class match, so only another InrixRouteImpl can be equal.
		if (getClass() != obj.getClass()) {
			return false;
		}

		InrixRouteImpl other = (InrixRouteImpl) obj;
		if (mId != other.mId) {
			return false;
		}
		
		return true;
	}

	/**
	 * Android uses this to recreate routes from a Parcel and to allocate typed arrays of them.
	 */
	public static final Parcelable.Creator<InrixRouteImpl> CREATOR 
									= new Parcelable.Creator<InrixRouteImpl>() {
		@Override
		public InrixRouteImpl[] newArray(int size) {
			return new InrixRouteImpl[size];
		}
		
		@Override
		public InrixRouteImpl createFromParcel(Parcel in) {
			return new InrixRouteImpl(in);
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mRouteDescription);
		out.writeInt(mUncongestedTravelTimeMinutes);
		// Quality travels as its numeric id rather than as the enum.
		out.writeInt(mRouteQuality.getId());
		out.writeLong(mId);
		out.writeInt(mTravelTimeMinutes);
		out.writeInt(mAbnormalityMinutes);
		out.writeFloat(mAverageSpeed);
		out.writeInt(mStatusId);
		out.writeFloat(mTotalDistance);
		// Booleans go out as bytes 1 or 0, since this code writes no boolean directly.
		out.writeByte((byte) (mHasClosures ? 1 : 0));
		out.writeByte((byte) (mTrafficConsidered ? 1 : 0));
		out.writeLong(mDepartTime);
		out.writeLong(mArriveTime);
		out.writeSerializable(mMeasurementUnitsSystem);
	}
	
	/**
	 * Reads in exactly the order writeToParcel wrote.
	 */
	private InrixRouteImpl(Parcel in){
		mRouteDescription = in.readString();
		mUncongestedTravelTimeMinutes = in.readInt();
		// An id that matches no quality comes back as STOP_AND_GO.
		mRouteQuality = InrixRouteQuality.valueOf(in.readInt());
		mId = in.readLong();
		mTravelTimeMinutes = in.readInt();
		mAbnormalityMinutes = in.readInt();
		mAverageSpeed = in.readFloat();
		mStatusId = in.readInt();
		mTotalDistance = in.readFloat();
		// Any byte other than 1 reads as false.
		mHasClosures = (1 == in.readByte());
		mTrafficConsidered = (1 == in.readByte());
		mDepartTime = in.readLong();
		mArriveTime = in.readLong();
		mMeasurementUnitsSystem = (MeasurementUnitsSystem) in.readSerializable();
	}
}
