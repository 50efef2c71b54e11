/*
 * Base for every kind of geo object. It stores a data type and a zoom level, answers false to each
 * isX type test, and throws UnsupportedOperationException from each matching asX cast. A subclass
 * overrides the pair for its own kind, and callers check isX before calling asX. Equality and
 * hashing use only the concrete class and the data type, never the zoom level. The Parcel
 * constructor reads back exactly what writeToParcel wrote, and subclasses add their own fields
 * after calling super.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

abstract class AbstractGeoObject implements GeoObject {
    private GeoDataType mDataType;
    /**
     * Starts at 0 when built from a data type. increaseZoomLevel adds one with no upper bound.
     */
    private int mZoomLevel;

    AbstractGeoObject(GeoDataType dataType) {
        mDataType = dataType;
    }

    @Override
    public GeoDataType getGeoDataType() {
        return mDataType;
    }

    @Override
    public int getZoomLevel() {
        return mZoomLevel;
    }

    @Override
    public void setZoomLevel(int zoomLevel) {
        mZoomLevel = zoomLevel;
    }

    @Override
    public void increaseZoomLevel() {
        mZoomLevel++;
    }

    @Override
    public int hashCode() {
        // Only the data type feeds the hash, so objects that differ only in zoom level hash alike;
        // a null type gives 31.
        int hash = 31 + (mDataType == null ? 0 : mDataType.hashCode());
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AbstractGeoObject other = (AbstractGeoObject) obj;
        // Data types are compared by reference, not with equals; two null types count as equal.
        if (mDataType != other.mDataType)
            return false;
        return true;
    }

    @Override
    public int compareTo(GeoObject another) {
        // Any non-null object compares equal to every other one, so ordering by this method leaves
        // all of them tied. A null argument gives -1.
        if (another == null) {
            return -1;
        }
        return 0;
    }

    /**
     * Each type test defaults to false, so only the subclass for a given kind returns true. Each
     * test pairs with the asX cast of the same name below.
     */
    @Override
    public boolean isEarthquake() {
        return false;
    }

    @Override
    public boolean isBuoy() {
        return false;
    }

    @Override
    public boolean isTide() {
        return false;
    }

    @Override
    public boolean isTrafficIncident() {
        return false;
    }

    @Override
    public boolean isPolygonGeoObject() {
        return false;
    }

    @Override
    public boolean isCoastalPolygon() {
        return false;
    }

    @Override
    public boolean isWatchWarningPolygon() {
        return false;
    }

    @Override
    public boolean isHurricane() {
        return false;
    }

    @Override
    public boolean isHurricaneForecastConePolygon() {
        return false;
    }

    @Override
    public boolean isHurricanePosition() {
        return false;
    }

    @Override
    public boolean isPolylineGeoObject() {
        return false;
    }

    @Override
    public boolean isHurricaneTrackPolyline() {
        return false;
    }

    @Override
    public boolean isTropicalModelTrack() {
        return false;
    }

    @Override
    public boolean isWeatherFront() {
        return false;
    }

    @Override
    public boolean isPressureCenter() {
        return false;
    }

    @Override
    public boolean isSinglePointGeoObject() {
        return false;
    }

    @Override
    public boolean isLightning() {
        return false;
    }

    @Override
    public boolean isStormCell() {
        return false;
    }

    @Override
    public boolean isEWSDStormCell() {
        return false;
    }

    @Override
    public boolean isStormCellBase() {
        return false;
    }

    @Override
    public boolean isPersonalWeatherStation() {
        return false;
    }

    /**
     * Each cast defaults to throwing UnsupportedOperationException, so calling asX without first
     * checking isX fails for any object that does not override it.
     */
    @Override
    public Earthquake asEarthquake() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Buoy asBuoy() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Tide asTide() {
        throw new UnsupportedOperationException();
    }

    @Override
    public TrafficIncident asTrafficIncident() {
        throw new UnsupportedOperationException();
    }

    @Override
    public PolygonGeoObject asPolygonGeoObject() {
        throw new UnsupportedOperationException();
    }

    @Override
    public CoastalPolygon asCoastalPolygon() {
        throw new UnsupportedOperationException();
    }

    @Override
    public WatchWarningPolygon asWatchWarningPolygon() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Hurricane asHurricane() {
        throw new UnsupportedOperationException();
    }

    @Override
    public HurricaneForecastConePolygon asHurricaneForecastConePolygon() {
        throw new UnsupportedOperationException();
    }

    @Override
    public HurricanePosition asHurricanePosition() {
        throw new UnsupportedOperationException();
    }

    @Override
    public PolylineGeoObject asPolylineGeoObject() {
        throw new UnsupportedOperationException();
    }

    @Override
    public HurricaneTrackPolyline asHurricaneTrackPolyline() {
        throw new UnsupportedOperationException();
    }

    @Override
    public TropicalModelTrack asTropicalModelTrack() {
        throw new UnsupportedOperationException();
    }

    @Override
    public WeatherFront asWeatherFront() {
        throw new UnsupportedOperationException();
    }

    @Override
    public PressureCenter asPressureCenter() {
        throw new UnsupportedOperationException();
    }

    @Override
    public SinglePointGeoObject asSinglePointGeoObject() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Lightning asLightning() {
        throw new UnsupportedOperationException();
    }

    @Override
    public StormCell asStormCell() {
        throw new UnsupportedOperationException();
    }

    @Override
    public EWSDStormCell asEWSDStormCell() {
        throw new UnsupportedOperationException();
    }

    @Override
    public StormCellBase asStormCellBase() {
        throw new UnsupportedOperationException();
    }

    @Override
    public PersonalWeatherStation asPersonalWeatherStation() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the zoom level, then the data type. The Parcel constructor reads them in this
        // same order, and a subclass must append its own fields after calling super.
        dest.writeInt(mZoomLevel);
        dest.writeSerializable(mDataType);
    }

    /**
     * Subclass Parcel constructors must call this first so the read position lines up with the
     * order writeToParcel used.
     */
    protected AbstractGeoObject(Parcel in) {
        mZoomLevel = in.readInt();
        mDataType = (GeoDataType) in.readSerializable();
    }
}
