/*
 * A polyline geo object for hurricane tracks. The abstract polyline base holds its points and data
 * type, and this class reports itself as a hurricane track and produces the overlay item used to
 * draw it. CREATOR rebuilds an instance from a Parcel through the private Parcel constructor.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

class HurricaneTrackPolylineImpl extends AbstractPolylineGeoObject implements HurricaneTrackPolyline {

    public static final Parcelable.Creator<HurricaneTrackPolyline> CREATOR = new Creator<HurricaneTrackPolyline>() {
        
        @Override
        public HurricaneTrackPolyline createFromParcel(Parcel in) {
            return new HurricaneTrackPolylineImpl(in);
        }

        @Override
        public HurricaneTrackPolyline[] newArray(int size) {
            return new HurricaneTrackPolyline[size];
        }
    
    };
    
    HurricaneTrackPolylineImpl(GeoPointHolder pointsHolder,
            GeoDataType dataType) {
        super(pointsHolder, dataType);
    }

    @Override
    public GeoOverlayItem getOverlayItem() {
        // Each call builds a new overlay item bound to this object, and nothing is cached between
        // calls.
        return new HurricaneTrackPolylineOverlayItemImpl(this);
    }

    @Override
    public boolean isHurricaneTrackPolyline() {
        return true;
    }
    
    @Override
    public HurricaneTrackPolyline asHurricaneTrackPolyline() {
        return this;
    }
    
    /**
     * The base class does all the reading, since this class adds no fields of its own.
     */
    private HurricaneTrackPolylineImpl(Parcel in) {
        super(in);
    }

}
