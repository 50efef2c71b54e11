/*
 * Wraps one EWSD storm cell for the map overlay. It picks the marker drawable from the cell's
 * clamped threat level and leaves drawing to the shared EWSD drawer. The drawable here and the
 * drawer's colour both come from the same getThreatLevel call, so changing the levels there
 * changes icon and colour together. All parcelled state is handled by the base class through the
 * parcel constructor.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.R;

/**
 * Overlay item for an EWSD storm cell. Its icon is the triangle coloured after the cell's threat
 * level: 1 or lower green, 2 yellow, 3 orange, 4 or higher red.
 */
class EWSDStormCellOverlayItemImpl
    extends AbstractStormCellBaseOverlayItemImpl {

    @Override
    public Drawable getDrawable(final Resources resources) {
        final int iconResourceId;
        // Uses the same level groups as the drawer colours.
        switch (EWSDStormCellOverlayItemDrawerImpl.getThreatLevel(getGeoObject().asEWSDStormCell())) {
            case 1:
                iconResourceId = R.drawable.stormcast_triangle_green;
                break;
            case 2:
                iconResourceId = R.drawable.stormcast_triangle_yellow;
                break;
            case 3:
                iconResourceId = R.drawable.stormcast_triangle_orange;
                break;
            default:
                iconResourceId = R.drawable.stormcast_triangle_red;
        }
        // The drawable is looked up from resources again on every call; nothing is cached here.
        return resources.getDrawable(iconResourceId);
    }

    @Override
    protected GeoOverlayItemDrawer getDrawer() {
        // Every item returns the one stateless drawer instance.
        return EWSDStormCellOverlayItemDrawerImpl.INSTANCE;
    }

    //------------------------------------------------------------------------------------------

    EWSDStormCellOverlayItemImpl(final EWSDStormCell stormCell) {
        super(stormCell);
    }

    private EWSDStormCellOverlayItemImpl(final Parcel parcel) {
        // Reads only the base class's parcelled state, because this class adds no fields.
        super(parcel);
    }

    //------------------------------------------------------------------------------------------

    public static final Parcelable.Creator<EWSDStormCellOverlayItemImpl> CREATOR =
            new Parcelable.Creator<EWSDStormCellOverlayItemImpl>() {

        public EWSDStormCellOverlayItemImpl[] newArray(final int size) {
            return new EWSDStormCellOverlayItemImpl[size];
        }

        public EWSDStormCellOverlayItemImpl createFromParcel(final Parcel source) {
            return new EWSDStormCellOverlayItemImpl(source);
        }
    };
}
