// Stand-in for the Google Maps Android API's com.google.android.gms.maps.model.CircleOptions: what a
// circle added to the map looks like (centre, radius in meters, stroke, z-index, visibility).
package com.google.android.gms.maps.model;

public final class CircleOptions {

	LatLng mCenter;
	double mRadius;
	int mStrokeColor = 0xff000000;
	float mStrokeWidth = 10f;
	float mZIndex;
	boolean mVisible = true;

	public CircleOptions() {
	}

	public CircleOptions center(LatLng center) {
		mCenter = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		mRadius = radius;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		mStrokeColor = color;
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		mStrokeWidth = width;
		return this;
	}

	public CircleOptions zIndex(float zIndex) {
		mZIndex = zIndex;
		return this;
	}

	public CircleOptions visible(boolean visible) {
		mVisible = visible;
		return this;
	}
}
