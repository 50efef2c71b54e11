/*
 * Contract for one display mode of the location-based overlay: drawing at a position, removal,
 * redraw, sensor input, and z-index and visibility updates.
 */
package com.belronor.android.framework.map.overlay.location;

import android.content.Context;
import android.hardware.SensorEvent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.measurementunits.DistanceUnit;

public interface WSILboState {
	
	 /**
	  * Implementations take the starting z-index and visibility here and apply later changes
	  * through the two callbacks below.
	  */
	 void addToMap(Context context, DistanceUnit distanceUnit, GoogleMap map, LatLng position,
			 WSIMapSettingsManager settingsManager, float lboZIndex, boolean lboVisibility);
	 void removeFromMap();
	 void invalidate();
	 void onSensorEvent(SensorEvent sensorEvent);
	 void onLboZIndexChanged(float newZIndex);
	 void onLboVisibilityChanged(boolean lboVisibility);
}
