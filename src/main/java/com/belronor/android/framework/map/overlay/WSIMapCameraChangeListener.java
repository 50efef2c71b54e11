package com.belronor.android.framework.map.overlay;

/**
 * WSI specific interface for a listener which is triggered when the map camera has moved.
 *
 */
public interface WSIMapCameraChangeListener {

	/**
	 * Callback invoked when the map camera position has changed; a newly registered listener gets
	 * the current position at once.
	 *
	 * @param wsiMapCameraPosition : the new camera position; it goes back to its pool after all
	 *                               listeners have been notified, so it must not be kept.
	 *
	 */
	void onCameraChanged(final WSIMapCameraPosition wsiMapCameraPosition);

}
