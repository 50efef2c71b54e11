package com.belronor.android.framework.map.overlay;

/**
 * WSI specific interface for a listener which is triggered when the map view size has changed.
 *
 */
public interface WSIMapViewSizeListener {

	/**
	 * Callback invoked when the map view size has changed; a newly registered listener gets the
	 * current size at once, which may be 0 by 0 before layout.
	 *
	 * @param width : the map view width in pixels.
	 * @param height : the map view height in pixels.
	 *
	 */
	void onWSIMapViewSizeChanged(final int width, final int height);

}
