/*
 * Immutable pressure-center value created by the builder or read from a parcel. It answers true to
 * isPressureCenter and returns itself from asPressureCenter, so code holding a general geo object
 * can reach the pressure fields without a cast. Each getOverlayItem call wraps the center in a new
 * overlay item that draws its letter.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

/**
 * A pressure center at its position.
 */
class PressureCenterImpl extends AbstractSinglePointGeoObject implements PressureCenter {

	private PressureCenterType mType;
	private int mPressureMillibars;
	private String mValidTimeStr;
	private String mSource;

	PressureCenterImpl(final LatLng position, final GeoDataType dataType, final PressureCenterType type,
			final int pressureMillibars, final String validTimeStr, final String source) {
		super(position, dataType);
		mType = type;
		mPressureMillibars = pressureMillibars;
		mValidTimeStr = validTimeStr;
		mSource = source;
	}

	@Override
	public PressureCenterType getType() {
		return mType;
	}

	@Override
	public int getPressureMillibars() {
		return mPressureMillibars;
	}

	@Override
	public String getValidTimeStr() {
		return mValidTimeStr;
	}

	@Override
	public String getSource() {
		return mSource;
	}

	@Override
	public GeoOverlayItem getOverlayItem() {
		// Creates a new item on every call; items built from the same center are separate objects.
		return new PressureCenterOverlayItemImpl(this);
	}

	@Override
	public boolean isPressureCenter() {
		// Pairs with asPressureCenter below: callers check this first, then take the typed view.
		return true;
	}

	@Override
	public PressureCenter asPressureCenter() {
		return this;
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		// The superclass writes its own fields first. The fields here must follow in the same
		// order the parcel constructor reads them back: type, pressure, valid time, source.
		super.writeToParcel(out, flags);
		// The enum is written as a Serializable, so it is read back with readSerializable and a
		// cast.
		out.writeSerializable(mType);
		out.writeInt(mPressureMillibars);
		out.writeString(mValidTimeStr);
		out.writeString(mSource);
	}

	private PressureCenterImpl(final Parcel in) {
		// Reads the superclass fields first, mirroring writeToParcel.
		super(in);
		mType = (PressureCenterType) in.readSerializable();
		mPressureMillibars = in.readInt();
		mValidTimeStr = in.readString();
		mSource = in.readString();
	}

	public static final Parcelable.Creator<PressureCenter> CREATOR = new Parcelable.Creator<PressureCenter>() {

		@Override
		public PressureCenter createFromParcel(final Parcel in) {
			return new PressureCenterImpl(in);
		}

		@Override
		public PressureCenter[] newArray(final int size) {
			return new PressureCenter[size];
		}
	};
}
