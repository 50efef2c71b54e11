/*
 * Declares the common contract of every geo data object: its data type, a mutable zoom level, the
 * overlay item that draws it, and a set of type queries. Objects are Parcelable and comparable to
 * one another. GeoDecluttering sets their zoom during clustering and sorts them per zoom level
 * with ReverseComparator, and GeoOverlayItemsCollectionImpl builds its item list from
 * getOverlayItem.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcelable;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

public interface GeoObject extends Parcelable, Comparable<GeoObject> {
	public GeoDataType getGeoDataType();

    /**
     * GeoDecluttering.findCluster writes this, setting it to 1 before measuring pixel distance.
     */
    public int getZoomLevel();
    
    public void setZoomLevel(final int zoomLevel);
	
    public void increaseZoomLevel();
    
    /**
     * GeoOverlayItemsCollectionImpl collects this value for each object of a GeoDataCollection, in
     * data order.
     */
    public GeoOverlayItem getOverlayItem();
    
    /**
     * Each is* query below has an as* counterpart further down that returns the object as that
     * type; all 21 pairs match by name.
     */
    public boolean isCoastalPolygon();
    
    public boolean isStormCellBase();
    
    public boolean isStormCell();
    
    public boolean isEWSDStormCell();

    public boolean isHurricaneForecastConePolygon();
    
    public boolean isHurricanePosition();
    
    public boolean isHurricaneTrackPolyline();
    
    public boolean isHurricane();
    
    public boolean isWatchWarningPolygon();
    
    public boolean isWeatherFront();
    
    public boolean isTrafficIncident();
    
    public boolean isBuoy();
    
    public boolean isTide();

    public boolean isTropicalModelTrack();
    
    public boolean isPersonalWeatherStation();
    
    public boolean isEarthquake();
    
    public boolean isSinglePointGeoObject();
    
    public boolean isPolylineGeoObject();
    
    public boolean isPolygonGeoObject();
    
    public boolean isPressureCenter();
    
    public boolean isLightning();
    
    public CoastalPolygon asCoastalPolygon();
    
    public StormCellBase asStormCellBase();
    
    public StormCell asStormCell();
    
    public EWSDStormCell asEWSDStormCell();
    
    public HurricaneForecastConePolygon asHurricaneForecastConePolygon();
    
    public HurricanePosition asHurricanePosition();
    
    public HurricaneTrackPolyline asHurricaneTrackPolyline();
    
    public Hurricane asHurricane();
    
    public PersonalWeatherStation asPersonalWeatherStation();
    
    public WatchWarningPolygon asWatchWarningPolygon();
    
    public WeatherFront asWeatherFront();
    
    public TrafficIncident asTrafficIncident();
    
    public Buoy asBuoy();
    
    public Tide asTide();
    
    public TropicalModelTrack asTropicalModelTrack();
    
    public Earthquake asEarthquake();
    
    public Lightning asLightning();
    
    public PolylineGeoObject asPolylineGeoObject();
    
    public PolygonGeoObject asPolygonGeoObject();
    
    public SinglePointGeoObject asSinglePointGeoObject();
    
    public PressureCenter asPressureCenter();
    
    }
