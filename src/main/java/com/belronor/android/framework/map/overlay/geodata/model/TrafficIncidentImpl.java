/*
 * Holds one traffic incident at a single map position and carries it across Android Parcels.
 * Instances come from the builder through the package constructor or from CREATOR, and no setters
 * exist, so values are fixed after construction. writeToParcel writes the inherited fields and
 * then each own field in a fixed order. The private Parcel constructor must read them back in
 * exactly that order, or later values land in the wrong fields.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

/*package*/ class TrafficIncidentImpl
		extends AbstractSinglePointGeoObject
		implements TrafficIncident {
	
	private String mDescription;
	private IncidentType mType;
	private int mEventCode;
	private String mDirection;
	private String mReportedTime;
	private String mStartTime;
	private String mEndTime;
	private long mDuration;

	/*package*/ TrafficIncidentImpl(
			LatLng position, 
			GeoDataType dataType,
			String description,
			IncidentType type,
			int eventCode,
			String direction,
			String reportedTime,
			String startTime,
			String endTime,
			long duration) {
		super(position, dataType);
		mDescription = description;
		mType = type;
		mEventCode = eventCode;
		mDirection = direction;
		mReportedTime = reportedTime;
		mStartTime = startTime;
		mEndTime = endTime;
		mDuration = duration;
	}

	@Override
	public String getDescription() {
		return mDescription;
	}

	@Override
	public IncidentType getType() {
		return mType;
	}

	@Override
	public int getEventCode() {
		return mEventCode;
	}

	@Override
	public String getDirection() {
		return mDirection;
	}
	
	@Override
	public String getReportedTime() {
		return mReportedTime;
	}
	
	public String getStartTime() {
		return mStartTime;
	}
	
	public String getEndTime() {
		return mEndTime;
	}
	
	public long getDuration() {
		return mDuration;
	}

	/**
	 * A new overlay item is built on each call, so two calls give two distinct items for the same
	 * incident.
	 */
	@Override
	public GeoOverlayItem getOverlayItem() {
		return new TrafficIncidentOverlayItemImpl(this);
	}

	/**
	 * Together with asTrafficIncident, this lets a caller holding a GeoObject test for and reach
	 * the incident without a cast, as the overlay item does in getDescription and getDrawable.
	 */
	@Override
	public boolean isTrafficIncident() {
		return true;
	}
	
	@Override
	public TrafficIncident asTrafficIncident() {
		return this;
	}
	
	@Override 
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeString(mDescription);
		// The type is written as its toString() form and turned back into an enum by
		// IncidentType.fromString. A null type is written as a null string.
		out.writeString(mType == null ? null : mType.toString());
		out.writeInt(mEventCode);
		out.writeString(mDirection);
		out.writeString(mReportedTime);
		out.writeString(mStartTime);
		out.writeString(mEndTime);
		out.writeLong(mDuration);
	}
	
	public static final Parcelable.Creator<TrafficIncident> CREATOR = new Parcelable.Creator<TrafficIncident>() {

		@Override
		public TrafficIncident[] newArray(int size) {
			return new TrafficIncident[size];
		}
		
		@Override
		public TrafficIncident createFromParcel(Parcel source) {
			return new TrafficIncidentImpl(source);
		}
	};
	
	/**
	 * Reads fields in the order writeToParcel wrote them, and a null type string stays null
	 * instead of reaching fromString.
	 */
	private TrafficIncidentImpl(Parcel in) {
		super(in);
		mDescription = in.readString();
		String type = in.readString();
		mType = type == null ? null : IncidentType.fromString(type);
		mEventCode = in.readInt();
		mDirection = in.readString();
		mReportedTime = in.readString();
		mStartTime = in.readString();
		mEndTime = in.readString();
		mDuration = in.readLong();
	}
}
