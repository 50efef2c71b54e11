// Stand-in for the Google Maps Android API's com.google.android.gms.maps.model.GroundOverlayOptions:
// an image laid on the map, placed either by an anchor position with a width and height in meters
// or by bounds (one or the other), turned by a bearing, with a transparency in [0, 1].
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {

	BitmapDescriptor mImage;
	LatLng mPosition;
	float mWidth;
	float mHeight;
	LatLngBounds mBounds;
	float mAnchorU = 0.5f;
	float mAnchorV = 0.5f;
	float mBearing;
	float mTransparency;
	float mZIndex;
	boolean mVisible = true;

	public GroundOverlayOptions() {
	}

	public GroundOverlayOptions image(BitmapDescriptor image) {
		mImage = image;
		return this;
	}

	public GroundOverlayOptions anchor(float u, float v) {
		mAnchorU = u;
		mAnchorV = v;
		return this;
	}

	/**
	 * Throws IllegalStateException when bounds were set, IllegalArgumentException for a negative
	 * size.
	 */
	public GroundOverlayOptions position(LatLng location, float width, float height) {
		if (mBounds != null) {
			throw new IllegalStateException("Position has already been set using positionFromBounds");
		}
		if (width < 0f || height < 0f) {
			throw new IllegalArgumentException("Width and height must not be negative");
		}
		// A null location is taken here, while the SDK's position throws IllegalArgumentException
		// for it.
		mPosition = location;
		mWidth = width;
		mHeight = height;
		return this;
	}

	/**
	 * Throws IllegalStateException when a position was set.
	 */
	public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
		if (mPosition != null) {
			throw new IllegalStateException("Position has already been set using position");
		}
		mBounds = bounds;
		return this;
	}

	public GroundOverlayOptions bearing(float bearing) {
		mBearing = bearing;
		return this;
	}

	/**
	 * Throws IllegalArgumentException outside [0, 1].
	 */
	public GroundOverlayOptions transparency(float transparency) {
		GroundOverlay.checkTransparency(transparency);
		mTransparency = transparency;
		return this;
	}

	public GroundOverlayOptions zIndex(float zIndex) {
		mZIndex = zIndex;
		return this;
	}

	public GroundOverlayOptions visible(boolean visible) {
		mVisible = visible;
		return this;
	}
}
