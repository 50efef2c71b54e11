/*
 * Holds one earthquake reading at a single map point (region, magnitude, date and time strings and
 * a date index) and turns it into a map overlay item. The date and time strings are parsed into a
 * Date only when first asked for, and the result is cached. Earthquakes sort against each other by
 * date index. Parceling writes the superclass state first and then these fields in a fixed order,
 * which the private parcel constructor reads back.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.utils.Constants;
import com.belronor.android.framework.utils.ParserUtils;

import java.util.Date;

class EarthquakeImpl extends AbstractSinglePointGeoObject implements Earthquake {

    private String mRegion;
    private float  mMagnitude;
    private String mDate;
    private String mTime;
    private Date   mDateTime;
    /**
     * Drives the ordering in compareTo and, in the overlay item, the choice of marker drawable.
     */
    private int    mDateIndex;

    EarthquakeImpl(final LatLng pos, final GeoDataType dataType, final String region,
            final float magnitude, final  String date, final String time, final int dateIndex) {
        super(pos, dataType);
        mRegion = region;
        mMagnitude = magnitude;
        mDate = date;
        mTime = time;
        mDateIndex = dateIndex;
    }

    @Override
    public String getRegion() {
        return mRegion;
    }

    @Override
    public float getMagnitude() {
        return mMagnitude;
    }

    @Override
    public String getDate() {
        return mDate;
    }

    @Override
    public String getTime() {
        return mTime;
    }

    @Override
    public int getDateIndex() {
        return mDateIndex;
    }

    @Override
    public Date getDateTime() {
        // Parses only when both strings are non-empty, joining them with a single space first. If
        // parsing gives null, the field stays null and the next call tries again. mDateTime is not
        // parceled, so an unparceled copy parses afresh on first use.
        if (null == mDateTime && !TextUtils.isEmpty(mDate) && !TextUtils.isEmpty(mTime)) {
            final String dts = mDate + " " + mTime;
            mDateTime = ParserUtils.dateValue(dts, Constants.GEO_DATA_DATETIME_FORMAT);
        }
        return mDateTime;
    }

    @Override
    public GeoOverlayItem getOverlayItem() {
        // Builds a new overlay item wrapping this object on each call; nothing is cached.
        return new EarthquakeOverlayItemImpl(this);
    }

    @Override
    public boolean isEarthquake() {
        return true;
    }

    @Override
    public Earthquake asEarthquake() {
        return this;
    }

    @Override
    public int compareTo(GeoObject another) {
        // A null argument leaves the result at -1. Two earthquakes compare only by date index:
        // indexes 3 and 1 give 1, equal indexes give 0, and 1 against 3 gives -1. Any other kind
        // of object is ordered by the superclass.
        int result = -1;
        if (null != another) {
            if (another.isEarthquake()) {
                final Earthquake anotherEarthquake = another.asEarthquake();
                final int anotherDateIndex = anotherEarthquake.getDateIndex();
                result = mDateIndex > anotherDateIndex ? 1 : mDateIndex >= anotherDateIndex ? 0 : -1;
            } else {
                result = super.compareTo(another);
            }
        }
        return result;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The field order here must match the parcel constructor exactly, or every later field is
        // read back into the wrong member.
        super.writeToParcel(out, flags);
        out.writeString(mRegion);
        out.writeFloat(mMagnitude);
        out.writeString(mDate);
        out.writeString(mTime);
        out.writeInt(mDateIndex);
    }

    public static final Parcelable.Creator<Earthquake> CREATOR
            = new Parcelable.Creator<Earthquake>() {
        public Earthquake createFromParcel(Parcel in) {
            return new EarthquakeImpl(in);
        }

        public Earthquake[] newArray(int size) {
            return new Earthquake[size];
        }
    };

    private EarthquakeImpl(Parcel in) {
        super(in);
        mRegion = in.readString();
        mMagnitude = in.readFloat();
        mDate = in.readString();
        mTime = in.readString();
        mDateIndex = in.readInt();
    }
}
