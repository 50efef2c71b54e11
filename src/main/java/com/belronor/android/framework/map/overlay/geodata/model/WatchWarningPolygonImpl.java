/*
 * Holds one watch or warning area as a polygon with active time, type code, subtype and
 * description, and ranks areas by type. resolveIntType maps the type code to a number both at
 * construction and when the polygon is read back from a Parcel. compareTo uses that number to
 * order watch or warning polygons against each other. The rank itself is never parcelled.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

/*package*/ class WatchWarningPolygonImpl extends AbstractPolygonGeoObject implements WatchWarningPolygon {

	private String mActiveTime;
	private String mType;
	private String mSubType;
	private String mDesc;
	/**
	 * This rank comes from resolveIntType and runs from 0 to 7. It stays 0 for a code outside the
	 * eight letters handled there.
	 */
	private int mIntType;

	/*package*/ WatchWarningPolygonImpl(
			GeoPolygonArea polygon,
			GeoDataType dataType,
			String activeTime,
			String type,
			String subType,
			String desc) {
		super(polygon, dataType);

		mActiveTime = activeTime;
		mType = type;
		resolveIntType();
		mSubType = subType;
		mDesc = desc;
	}

	@Override
	public String getActiveTime() {
		return mActiveTime;
	}

	@Override
	public String getType() {
		return mType;
	}

	@Override
	public String getSubType() {
		return mSubType;
	}

	@Override
	public String getDesc() {
		return mDesc;
	}

	@Override
	public int getTypeAsInt() {
		return mIntType;
	}

	@Override
	public GeoOverlayItem getOverlayItem() {
		return new WatchWarningPolygonOverlayItemImpl(this);
	}

	@Override
	public boolean isWatchWarningPolygon() {
		return true;
	}

	@Override
	public WatchWarningPolygon asWatchWarningPolygon() {
		return this;
	}

	/**
	 * A higher rank sorts first: type W (7) against V (0) gives -1, so W comes before V in an
	 * ascending sort, and equal ranks give 0. Any other kind of geo object falls back to the
	 * parent's ordering.
	 */
	@Override
	public int compareTo(GeoObject another) {
		int result;
		if (another.isWatchWarningPolygon()) {
			int anotherIntType = another.asWatchWarningPolygon().getTypeAsInt();
			result = mIntType == anotherIntType ? 0 : mIntType > anotherIntType ? -1 : 1;
		} else {
			result = super.compareTo(another);
		}
		return result;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(mActiveTime);
		dest.writeString(mType);
		dest.writeString(mSubType);
		dest.writeString(mDesc);
	}

	public static final Parcelable.Creator<WatchWarningPolygon> CREATOR = new Parcelable.Creator<WatchWarningPolygon>() {

		@Override
		public WatchWarningPolygon[] newArray(int size) {
			return new WatchWarningPolygon[size];
		}

		@Override
		public WatchWarningPolygon createFromParcel(Parcel source) {
			return new WatchWarningPolygonImpl(source);
		}
	};

	/**
	 * Reads fields in write order, and resolveIntType must run after mType is read because the
	 * rank is not in the parcel.
	 */
	private WatchWarningPolygonImpl(Parcel in) {
		super(in);

		mActiveTime = in.readString();
		mType = in.readString();
		resolveIntType();
		mSubType = in.readString();
		mDesc = in.readString();
	}

	/**
	 * Maps the letters V, L, M, H, S, Y, A and W to 0 through 7 in that order. mType must be
	 * non-null here, since equals is called on it.
	 */
	private void resolveIntType() {
		if (mType.equals("V")) {
			mIntType = 0;
		} else if (mType.equals("L")) {
			mIntType = 1;
		} else if (mType.equals("M")) {
			mIntType = 2;
		} else if (mType.equals("H")) {
			mIntType = 3;
		} else if (mType.equals("S")) {
			mIntType = 4;
		} else if (mType.equals("Y")) {
			mIntType = 5;
		} else if (mType.equals("A")) {
			mIntType = 6;
		} else if (mType.equals("W")) {
			mIntType = 7;
		}
	}
}
