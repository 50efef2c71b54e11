/*
 * Holds one overlay's identifiers, data type and list of geo objects, and prepares the overlay
 * items collection from itself. It is not declutterable, so callers must check
 * isDeclutterableGeoDataCollection before asking for the declutterable view, which throws.
 * Equality and hashing cover all four fields. Parceling writes the two identifiers, the data
 * type's numeric id and the objects as a parcelable array, and the parcel constructor reads them
 * back in that order.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

import java.util.ArrayList;
import java.util.List;

class GeoDataCollectionImpl implements GeoDataCollection {
    private String mOverlayIdentifier;
    private String mOverlayCategoryIdentifier;
    private GeoDataType mDataType;
    /**
     * Held by reference; when built by the builder, this is the builder's own list.
     */
    private List<GeoObject> mData;

    GeoDataCollectionImpl(String overlayIdentifier, String overlayCategoryIdentifier, GeoDataType geoDataType, List<GeoObject> data) {
        this.mOverlayIdentifier = overlayIdentifier;
        this.mOverlayCategoryIdentifier = overlayCategoryIdentifier;
        this.mDataType = geoDataType;
        this.mData = data;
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
    public List<GeoObject> getData() {
        // Returns the stored list itself, so changes made by the caller show in this collection.
        return mData;
    }

    @Override
    public GeoOverlayItemsCollection prepareGeoOverlayItemsCollection() {
        GeoOverlayItemsCollection geoOverlayItemsCollection =
                new GeoOverlayItemsCollectionImpl(mOverlayIdentifier, mOverlayCategoryIdentifier, mDataType, this);
        return geoOverlayItemsCollection;
    }

    @Override
    public boolean isDeclutterableGeoDataCollection() {
        return false;
    }

    @Override
    public DeclutterableGeoDataCollection asDeclutterableGeoDataCollection() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String toString() {
        // Shows only the size of the data list, not its contents.
        return this.getClass().getSimpleName() + " [mOverlayIdentifier=" + mOverlayIdentifier
                + ", mOverlayCategoryIdentifier=" + mOverlayCategoryIdentifier
                + ", mDataType=" + mDataType + ", mData.size=" + mData.size() + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mData == null) ? 0 : mData.hashCode());
        result = prime * result + ((mDataType == null) ? 0 : mDataType.hashCode());
        result = prime * result + ((mOverlayCategoryIdentifier == null) ? 0 : mOverlayCategoryIdentifier.hashCode());
        result = prime * result + ((mOverlayIdentifier == null) ? 0 : mOverlayIdentifier.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        GeoDataCollectionImpl other = (GeoDataCollectionImpl) obj;
        if (mData == null) {
            if (other.mData != null)
                return false;
        } else if (!mData.equals(other.mData))
            return false;
        // The data type is compared by reference, not with equals.
        if (mDataType != other.mDataType)
            return false;
        if (mOverlayCategoryIdentifier == null) {
            if (other.mOverlayCategoryIdentifier != null)
                return false;
        } else if (!mOverlayCategoryIdentifier.equals(other.mOverlayCategoryIdentifier))
            return false;
        if (mOverlayIdentifier == null) {
            if (other.mOverlayIdentifier != null)
                return false;
        } else if (!mOverlayIdentifier.equals(other.mOverlayIdentifier))
            return false;
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mOverlayIdentifier);
            dest.writeString(mOverlayCategoryIdentifier);
            // The data type travels as its id, so it must be non-null when writing, and
            // GeoDataType.getGeoDataTypeForId must map that id back when reading.
            dest.writeInt(mDataType.getId());
            dest.writeParcelableArray(mData.toArray(new Parcelable[mData.size()]), flags);
    }

    public static final Parcelable.Creator<GeoDataCollection> CREATOR
    = new Parcelable.Creator<GeoDataCollection>() {
        public GeoDataCollection createFromParcel(Parcel in) {
            return new GeoDataCollectionImpl(in);
        }

        public GeoDataCollection[] newArray(int size) {
            return new GeoDataCollection[size];
        }
    };

       /**
     * Create a new object from a Parcel.
     *
     * @param source The Parcel containing the object state.
     */
    protected GeoDataCollectionImpl(Parcel source) {
        mOverlayIdentifier = source.readString();
        mOverlayCategoryIdentifier = source.readString();
        mDataType = GeoDataType.getGeoDataTypeForId(source.readInt());
        // Uses this class's class loader to recreate each geo object; every element must be a
        // GeoObject for the cast below to succeed.
        Parcelable[] parcelableData = source.readParcelableArray(this.getClass().getClassLoader());
        mData = new ArrayList<GeoObject>(parcelableData.length);
        for (Parcelable parcelable : parcelableData){
            mData.add( (GeoObject) parcelable);
        }
    }
}
