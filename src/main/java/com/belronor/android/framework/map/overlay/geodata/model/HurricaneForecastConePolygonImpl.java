/*
 * A hurricane forecast cone: a polygon area with a data type plus one int color. It reports itself
 * as a forecast cone, so callers can narrow a general geo object without a cast. Each
 * getOverlayItem call returns a new overlay item that wraps this cone. Parcelling writes the base
 * polygon data first and the color last, and the private Parcel constructor reads them in the same
 * order.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

class HurricaneForecastConePolygonImpl extends AbstractPolygonGeoObject implements HurricaneForecastConePolygon {

    private int mColor;

    HurricaneForecastConePolygonImpl(final GeoPolygonArea polygon, final GeoDataType dataType,
            final int color) {
        super(polygon, dataType);

        mColor = color;
    }

    @Override
    public int getColor() {
        return mColor;
    }

    @Override
    public GeoOverlayItem getOverlayItem() {
        return new HurricaneForecastConePolygonOverlayItemImpl(this);
    }

    @Override
    public boolean isHurricaneForecastConePolygon() {
        return true;
    }

    @Override
    public HurricaneForecastConePolygon asHurricaneForecastConePolygon() {
        return this;
    }

    public static final Parcelable.Creator<HurricaneForecastConePolygon> CREATOR
            = new Parcelable.Creator<HurricaneForecastConePolygon>() {
        @Override
        public HurricaneForecastConePolygon createFromParcel(final Parcel in) {
            return new HurricaneForecastConePolygonImpl(in);
        }

        @Override
        public HurricaneForecastConePolygon[] newArray(final int size) {
            return new HurricaneForecastConePolygon[size];
        }
    };

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        super.writeToParcel(out, flags);

        // Must stay after the base data, because the Parcel constructor reads the color only after
        // super(in) has consumed the base fields.
        out.writeInt(mColor);
    }

    private HurricaneForecastConePolygonImpl(final Parcel in) {
        super(in);

        mColor = in.readInt();
    }
}
