/*
 * A single-point geo object for lightning. The abstract single-point base holds its position and
 * data type, and this class reports itself as lightning and produces a lightning marker overlay
 * item. CREATOR rebuilds an instance from a Parcel through the private constructor, and
 * writeToParcel writes only the base fields.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

class LightningImpl extends AbstractSinglePointGeoObject implements Lightning {

    public static final Parcelable.Creator<Lightning> CREATOR = new Parcelable.Creator<Lightning>() {
        
        @Override
        public Lightning createFromParcel(Parcel in) {
            return new LightningImpl(in);
        }

        @Override
        public Lightning[] newArray(int size) {
            return new Lightning[size];
        }
    
    };
    
    LightningImpl(LatLng position, GeoDataType dataType) {
        super(position, dataType);
    }

    @Override
    public GeoOverlayItem getOverlayItem() {
        // Each call returns a new marker item wrapping this object.
        return new LightningOverlayItemImpl(this);
    }
    
    @Override
    public boolean isLightning() {
        return true;
    }
    
    @Override
    public Lightning asLightning() {
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the base fields are written, which matches the private constructor, which also
        // reads only through the base class.
        super.writeToParcel(dest, flags);
    }
    
    private LightningImpl(Parcel in) {
        // The base class reads the position and data type in the order writeToParcel used.
        super(in);
    }

}
