// Stand-in for the Google Maps Android API's com.google.android.gms.maps.model.Circle: a circle on
// the map, made by GoogleMap.addCircle. remove() takes it off the map.
package com.google.android.gms.maps.model;

import java.util.Collection;

/**
 * The SDK's Circle also has getters and setters for centre, radius and stroke; here those are
 * fixed at creation and cannot be read back.
 */
public final class Circle {

	private final Collection<? super Circle> mMapCircles;
	private final LatLng mCenter;
	private final double mRadius;
	private final int mStrokeColor;
	private final float mStrokeWidth;
	private float mZIndex;
	private boolean mVisible;

	/**
	 * Made by the stand-in's GoogleMap, which passes the collection of circles on the map.
	 */
	public Circle(CircleOptions options, Collection<? super Circle> mapCircles) {
		mMapCircles = mapCircles;
		mCenter = options.mCenter;
		mRadius = options.mRadius;
		mStrokeColor = options.mStrokeColor;
		mStrokeWidth = options.mStrokeWidth;
		mZIndex = options.mZIndex;
		mVisible = options.mVisible;
	}

	public void remove() {
		mMapCircles.remove(this);
	}

	public void setZIndex(float zIndex) {
		mZIndex = zIndex;
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	@Override
	public String toString() {
		return "Circle{center=" + mCenter + ", radius=" + mRadius + ", strokeColor=#" + Integer.toHexString(mStrokeColor)
				+ ", strokeWidth=" + mStrokeWidth + ", zIndex=" + mZIndex + ", visible=" + mVisible + "}";
	}
}
