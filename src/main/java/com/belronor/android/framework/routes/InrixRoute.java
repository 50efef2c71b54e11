package com.belronor.android.framework.routes;

import android.os.Parcelable;

import com.belronor.android.framework.settings.MeasurementUnitsSystem;

/**
 * Read-only view of one parsed route, parcelable so it can cross activity recreation or process
 * boundaries.
 */
public interface InrixRoute extends Parcelable {
	// Route information
	
	// Description of the route
	public String getRouteDescription();
	
	// Estimated travel time for uncongested roads
	public int getUncongestedTravelTimeMinutes();
	
	// Overall quality of route
	public InrixRouteQuality getRouteQuality();
	
	// Value used to identify the route
	public long getId();
	
	// Whether the route has closures
	public boolean getHasClosures();
	
	// Estimated travel time for road conditions
	public int getTravelTimeMinutes();
	
	// Amount of congestion in minutes
	public int getAbnormalityMinutes();
	
	// Average Speed the route was calculated for 
	public float getAverageSpeed();
	
	// Whether traffic was considered for the route
	public boolean getTrafficConsidered();
	
	// Status ID of the route
	public int getStatusId();
	
	// Distance from point A to point B 
	public float getTotalDistance();
	
	
	//				Route departure and arrival information
	
	// Milliseconds since January 1, 1970 UTC
	public long getDepartTime();
	
	// Milliseconds since January 1, 1970 UTC
	public long getArriveTime();
	
	// Measurement system used in this route's values
	public MeasurementUnitsSystem getMeasurementUnitsSystem();
	
}
