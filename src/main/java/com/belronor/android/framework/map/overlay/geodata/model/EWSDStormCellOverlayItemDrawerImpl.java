/*
 * Picks a storm cell's fill colour from its icon value, clamped into four threat levels; the
 * drawing itself stays in the base drawer. The class holds no state, so one shared instance serves
 * every EWSD overlay item, and unparcelling returns that same instance.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stateless drawer that only picks the cell colour from the threat level.
 */
class EWSDStormCellOverlayItemDrawerImpl
    extends AbstractStormCellBaseOverlayItemDrawerImpl {

    private static final int MIN_THREAT_LEVEL = 1;
    private static final int MAX_THREAT_LEVEL = 4;

    /**
     * Opaque ARGB colour int, since the platform Color class has no orange constant.
     */
    private static final int ORANGE = 0xFFFF8000;

    /**
     * The cell's icon value brought into the drawn levels 1..4; e.g. 0 gives 1 and 6 gives 4.
     */
    static int getThreatLevel(final EWSDStormCell stormCell) {
        return Math.max(MIN_THREAT_LEVEL, Math.min(MAX_THREAT_LEVEL, stormCell.getIcon()));
    }

    @Override
    protected int getStormCellColor(final StormCellBase geoObject) {
        final int color;

        // The object must be an EWSD storm cell, because asEWSDStormCell is called without a
        // check.
        switch (getThreatLevel(geoObject.asEWSDStormCell())) {
            case 1:
                color = Color.GREEN;
                break;
            case 2:
                color = Color.YELLOW;
                break;
            case 3:
                color = ORANGE;
                break;
            // Only level 4 reaches this branch; the clamp lets no other value through.
            default:
                color = Color.RED;
        }

        return color;
    }

    //----------------------------------------------------------------------------------------
    // Implemented as a singleton as no needed to process instance state.

    static final GeoOverlayItemDrawer INSTANCE = new EWSDStormCellOverlayItemDrawerImpl();

    public static final Parcelable.Creator<GeoOverlayItemDrawer> CREATOR =
            new Parcelable.Creator<GeoOverlayItemDrawer>() {

        public GeoOverlayItemDrawer[] newArray(final int size) {
            return new GeoOverlayItemDrawer[size];
        }

        public GeoOverlayItemDrawer createFromParcel(final Parcel source) {
            // Nothing is read from the source; the shared instance is returned.
            return INSTANCE;
        }
    };
}
