package com.belronor.android.framework.map.overlay.location.model;

/**
 * WSI specific interface for a listener triggered when new location object is available.
 *
 */
public interface OnWSIMapLocationChangedListener {

	/**
	 * Callback invoked when new location object is available for usage.
	 *
	 * @param wsiMapLocation : new location object.
     *
	 */
	void onLocationChanged(final WSIMapLocation wsiMapLocation);
	
}
