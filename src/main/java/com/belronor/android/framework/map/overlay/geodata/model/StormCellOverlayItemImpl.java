/*
 * Map overlay item for one storm cell: it picks the marker icon from the cell's severity and
 * delegates drawing to the shared storm cell drawer. StormCellImpl.getOverlayItem creates it
 * around the cell, and the Parcelable CREATOR rebuilds it through the base class's parcel
 * constructor.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.R;

class StormCellOverlayItemImpl
    extends AbstractStormCellBaseOverlayItemImpl {

    @Override
    public Drawable getDrawable(final Resources resources) {
        final StormCell stormCell = getGeoObject().asStormCell();
        final int iconResourceId;
        // Severity 0, severity 3, severity 4 or 7, and severity 8, 11, 12 or 15 each select one
        // icon, using the same groups as the drawer's colours. Adding a code means updating both
        // switches.
        switch (stormCell.getSeverity()) {
            case 0:
                // Non-severe
                iconResourceId = R.drawable.non_svr_new;
                break;
            case 3:
                // Hail
                iconResourceId = R.drawable.hail_new;
                break;
            case 4:
            case 7:
                // Mesocyclone
                iconResourceId = R.drawable.meso_new;
                break;
            case 8:
            case 11:
            case 12:
            case 15:
                // TVS
                iconResourceId = R.drawable.tvs_new;
                break;
            default:
                // An unlisted severity gets a transparent drawable, like the drawer's fallback.
                // Severity Level is not implemented.
                return new ColorDrawable(Color.TRANSPARENT);
        }
        // Resources.getDrawable loads the chosen icon; only the default case returns early with a
        // drawable built here.
        return resources.getDrawable(iconResourceId);
    }

    @Override
    protected GeoOverlayItemDrawer getDrawer() {
        // Every item shares the one stateless drawer instead of creating its own.
        return StormCellOverlayItemDrawerImpl.INSTANCE;
    }

    //------------------------------------------------------------------------------------------

    StormCellOverlayItemImpl(final StormCell stormCell) {
        super(stormCell);
    }

    private StormCellOverlayItemImpl(final Parcel parcel) {
        super(parcel);
    }

    //------------------------------------------------------------------------------------------

    public static final Parcelable.Creator<StormCellOverlayItemImpl> CREATOR =
            new Parcelable.Creator<StormCellOverlayItemImpl>() {

        public StormCellOverlayItemImpl[] newArray(final int size) {
            return new StormCellOverlayItemImpl[size];
        }

        public StormCellOverlayItemImpl createFromParcel(final Parcel source) {
            return new StormCellOverlayItemImpl(source);
        }
    };
}
