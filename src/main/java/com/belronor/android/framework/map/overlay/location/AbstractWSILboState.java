/*
 * Gives each location-based overlay state a default for every interface method, so a subclass
 * overrides only what it draws. Each default only logs its call and arguments when the debug flag
 * is on, and sensor events are ignored.
 */
package com.belronor.android.framework.map.overlay.location;

import android.content.Context;
import android.hardware.SensorEvent;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.measurementunits.DistanceUnit;

abstract class AbstractWSILboState implements WSILboState  {
	
	/**
	 * Uses the runtime subclass's simple name, so log lines show which concrete state logged them
	 * rather than this base class.
	 */
	protected final String mTag = this.getClass().getSimpleName();

	@Override
	public void addToMap(Context context, DistanceUnit distanceUnit, GoogleMap map,
			LatLng position, WSIMapSettingsManager settingsManager, float lboZIndex,
			boolean lboVisibility) {
		// Subclasses call this through super before adding their own shapes, so the call and all
		// its arguments are logged before any drawing happens.
		if (MapConfigInfo.DEBUG)
			Log.d(mTag, "addToMap :: context = " + context
					+ "; distanceUnit = " + distanceUnit
					+ "; map = " + map + "; position = " + position
					+ "; settingsManager = " + settingsManager 
					+ "; lboZIndex = " + lboZIndex + "; lboVisibility = " + lboVisibility);
		
	}

	@Override
	public void removeFromMap() {
		if (MapConfigInfo.DEBUG)
			Log.d(mTag, "removeFromMap");
	}

	@Override
	public void invalidate() {
		if (MapConfigInfo.DEBUG)
			Log.d(mTag, "invalidate");
	}

	@Override
	public void onSensorEvent(SensorEvent sensorEvent) {
		//do nothing
	}

	@Override
	public void onLboZIndexChanged(float newZIndex) {
		if (MapConfigInfo.DEBUG)
			Log.d(mTag, "onLboZIndexChanged :: lboZIndex = " + newZIndex);
	}

	@Override
	public void onLboVisibilityChanged(boolean lboVisibility) {
		if (MapConfigInfo.DEBUG)
			Log.d(mTag, "onLboVisibilityChanged :: lboVisibility = " + lboVisibility);
	}
}
