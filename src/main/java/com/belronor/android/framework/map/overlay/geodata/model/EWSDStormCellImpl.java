/*
 * Models an EWSD storm cell as the shared storm cell data of its base class plus two ints: an icon
 * value used as the threat level, and a type. The icon value sets the sort order here. Through the
 * overlay item that getOverlayItem creates, it also sets the colour and triangle shown. Writing to
 * and reading from a Parcel add the two ints after the base class's own fields, in the same order.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

import java.util.Date;

/**
 * EWSD storm cell: the base cell data plus the threat level (icon) and threat type. The level
 * drives the sort order and the colour and icon chosen for drawing.
 */
class EWSDStormCellImpl
    extends AbstractStormCellBase
    implements EWSDStormCell {

    /**
     * Set once in either constructor; no code here changes them afterwards.
     */
    private int mIcon;
    private int mType;

    EWSDStormCellImpl(final LatLng position, final GeoDataType dataType, final String stormId,
                      final Date validTime, final float direction, final float speed,
                      final int coneAngle, final int arrowAngle,
                      final int icon, final int type) {
        super(position, dataType, stormId,
                validTime, direction, speed,
                coneAngle, arrowAngle);
        mIcon = icon;
        mType = type;
    }

    @Override
    public int getIcon() {
        return mIcon;
    }

    @Override
    public int getType() {
        return mType;
    }

    @Override
    public GeoOverlayItem getOverlayItem() {
        // A new overlay item wrapping this cell is made on every call.
        return new EWSDStormCellOverlayItemImpl(this);
    }

    @Override
    public boolean isEWSDStormCell() {
        return true;
    }

    @Override
    public EWSDStormCell asEWSDStormCell() {
        return this;
    }

    /**
     * Orders the higher threat level first; equal levels and other objects fall back to the base
     * ordering (newest first).
     */
    @Override
    public int compareTo(final GeoObject another) {
        // A null argument leaves the result at 1, so this cell compares greater than null.
        int result = 1;
        if (another != null) {
            if (another.isEWSDStormCell()) {
                final int icon = another.asEWSDStormCell().getIcon();
                // A lower icon compares greater and so sorts later: icon 2 against icon 4 gives 1,
                // and icon 4 against icon 2 gives -1.
                if (mIcon < icon) {
                    result = 1;
                } else if (mIcon > icon) {
                    result = -1;
                } else {
                    result = super.compareTo(another);
                }
            } else {
                result = super.compareTo(another);
            }
        }
        return result;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Base fields are written first, then icon and type; the parcel constructor below must
        // read them in exactly this order.
        super.writeToParcel(dest, flags);
        dest.writeInt(mIcon);
        dest.writeInt(mType);
    }

    private EWSDStormCellImpl(final Parcel parcel) {
        super(parcel);

        mIcon = parcel.readInt();
        mType = parcel.readInt();
    }

    //------------------------------------------------------------------------------------------

    public static final Parcelable.Creator<EWSDStormCell> CREATOR = new Parcelable.Creator<EWSDStormCell>() {

        public EWSDStormCell createFromParcel(final Parcel parcel) {
            return new EWSDStormCellImpl(parcel);
        }

        public EWSDStormCell[] newArray(final int size) {
            return new EWSDStormCell[size];
        }
    };
}
