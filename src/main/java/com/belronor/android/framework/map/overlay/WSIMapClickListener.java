package com.belronor.android.framework.map.overlay;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * WSI specific interface for a listener which is triggered when the map has been clicked.
 *
 */
public interface WSIMapClickListener {

	/**
	 * Callback invoked when the map has been clicked.
	 *
	 * @param point : the clicked geo point.
	 * @param region : the geo region around the clicked point covered by the touch.
	 *
	 * @return true when the click has been handled; the listeners after this one are then not
	 *         notified.
	 */
	boolean onMapClick(final LatLng point, final LatLngBounds region);

}
