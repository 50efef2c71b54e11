/*
 * Models one weather front: the base class keeps the polyline points and data type, and this class
 * adds only the front type. The type travels with the front through parcels and decides how the
 * overlay item made from it looks.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

/**
 * A weather front's line and type.
 */
class WeatherFrontImpl extends AbstractPolylineGeoObject implements WeatherFront {

	private WeatherFrontType mType;

	WeatherFrontImpl(final GeoPointHolder pointsHolder, final GeoDataType dataType, final WeatherFrontType type) {
		super(pointsHolder, dataType);
		mType = type;
	}

	@Override
	public WeatherFrontType getType() {
		return mType;
	}

	@Override
	public GeoOverlayItem getOverlayItem() {
		// A new item is built on every call and wraps this front, so two calls never return the
		// same instance.
		return new WeatherFrontOverlayItemImpl(this);
	}

	@Override
	public boolean isWeatherFront() {
		return true;
	}

	@Override
	public WeatherFront asWeatherFront() {
		return this;
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		super.writeToParcel(out, flags);
		// The type is written after the base fields, and the parcel constructor reads it back in
		// that same position.
		out.writeSerializable(mType);
	}

	private WeatherFrontImpl(final Parcel in) {
		super(in);
		mType = (WeatherFrontType) in.readSerializable();
	}

	/**
	 * The creator is typed to the interface, so the arrays it makes can hold any WeatherFront.
	 */
	public static final Parcelable.Creator<WeatherFront> CREATOR = new Parcelable.Creator<WeatherFront>() {

		@Override
		public WeatherFront createFromParcel(final Parcel in) {
			return new WeatherFrontImpl(in);
		}

		@Override
		public WeatherFront[] newArray(final int size) {
			return new WeatherFront[size];
		}
	};
}
