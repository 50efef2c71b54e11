/*
 * Groups geo objects and assigns each one the zoom level at which it stands apart from the rest,
 * registering each object in a shared GeoZArray. The object the cluster is created with gets zoom
 * level 1 and is the cluster's top. Each later object starts at 2 and climbs until it lies at
 * least 64 pixels from every member or reaches the array's maximum zoom. Only the object list is
 * parceled, so an unparceled cluster has no z-array until setZArray is called.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.utils.ServiceUtils;

import java.util.ArrayList;
import java.util.List;

class GeoCluster implements Parcelable {
    /**
     * Kept in insertion order; when built by the public constructor, index 0 is the starting
     * object returned by getTop.
     */
    List<GeoObject> mGeoObjects = new ArrayList<GeoObject>();
    private GeoZArray mZArray;

    private GeoCluster(Parcel source) {
        Parcelable[] parcelableGeoObjects = source.readParcelableArray(this.getClass()
                .getClassLoader());
        mGeoObjects = new ArrayList<GeoObject>(parcelableGeoObjects.length);
        for (Parcelable parcelableGeoObject : parcelableGeoObjects) {
            mGeoObjects.add((GeoObject) parcelableGeoObject);
        }
    }

    public GeoCluster(GeoObject geo, GeoZArray zArray) {
        mZArray = zArray;
        geo.setZoomLevel(1);
        mGeoObjects.add(geo);
        zArray.addGeoObject(geo);
    }

    void addGeoObject(final GeoObject geo) {
        geo.setZoomLevel(2);
        int distance = 0;
        // Raise the zoom level until the object is far enough from every object of the cluster
        while (geo.getZoomLevel() < mZArray.getMaxZoom()) {
            // Stops at the first member closer than 64 px, leaving that value in distance; if none
            // is closer, distance holds the last member's value, which is 64 or more. With no
            // members, distance stays 0 and the level climbs to the maximum. For example, an
            // object 40 px from a member at level 2 moves to level 3 and is checked again.
            for (GeoObject go : mGeoObjects) {
                distance = ServiceUtils.calculatePixelDistance(go, geo);
                if (distance < 64) {
                    break;
                }
            }
            if (64 > distance) {
                geo.increaseZoomLevel();
            } else {
                break;
            }
        }
        // The object is added even when the maximum zoom was reached while it was still too close.
        mGeoObjects.add(geo);
        mZArray.addGeoObject(geo);
    }

    GeoObject getTop() {
        return mGeoObjects.get(0);
    }

    void setZArray(GeoZArray zArray) {
        mZArray = zArray;
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mGeoObjects == null) ? 0 : mGeoObjects.hashCode());
        // The z-array takes part in hashing and equality even though it is not parceled.
        result = prime * result + ((mZArray == null) ? 0 : mZArray.hashCode());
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
        GeoCluster other = (GeoCluster) obj;
        if (mGeoObjects == null) {
            if (other.mGeoObjects != null)
                return false;
        } else if (!mGeoObjects.equals(other.mGeoObjects))
            return false;
        if (mZArray == null) {
            if (other.mZArray != null)
                return false;
        } else if (!mZArray.equals(other.mZArray))
            return false;
        return true;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelableArray(mGeoObjects.toArray(new Parcelable[mGeoObjects.size()]), flags);
    }

    public static final Parcelable.Creator<GeoCluster> CREATOR = new Creator<GeoCluster>() {
        @Override
        public GeoCluster[] newArray(int size) {
            return new GeoCluster[size];
        }

        @Override
        public GeoCluster createFromParcel(Parcel source) {
            return new GeoCluster(source);
        }
    };
}
