/*
 * Storm cell point that adds a height and a severity to the shared storm cell base, and
 * round-trips both through a Parcel after the base's own fields. Callers get its map marker from
 * getOverlayItem, which wraps the cell in a new StormCellOverlayItemImpl on each call. Sorting
 * puts more severe cells first and falls back to the base ordering otherwise.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

import java.util.Date;

class StormCellImpl
    extends AbstractStormCellBase
    implements StormCell {

    private float mHeight;
    private int mSeverity;

    StormCellImpl(final LatLng position, final GeoDataType dataType, final String stormId,
                  final Date observationtime, final float heading, final float speed,
                  final int wedgeAngle, final int wedgeZoom,
                  final float height, final int severity) {
        super(position, dataType, stormId,
                observationtime, heading, speed,
                wedgeAngle, wedgeZoom);
        mSeverity = severity;
        mHeight = height;
    }

    @Override
    public int getSeverity() {
        return mSeverity;
    }

    @Override
    public float getHeight() {
        return mHeight;
    }

    @Override
    public GeoOverlayItem getOverlayItem() {
        return new StormCellOverlayItemImpl(this);
    }

    @Override
    public boolean isStormCell() {
        return true;
    }

    @Override
    public StormCell asStormCell() {
        return this;
    }

    @Override
    public int compareTo(final GeoObject another) {
        // A null argument leaves the default of 1. For two storm cells the higher severity sorts
        // first: this at 8 against 3 gives -1, and this at 3 against 8 gives 1. Equal severities,
        // and objects that are not storm cells, defer to the base comparison.
        int result = 1;
        if (another != null) {
            if (another.isStormCell()) {
                final StormCell stormCell = another.asStormCell();
                final int severity = stormCell.getSeverity();
                if (mSeverity < severity) {
                    result = 1;
                } else {
                    if (mSeverity > severity) {
                        result = -1;
                    } else {
                        result = super.compareTo(another);
                    }
                }
            } else {
                result = super.compareTo(another);
            }
        }
        return result;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        // Height then severity are written after the base fields, and the parcel constructor reads
        // them back in this exact order, so both must change together.
        dest.writeFloat(mHeight);
        dest.writeInt(mSeverity);
    }

    private StormCellImpl(final Parcel parcel) {
        super(parcel);

        mHeight = parcel.readFloat();
        mSeverity = parcel.readInt();
    }

    //------------------------------------------------------------------------------------------

    public static final Parcelable.Creator<StormCell> CREATOR = new Parcelable.Creator<StormCell>() {

        public StormCell createFromParcel(final Parcel parcel) {
            return new StormCellImpl(parcel);
        }

        public StormCell[] newArray(final int size) {
            return new StormCell[size];
        }
    };
}
