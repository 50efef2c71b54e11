// Stand-in for the Google Maps Android API's com.google.android.gms.maps.UiSettings: the map's
// gesture and control switches, all on at first. The stand-in's MapView obeys the scroll and zoom
// gesture switches; it draws no compass, zoom buttons or my-location button and has no rotate or
// tilt gestures, so those switches are only kept.
package com.google.android.gms.maps;

/**
 * The SDK's UiSettings can also read back the compass, rotate, tilt and zoom-control switches
 * through getters such as isCompassEnabled; this stub keeps those four with no way to read them.
 */
public final class UiSettings {

	private boolean mCompassEnabled = true;
	private boolean mMyLocationButtonEnabled = true;
	private boolean mRotateGesturesEnabled = true;
	private boolean mScrollGesturesEnabled = true;
	private boolean mTiltGesturesEnabled = true;
	private boolean mZoomControlsEnabled = true;
	private boolean mZoomGesturesEnabled = true;

	UiSettings() {
	}

	public void setCompassEnabled(boolean enabled) {
		mCompassEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		mMyLocationButtonEnabled = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		mRotateGesturesEnabled = enabled;
	}

	public void setScrollGesturesEnabled(boolean enabled) {
		mScrollGesturesEnabled = enabled;
	}

	public void setTiltGesturesEnabled(boolean enabled) {
		mTiltGesturesEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		mZoomControlsEnabled = enabled;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		mZoomGesturesEnabled = enabled;
	}

	public boolean isMyLocationButtonEnabled() {
		return mMyLocationButtonEnabled;
	}

	public boolean isScrollGesturesEnabled() {
		return mScrollGesturesEnabled;
	}

	public boolean isZoomGesturesEnabled() {
		return mZoomGesturesEnabled;
	}

	/** Takes the switches the options set. */
	void apply(GoogleMapOptions options) {
		if (options.mCompassEnabled != null) {
			mCompassEnabled = options.mCompassEnabled;
		}
		if (options.mRotateGesturesEnabled != null) {
			mRotateGesturesEnabled = options.mRotateGesturesEnabled;
		}
		if (options.mScrollGesturesEnabled != null) {
			mScrollGesturesEnabled = options.mScrollGesturesEnabled;
		}
		if (options.mTiltGesturesEnabled != null) {
			mTiltGesturesEnabled = options.mTiltGesturesEnabled;
		}
		if (options.mZoomControlsEnabled != null) {
			mZoomControlsEnabled = options.mZoomControlsEnabled;
		}
		if (options.mZoomGesturesEnabled != null) {
			mZoomGesturesEnabled = options.mZoomGesturesEnabled;
		}
	}
}
