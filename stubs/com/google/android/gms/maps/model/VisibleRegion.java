// Stand-in for the Google Maps Android API's com.google.android.gms.maps.model.VisibleRegion: the
// part of the map the view shows. The app reads only its bounds: the smallest LatLngBounds holding
// the four corners of the view.
package com.google.android.gms.maps.model;

public final class VisibleRegion {

	public final LatLngBounds latLngBounds;

	public VisibleRegion(LatLngBounds latLngBounds) {
		this.latLngBounds = latLngBounds;
	}

	@Override
	public String toString() {
		return "VisibleRegion{latLngBounds=" + latLngBounds + "}";
	}
}
