/*
 * Marker overlay item for a tide: it uses a fixed tide icon and marker radius, and it builds its
 * callout text from a localized label followed by the tide's name.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;

class TideOverlayItemImpl
    extends AbstractMarkerGeoOverlayItem {

    TideOverlayItemImpl(final Tide tide) {
        super(tide);
    }

    @Override
    public String getDescription(final WSIMapSettingsManager coreSettings, final Context context) {
    	final Tide tide = getGeoObject().asTide();
        // The label comes from the string resources and is joined to the name by one space. A tide
        // named Harbour reads as that label, a space, then Harbour, and a null name appears as the
        // text null.
        return context.getString(R.string.geo_callout_buoy_name) + " " + tide.getName();
    }

    @Override
    public Drawable getDrawable(final Resources resources) {
        return resources.getDrawable(R.drawable.tide);
    }

    @Override
    public int getMarkerRadius() {
        return TIDE_MARKER_RADIUS;
    }

    private TideOverlayItemImpl(final Parcel parcel) {
        super(parcel);
    }

    //------------------------------------------------------------------------------------------

    public static final Parcelable.Creator<TideOverlayItemImpl> CREATOR =
            new Parcelable.Creator<TideOverlayItemImpl>() {

        public TideOverlayItemImpl[] newArray(final int size) {
            return new TideOverlayItemImpl[size];
        }

        public TideOverlayItemImpl createFromParcel(final Parcel source) {
            return new TideOverlayItemImpl(source);
        }
    };

    /**
     * Radius returned by getMarkerRadius for every tide marker.
     */
    private static final int TIDE_MARKER_RADIUS = 13;
}
