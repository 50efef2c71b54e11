// Stand-in for the Google Maps Android API's com.google.android.gms.maps.model.Polygon: made by
// GoogleMap.addPolygon, which the app only passes through; it calls nothing on it.
package com.google.android.gms.maps.model;

/**
 * Keeps no options and has no members, unlike the SDK's Polygon, which is drawn and can be changed
 * or removed.
 */
public final class Polygon {

	/**
	 * Made by the stand-in's GoogleMap.
	 */
	public Polygon(PolygonOptions options) {
	}
}
