/*
 * A polygon-shaped geo object that keeps its outline in a GeoPolygonArea and answers bounds and
 * outline points from it. It adds the polygon to the base equality and hashing, and writes it to a
 * Parcel after the base fields.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

import java.util.List;

abstract class AbstractPolygonGeoObject extends AbstractGeoObject implements PolygonGeoObject {

    private GeoPolygonArea mPolygon;

    AbstractPolygonGeoObject(GeoPolygonArea polygon, GeoDataType dataType) {
        super(dataType);
        mPolygon = polygon;
    }

    @Override
    public boolean hasOutline() {
        // Any non-null point list counts as an outline, even an empty one.
        return mPolygon.getGeoPoints() != null;
    }

    @Override
    public LatLngBounds getBounds() {
        return mPolygon.getBounds();
    }

    @Override
    public List<LatLng> getOutlinePoints() {
        return mPolygon.getGeoPoints();
    }

    @Override
    public boolean isPolygonGeoObject() {
        return true;
    }

    @Override
    public PolygonGeoObject asPolygonGeoObject() {
        return this;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // The result is 31 times the base hash (itself 31 plus the data type's hash), plus the
        // polygon's hash, or plus 0 for a null polygon.
        result = prime * result + ((mPolygon == null) ? 0 : mPolygon.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // The base check already rejects null, a different class or a different data type, so the
        // cast below cannot fail.
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        AbstractPolygonGeoObject other = (AbstractPolygonGeoObject) obj;
        if (mPolygon == null) {
            if (other.mPolygon != null)
                return false;
        } else if (!mPolygon.equals(other.mPolygon))
            return false;
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(mPolygon, flags);
    }

    protected AbstractPolygonGeoObject(Parcel in) {
        super(in);
        // Read after super(in) has consumed the zoom level and data type, matching the order in
        // writeToParcel.
        mPolygon = in.readParcelable(getClass().getClassLoader());
    }

}
