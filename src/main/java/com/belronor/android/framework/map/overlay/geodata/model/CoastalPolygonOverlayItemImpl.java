/*
 * Describes how a coastal polygon appears on the map: the callout text is the polygon's name, and
 * the style is one fixed PolygonOverlayStyle. AbstractPolygonGeoOverlayItem provides parceling and
 * access to the wrapped polygon.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.geodata.PolygonOverlayStyle;

class CoastalPolygonOverlayItemImpl extends AbstractPolygonGeoOverlayItem {

    /**
     * A single shared instance built once, which getStyle hands out for every coastal polygon.
     */
    private static final PolygonOverlayStyle COASTAL_POLYGON_STYLE = new PolygonOverlayStyle(
            true,
            true,
            0x66A0A0A0,
            Integer.MIN_VALUE,
            1);

    public static final Parcelable.Creator<CoastalPolygonOverlayItemImpl> CREATOR
            = new Parcelable.Creator<CoastalPolygonOverlayItemImpl>() {

        @Override
        public CoastalPolygonOverlayItemImpl[] newArray(int size) {
            return new CoastalPolygonOverlayItemImpl[size];
        }

        @Override
        public CoastalPolygonOverlayItemImpl createFromParcel(Parcel source) {
            return new CoastalPolygonOverlayItemImpl(source);
        }
    };

    CoastalPolygonOverlayItemImpl(final CoastalPolygon coastalPolygon) {
        super(coastalPolygon);
    }

    @Override
    public String getDescription(WSIMapSettingsManager settingsManager, Context context) {
        // Returns the name alone, without the label the buoy callout adds; a null name is returned
        // as null.
        return getGeoObject().asCoastalPolygon().getName();
    }

    @Override
    public PolygonOverlayStyle getStyle(WSIMapSettingsManager settingsManager) {
        // Ignores settingsManager, so no map setting changes how coastal polygons are drawn.
        return COASTAL_POLYGON_STYLE;
    }

    private CoastalPolygonOverlayItemImpl(final Parcel source) {
        super(source);
    }
}
