/*
 * Supplies the fill colour for storm cell markers by mapping a cell's severity code to a fixed
 * colour, for use by the base storm cell drawer. It holds no state, so StormCellOverlayItemImpl
 * shares one INSTANCE and parcel restoration hands back that same object.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

class StormCellOverlayItemDrawerImpl
    extends AbstractStormCellBaseOverlayItemDrawerImpl {

    @Override
    protected int getStormCellColor(final StormCellBase geoObject) {
        final StormCell stormCell = geoObject.asStormCell();
        final int severity = stormCell.getSeverity();
        final int color;

        // The severity groups here match those in StormCellOverlayItemImpl.getDrawable. Codes
        // outside them, such as 1 or 5, give a transparent colour.
        switch (severity) {
            case 0:
                // Non-severe
                color = Color.GREEN;
                break;
            case 3:
                // Hail
                color = Color.BLUE;
                break;
            case 4:
            case 7:
                // Mesocyclone
                color = Color.YELLOW;
                break;
            case 8:
            case 11:
            case 12:
            case 15:
                // TVS
                color = Color.RED;
                break;
            default:
                // Severity Level is not implemented.
                color = Color.TRANSPARENT;
        }

        return color;
    }

    //----------------------------------------------------------------------------------------
    // Implemented as a singleton as no needed to process instance state.

    static final GeoOverlayItemDrawer INSTANCE = new StormCellOverlayItemDrawerImpl();

    public static final Parcelable.Creator<GeoOverlayItemDrawer> CREATOR =
            new Parcelable.Creator<GeoOverlayItemDrawer>() {

        public GeoOverlayItemDrawer[] newArray(final int size) {
            return new GeoOverlayItemDrawer[size];
        }

        // Nothing is read from the source, so the singleton is returned whatever the parcel holds.
        public GeoOverlayItemDrawer createFromParcel(final Parcel source) {
            return INSTANCE;
        }
    };
}
