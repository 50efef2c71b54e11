// Stand-in for the Google Maps Android API's com.google.android.gms.maps.model.MarkerOptions: a
// marker's position, icon and the point of the icon (fractions of its width and height) that sits on
// the position.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	LatLng mPosition;
	BitmapDescriptor mIcon;
	float mAnchorU = 0.5f;
	float mAnchorV = 1.0f;

	public MarkerOptions() {
	}

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		mAnchorU = u;
		mAnchorV = v;
		return this;
	}
}
