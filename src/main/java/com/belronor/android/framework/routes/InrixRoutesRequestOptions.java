/*
 * Builds route request options: the setters check their ranges and return this for chaining, and
 * build() turns the current values into the request the provider passes to its task. Parcelable
 * support writes and reads the fields in one fixed order, so the options can travel inside a
 * Bundle or Intent.
 */
package com.belronor.android.framework.routes;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.settings.MeasurementUnitsSystem;

import java.util.ArrayList;
import java.util.List;

/**
 * Request for obtaining of {@link InrixRoute} collection
 *
 */
public final class InrixRoutesRequestOptions implements Parcelable {



    private static final int MIN_ROUTES_COUNT = 1;
    /**
     * maxRoutes() enforces the range [1;3].
     */
    private static final int MAX_ROUTES_COUNT = 3;
    /**
     * 365.2422 days × 86400 seconds gives about 31556926.
     */
    private static final long ONE_YEAR_IN_SECONDS = 31556926L;
    /**
     * Marks a time that was not set; both time setters accept it besides the range
     * 0..ONE_YEAR_IN_SECONDS.
     */
    public static final int TIME_UNDEFINED = -1;

    private List<LatLng> mWayPoints = new ArrayList<LatLng>();
    /**
     * 0 means the count was never set, and maxRoutes() cannot set it back to 0.
     */
    private int mMaxRoutes = 0;
    private int mDepartureTimeSecondsFromNow = TIME_UNDEFINED;
    private int mOnArrivalTimeSecondsFromNow = TIME_UNDEFINED;
    private MeasurementUnitsSystem mMeasurementUnits = MeasurementUnitsSystem.ENGLISH;

    public InrixRoutesRequestOptions() {}

    /**
     * Fields are read in exactly the order writeToParcel writes them, so a change to one method
     * must be matched in the other.
     */
    private InrixRoutesRequestOptions(Parcel parcel) {
        mWayPoints = new ArrayList<LatLng>();
        parcel.readTypedList(mWayPoints, LatLng.CREATOR);
        mMaxRoutes = parcel.readInt();
        mDepartureTimeSecondsFromNow = parcel.readInt();
        mOnArrivalTimeSecondsFromNow = parcel.readInt();
        mMeasurementUnits = (MeasurementUnitsSystem) parcel.readSerializable();
    }

    public InrixRoutesRequestOptions addWayPoint(LatLng point) {
        // There is no null or duplicate check, and points are kept in the order they were added.
        mWayPoints.add(point);
        return this;
    }

    public InrixRoutesRequestOptions maxRoutes(int maxRoutes) {
        // For example, 3 is accepted and 0 or 4 throws.
        if(MIN_ROUTES_COUNT > maxRoutes || MAX_ROUTES_COUNT < maxRoutes) {
            throw new IllegalArgumentException("Maximal routes count can't be equal " +
                    maxRoutes + " it should be in range [" + MIN_ROUTES_COUNT +
                    ";" + MAX_ROUTES_COUNT + "]");
        }
        mMaxRoutes = maxRoutes;
        return this;
    }

    public InrixRoutesRequestOptions departureTimeSecondsFromNow(int seconds) {
        // For example, -1 and 0 are accepted, -5 throws, and 31556927 throws.
        if((0 > seconds || ONE_YEAR_IN_SECONDS < seconds) && TIME_UNDEFINED != seconds) {
            throw new IllegalArgumentException("Departure time must be within one year from " +
                    "the time of the method call, and must occur in the future.");
        }
        mDepartureTimeSecondsFromNow = seconds;
        return this;
    }

    public InrixRoutesRequestOptions arrivalTimeSecondsFromNow(int seconds) {
        if((0 > seconds || ONE_YEAR_IN_SECONDS < seconds) && TIME_UNDEFINED != seconds) {
            throw new IllegalArgumentException("Arrival time must be within one year from " +
                    "the time of the method call, and must occur in the future.");
        }
        mOnArrivalTimeSecondsFromNow = seconds;
        return this;
    }

    public InrixRoutesRequestOptions measurementUnits(MeasurementUnitsSystem units) {
        mMeasurementUnits = units;
        return this;
    }

    /**
     * Returns the live list, so changes made by the caller affect these options.
     */
    public List<LatLng> getWayPoints() {
        return mWayPoints;
    }

    public int getMaxRoutes() {
        return mMaxRoutes;
    }

    /**
     * Stored as an int and widened to long on return.
     */
    public long getDepartureTimeSecondsFromNow() {
        return mDepartureTimeSecondsFromNow;
    }

    public long getOnArrivalTimeSecondsFromNow() {
        return mOnArrivalTimeSecondsFromNow;
    }

    public MeasurementUnitsSystem getMeasurementUnits() {
        return mMeasurementUnits;
    }

    InrixRoutesRequestImpl build() {
        // Passes the live way-point list, which the request wraps without copying it.
        return new InrixRoutesRequestImpl(mWayPoints,
                mMaxRoutes, mDepartureTimeSecondsFromNow,
                mOnArrivalTimeSecondsFromNow, mMeasurementUnits);
    }

    public static final Creator<InrixRoutesRequestOptions> CREATOR
            = new Creator<InrixRoutesRequestOptions>() {
        public InrixRoutesRequestOptions createFromParcel(Parcel in) {
            return new InrixRoutesRequestOptions(in);
        }

        public InrixRoutesRequestOptions[] newArray(int size) {
            return new InrixRoutesRequestOptions[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes the way points first, matching the read order in the parcel constructor; the enum
        // goes last as a Serializable.
        parcel.writeTypedList(mWayPoints);
        parcel.writeInt(mMaxRoutes);
        parcel.writeInt(mDepartureTimeSecondsFromNow);
        parcel.writeInt(mOnArrivalTimeSecondsFromNow);
        parcel.writeSerializable(mMeasurementUnits);
    }
}
