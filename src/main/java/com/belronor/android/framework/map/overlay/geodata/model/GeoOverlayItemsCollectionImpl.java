/*
 * Plain list of overlay items for one overlay, tagged with its identifier, category identifier and
 * data type. It is built either from a GeoDataCollection, taking each object's overlay item in
 * order, or from a Parcel that writeToParcel wrote; both paths fill the same list. It reports
 * itself as not declutterable.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

import java.util.ArrayList;
import java.util.List;

class GeoOverlayItemsCollectionImpl implements GeoOverlayItemsCollection  {

	/**
	 * Holds the runtime class's simple name, so each subclass gets its own tag.
	 */
	protected final String mTag = getClass().getSimpleName();

	private String mOverlayIdentifier;
	private String mOverlayCategoryIdentifier;
	private GeoDataType mDataType;

	/**
	 * getGeoOverlayItems returns this list directly, so changes a caller makes alter this
	 * collection.
	 */
	protected List<GeoOverlayItem> mGeoOverlayItems = new ArrayList<GeoOverlayItem>();

	protected GeoOverlayItemsCollectionImpl(Parcel in) {
		mOverlayIdentifier = in.readString();
		mOverlayCategoryIdentifier = in.readString();
		// The data type travels as its integer id: writeToParcel stores getId(), and this line
		// maps it back with getGeoDataTypeForId.
		mDataType = GeoDataType.getGeoDataTypeForId(in.readInt());
		Parcelable[] tempArray = in.readParcelableArray(getClass().getClassLoader());
		for (Parcelable parcelable: tempArray) {
			mGeoOverlayItems.add((GeoOverlayItem)parcelable);
		}
	}

	GeoOverlayItemsCollectionImpl(final String overlayIdentifier,
				  final String overlayCategoryIdentifier,
				  final GeoDataType dataType,
				  final GeoDataCollection geoDataCollection) {

		mOverlayIdentifier = overlayIdentifier;
		mOverlayCategoryIdentifier = overlayCategoryIdentifier;
		mDataType = dataType;

		// A null collection leaves the item list empty rather than failing.
		if (geoDataCollection != null) {
			for (final GeoObject geoObject: geoDataCollection.getData()) {
				mGeoOverlayItems.add(geoObject.getOverlayItem());
			}
		}
	}

	@Override
	public String getOverlayIdentifier() {
		return mOverlayIdentifier;
	}

	@Override
	public String getOverlayCategoryIdentifier() {
		return mOverlayCategoryIdentifier;
	}

	@Override
	public GeoDataType getDataType() {
		return mDataType;
	}

	@Override
	public List<GeoOverlayItem> getGeoOverlayItems() {
		return mGeoOverlayItems;
	}

	@Override
	public boolean isDeclutterableGeoOverlayItemsCollection() {
		return false;
	}

	@Override
	public DeclutterableGeoOverlayItemsCollection asDeclutterableGeoOverlayItemsCollection() {
		// Always throws here, so callers must check isDeclutterableGeoOverlayItemsCollection
		// first.
		throw new UnsupportedOperationException();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() +
				" [mOverlayIdentifier=" + mOverlayIdentifier
				+ ", mOverlayCategoryIdentifier=" + mOverlayCategoryIdentifier
				+ ", mDataType=" + mDataType
				+ ", mGeoOverlayItems.size=" + mGeoOverlayItems.size()
				+ "]";
	}

	//Parcelable members
	public static final Parcelable.Creator<GeoOverlayItemsCollectionImpl> CREATOR =
			new Parcelable.Creator<GeoOverlayItemsCollectionImpl>() {

		@Override
		public GeoOverlayItemsCollectionImpl createFromParcel(Parcel source) {
			return new GeoOverlayItemsCollectionImpl(source);
		}

		@Override
		public GeoOverlayItemsCollectionImpl[] newArray(int size) {
			return new GeoOverlayItemsCollectionImpl[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mOverlayIdentifier);
		dest.writeString(mOverlayCategoryIdentifier);
		// A null mDataType throws NullPointerException here. The field order must match the Parcel
		// constructor.
		dest.writeInt(mDataType.getId());
		dest.writeParcelableArray(mGeoOverlayItems.toArray(new Parcelable[mGeoOverlayItems.size()]), flags);
	}
}
