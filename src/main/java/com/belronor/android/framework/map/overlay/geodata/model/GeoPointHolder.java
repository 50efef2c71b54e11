/*
 * Holds an ordered list of map coordinates and carries it across a Parcel. The list is created on
 * the first append. Equality and hash code depend only on the list's contents. writeToParcel
 * writes the list as a typed list, and the Parcel constructor reads it back with the LatLng
 * creator. A holder that never received a point therefore writes a null list and is rebuilt with a
 * null list.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

class GeoPointHolder implements Parcelable {

    /**
     * Stays null until the first addGeoPoint call, and getGeoPoints returns it as is, so callers
     * see null for a holder with no points.
     */
    private List<LatLng> mGeoPoints;

    public GeoPointHolder() {
    }

    /**
     * The arguments arrive longitude first, but LatLng takes latitude first, so they are swapped
     * here; for example (10.0, 50.0) becomes LatLng(50.0, 10.0).
     */
    void addGeoPoint(final double longitude, final double latitude) {
        addGeoPoint(new LatLng(latitude, longitude));
    }

    void addGeoPoint(final LatLng geoPoint) {
        if (mGeoPoints == null) {
            mGeoPoints = new ArrayList<>();
        }

        mGeoPoints.add(geoPoint);
    }

    List<LatLng> getGeoPoints() {
        return mGeoPoints;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result =
                prime * result + ((mGeoPoints == null) ? 0 : mGeoPoints.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        GeoPointHolder other = (GeoPointHolder) obj;
        if (mGeoPoints == null) {
            if (other.mGeoPoints != null) {
                return false;
            }
        } else if (!mGeoPoints.equals(other.mGeoPoints)) {
            return false;
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeTypedList(mGeoPoints);
    }

    public static final Creator<GeoPointHolder> CREATOR = new Creator<GeoPointHolder>() {
        @Override
        public GeoPointHolder createFromParcel(final Parcel source) {
            return new GeoPointHolder(source);
        }

        @Override
        public GeoPointHolder[] newArray(final int size) {
            return new GeoPointHolder[size];
        }
    };

    protected GeoPointHolder(final Parcel source) {
        mGeoPoints = source.createTypedArrayList(LatLng.CREATOR);
    }
}
