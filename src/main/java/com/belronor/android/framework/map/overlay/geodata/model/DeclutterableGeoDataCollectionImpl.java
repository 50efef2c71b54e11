/*
 * Geo data collection that can hand out a reduced set of objects for each zoom level.
 * prepareDecluttering must run first: it sorts the data and, when decluttering is on, builds the
 * GeoDecluttering that getDataForZoom then uses. prepareGeoOverlayItemsCollection turns this
 * collection into overlay items grouped by zoom.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

import java.util.Collections;
import java.util.List;

class DeclutterableGeoDataCollectionImpl extends GeoDataCollectionImpl implements DeclutterableGeoDataCollection {

    /**
     * Stays null until prepareDecluttering runs with decluttering enabled.
     */
    private GeoDecluttering mDeclutter;
    private boolean mDeclutteringEnabled = false;

    public static final Parcelable.Creator<GeoDataCollection> CREATOR
            = new Parcelable.Creator<GeoDataCollection>() {

        @Override
        public GeoDataCollection[] newArray(int size) {
            return new GeoDataCollection[size];
        }

        @Override
        public GeoDataCollection createFromParcel(Parcel source) {
            return new DeclutterableGeoDataCollectionImpl(source);
        }
    };

    DeclutterableGeoDataCollectionImpl(final String overlayIdentifier, final String overlayCategoryIdentifier, final GeoDataType dataType,
                                       final List<GeoObject> data, boolean declutteringEnabled) {
        super(overlayIdentifier, overlayCategoryIdentifier, dataType, data);
        mDeclutteringEnabled = declutteringEnabled;
    }

    @Override
    public void prepareDecluttering() {
        // Sorts the list returned by getData by GeoObject's natural ordering, whether or not
        // decluttering is on.
        Collections.sort(getData());
        if (mDeclutteringEnabled) {
            mDeclutter = new GeoDecluttering();
            mDeclutter.prepareDeclutter(getData());
        }
    }

    @Override
    public boolean isDeclutteringEnabled() {
        return mDeclutteringEnabled;
    }

    @Override
    public List<GeoObject> getDataForZoom(int zoom) {
        // With decluttering on, this needs mDeclutter, so a call before prepareDecluttering throws
        // a NullPointerException. With decluttering off, every zoom gets the full data list.
        return mDeclutteringEnabled ? mDeclutter.getObjectsForZoomLevel(zoom) : getData();
    }

    @Override
    public GeoOverlayItemsCollection prepareGeoOverlayItemsCollection() {
        // Passes this collection so the items collection can call getDataForZoom, which means
        // prepareDecluttering must already have run.
        return new DeclutterableGeoOverlayItemsCollectionImpl(getOverlayIdentifier(), getOverlayCategoryIdentifier(),
                getDataType(), this, mDeclutteringEnabled);
    }

    @Override
    public boolean isDeclutterableGeoDataCollection() {
        return true;
    }

    @Override
    public DeclutterableGeoDataCollection asDeclutterableGeoDataCollection() {
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Writes the flag as 1 or 0, then the decluttering state, which may be null. The Parcel
        // constructor reads both back in this order.
        dest.writeInt(mDeclutteringEnabled ? 1 : 0);
        dest.writeParcelable(mDeclutter, flags);
    }

    private DeclutterableGeoDataCollectionImpl(Parcel source) {
        super(source);
        mDeclutteringEnabled = source.readInt() == 1;
        mDeclutter = source.readParcelable(getClass().getClassLoader());
    }
}
