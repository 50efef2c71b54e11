/*
 * Polygon geo object for a coastal area. It adds a ugCode and a name to the area and data type
 * that AbstractPolygonGeoObject keeps. Those two strings are parceled after the superclass state.
 * getOverlayItem wraps the polygon in CoastalPolygonOverlayItemImpl, whose callout text is this
 * name.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

class CoastalPolygonImpl extends AbstractPolygonGeoObject implements CoastalPolygon {

    private String mUgCode;
    private String mName;

    /**
     * Rebuilds through the private Parcel constructor and is typed as the public CoastalPolygon
     * interface.
     */
    public static final Parcelable.Creator<CoastalPolygon> CREATOR = new Parcelable.Creator<CoastalPolygon>() {

        @Override
        public CoastalPolygon createFromParcel(Parcel source) {
            return new CoastalPolygonImpl(source);
        }

        @Override
        public CoastalPolygon[] newArray(int size) {
            return new CoastalPolygon[size];
        }
    };

    CoastalPolygonImpl(GeoPolygonArea geoPolygonArea, GeoDataType dataType, String ugCode, String name) {
        super(geoPolygonArea, dataType);
        mUgCode = ugCode;
        mName = name;
    }

    @Override
    public String getUgCode() {
        return mUgCode;
    }

    @Override
    public String getName() {
        return mName;
    }

    /**
     * Returns a new overlay item on every call, not a cached one.
     */
    @Override
    public GeoOverlayItem getOverlayItem() {
        return new CoastalPolygonOverlayItemImpl(this);
    }

    @Override
    public boolean isCoastalPolygon() {
        return true;
    }

    @Override
    public CoastalPolygon asCoastalPolygon() {
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the superclass state first, then ugCode and name. The Parcel constructor reads in
        // the same order, so both sides must change together.
        super.writeToParcel(dest, flags);
        dest.writeString(mUgCode);
        dest.writeString(mName);
    }

    private CoastalPolygonImpl(Parcel source) {
        super(source);
        mUgCode = source.readString();
        mName = source.readString();
    }

}
