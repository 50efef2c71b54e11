package com.belronor.android.framework.map;

/**
 * WSI specific interface for a listener which is triggered when the content view of a map geo
 * callout could not be loaded or added.
 *
 */
interface WSIMapGeoCalloutOnAddContentViewFailedListener {

	/**
	 * Callback invoked when loading or adding the callout content view has failed.
	 *
	 */
	void onAddContentViewFailed();

}
