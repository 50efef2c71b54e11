// Stand-in for the Google Maps Android API's com.google.android.gms.maps.model.Polyline: made by
// GoogleMap.addPolyline, which the app only passes through; it calls nothing on it.
package com.google.android.gms.maps.model;

/**
 * Keeps no options and has no members, unlike the SDK's Polyline, which is drawn and can be
 * changed or removed.
 */
public final class Polyline {

	/**
	 * Made by the stand-in's GoogleMap.
	 */
	public Polyline(PolylineOptions options) {
	}
}
