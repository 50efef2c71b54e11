/*
 * Shows a buoy as a map marker by supplying its callout text, the buoy drawable and a fixed marker
 * radius. AbstractMarkerGeoOverlayItem keeps the wrapped geo object and handles parceling.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;

class BuoyOverlayItemImpl extends AbstractMarkerGeoOverlayItem {

    /**
     * The same radius is used for every buoy marker; getMarkerRadius returns it unchanged.
     */
    private static final int BUOY_MARKER_RADIUS = 13;

    public static final Parcelable.Creator<BuoyOverlayItemImpl> CREATOR
            = new Parcelable.Creator<BuoyOverlayItemImpl>() {

        @Override
        public BuoyOverlayItemImpl[] newArray(int size) {
            return new BuoyOverlayItemImpl[size];
        }

        @Override
        public BuoyOverlayItemImpl createFromParcel(Parcel source) {
            return new BuoyOverlayItemImpl(source);
        }
    };

    BuoyOverlayItemImpl(final Buoy buoy) {
        super(buoy);
    }

    @Override
    public String getDescription(WSIMapSettingsManager settingsManager, Context context) {
        // Joins the localized label, one space and the buoy name. asBuoy works because the public
        // constructor accepts only a Buoy. A null name appears as the text "null" through string
        // concatenation.
        return context.getString(R.string.geo_callout_buoy_name) + " " + getGeoObject().asBuoy().getName();
    }

    @Override
    public Drawable getDrawable(Resources resources) {
        return resources.getDrawable(R.drawable.buoy);
    }

    @Override
    public int getMarkerRadius() {
        return BUOY_MARKER_RADIUS;
    }

    private BuoyOverlayItemImpl(final Parcel source) {
        super(source);
    }
}
