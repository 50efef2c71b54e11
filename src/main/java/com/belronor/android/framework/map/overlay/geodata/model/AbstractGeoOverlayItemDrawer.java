/*
 * Gives drawers a Parcelable form with no fields of their own: describeContents returns 0 and
 * writeToParcel writes nothing.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;

abstract class AbstractGeoOverlayItemDrawer implements GeoOverlayItemDrawer {
    @Override
    public int describeContents() {
        return 0;
    }
    
    public void writeToParcel(Parcel dest, int flags) {
    }
}
