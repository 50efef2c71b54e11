// Stand-in for the Google Maps Android API's com.google.android.gms.maps.model.PolylineOptions. The app
// only passes these through its map interface and sets nothing on them, so they carry nothing.
package com.google.android.gms.maps.model;

public final class PolylineOptions {

	public PolylineOptions() {
	}
}
