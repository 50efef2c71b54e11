// Stand-in for the Google Maps Android API's com.google.android.gms.maps.model.GroundOverlay: an
// image laid on the map, made by GoogleMap.addGroundOverlay. remove() takes it off the map.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class GroundOverlay {

	private final Collection<? super GroundOverlay> mMapGroundOverlays;
	private final BitmapDescriptor mImage;
	private final LatLng mPosition;
	private final float mWidth;
	private final float mHeight;
	private final LatLngBounds mBounds;
	private float mBearing;
	private float mTransparency;
	private float mZIndex;
	private boolean mVisible;

	/**
	 * Made by the stand-in's GoogleMap, which passes the collection of ground overlays on the map.
	 * Throws IllegalArgumentException when the options have no image or no position.
	 */
	public GroundOverlay(GroundOverlayOptions options, Collection<? super GroundOverlay> mapGroundOverlays) {
		if (options.mImage == null) {
			throw new IllegalArgumentException("Options doesn't specify an image");
		}
		if (options.mPosition == null && options.mBounds == null) {
			throw new IllegalArgumentException("Options doesn't specify a position");
		}
		// The options' anchor is not copied, so it has no effect here, while the SDK places the
		// image by it.
		mMapGroundOverlays = mapGroundOverlays;
		mImage = options.mImage;
		mPosition = options.mPosition;
		mWidth = options.mWidth;
		mHeight = options.mHeight;
		mBounds = options.mBounds;
		mBearing = options.mBearing;
		mTransparency = options.mTransparency;
		mZIndex = options.mZIndex;
		mVisible = options.mVisible;
	}

	public void remove() {
		mMapGroundOverlays.remove(this);
	}

	public void setBearing(float bearing) {
		mBearing = bearing;
	}

	/**
	 * Throws IllegalArgumentException outside [0, 1].
	 */
	public void setTransparency(float transparency) {
		checkTransparency(transparency);
		mTransparency = transparency;
	}

	public void setZIndex(float zIndex) {
		mZIndex = zIndex;
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	@Override
	public String toString() {
		return "GroundOverlay{image=" + mImage + ", position=" + mPosition + ", size=" + mWidth + "x" + mHeight
				+ ", bounds=" + mBounds + ", bearing=" + mBearing + ", transparency=" + mTransparency
				+ ", zIndex=" + mZIndex + ", visible=" + mVisible + "}";
	}

	static void checkTransparency(float transparency) {
		if (!(0f <= transparency && transparency <= 1f)) {
			throw new IllegalArgumentException("Transparency must be in the range [0..1]: " + transparency);
		}
	}
}
