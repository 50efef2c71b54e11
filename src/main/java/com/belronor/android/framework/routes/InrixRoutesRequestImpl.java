/*
 * Holds a fixed set of route request parameters, produced by InrixRoutesRequestOptions.build() and
 * handed to the routes task.
 */
package com.belronor.android.framework.routes;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.settings.MeasurementUnitsSystem;

import java.util.Collections;
import java.util.List;

class InrixRoutesRequestImpl {
    private final List<LatLng> mWayPoints;
    private final int mMaxRoutes;
    /**
     * Either TIME_UNDEFINED (-1) or a value in 0..31556926, as checked by the options setters.
     */
    private final int mDepartureTimeSecondsFromNow;
    private final int mOnArrivalTimeSecondsFromNow;
    private final MeasurementUnitsSystem mMeasurementUnits;

    InrixRoutesRequestImpl(List<LatLng> wayPoints, int maxRoutes,
                           int departureTimeSecondsFromNow, int onArrivalTimeSecondsFromNow,
                           MeasurementUnitsSystem measurementUnits) {
        // unmodifiableList gives a read-only view rather than a copy, so way points added to the
        // source list later show through; a null list throws NullPointerException.
        mWayPoints = Collections.unmodifiableList(wayPoints);
        mMaxRoutes = maxRoutes;
        mDepartureTimeSecondsFromNow = departureTimeSecondsFromNow;
        mOnArrivalTimeSecondsFromNow = onArrivalTimeSecondsFromNow;
        mMeasurementUnits = measurementUnits;
    }

    List<LatLng> getWayPoints() {
        return mWayPoints;
    }

    int getMaxRoutes() {
        return mMaxRoutes;
    }

    int getDepartureTimeSecondsFromNow() {
        return mDepartureTimeSecondsFromNow;
    }

    int getOnArrivalTimeSecondsFromNow() {
        return mOnArrivalTimeSecondsFromNow;
    }

    MeasurementUnitsSystem getMeasurementUnits() {
        return mMeasurementUnits;
    }
}
