/*
 * Extends the point list with a bounding box that grows as outline points are added. Each added
 * point goes into a bounds builder before the parent stores it. getBounds builds the box on its
 * first call and caches it. Parcelling writes the points and then the bounds, and the Parcel
 * constructor reads them back in that same order.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

class GeoPolygonArea extends GeoPointHolder {

    protected LatLngBounds mBounds;
    protected LatLngBounds.Builder mBoundsBuilder = LatLngBounds.builder();

    GeoPolygonArea() {
    }

    /**
     * LatLngBounds.Builder.build throws IllegalStateException when no point was included, so call
     * this only after at least one addGeoPoint; later calls return the cached box without
     * rebuilding.
     */
    LatLngBounds getBounds() {
        if (mBounds == null) {
            mBounds = mBoundsBuilder.build();
        }

        return mBounds;
    }

    @Override
    void addGeoPoint(final LatLng geoPoint) {
        // Points added through the longitude/latitude overload also reach this method, because the
        // parent delegates to the LatLng overload, which resolves to this override.
        mBoundsBuilder.include(geoPoint);

        super.addGeoPoint(geoPoint);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((mBounds == null) ? 0 : mBounds.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        GeoPolygonArea other = (GeoPolygonArea) obj;
        if (mBounds == null) {
            if (other.mBounds != null) {
                return false;
            }
        } else if (!mBounds.equals(other.mBounds)) {
            return false;
        }

        return true;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);

        // Calls getBounds rather than reading mBounds, so the box is built here if nobody
        // requested it earlier; with no points this throws.
        dest.writeParcelable(getBounds(), flags);
    }

    public static final Creator<GeoPolygonArea> CREATOR = new Creator<GeoPolygonArea>() {
        @Override
        public GeoPolygonArea createFromParcel(final Parcel source) {
            return new GeoPolygonArea(source);
        }

        @Override
        public GeoPolygonArea[] newArray(final int size) {
            return new GeoPolygonArea[size];
        }
    };

    protected GeoPolygonArea(final Parcel source) {
        super(source);

        mBounds = source.readParcelable(getClass().getClassLoader());
    }

}
