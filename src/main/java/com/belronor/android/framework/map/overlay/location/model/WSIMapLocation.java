package com.belronor.android.framework.map.overlay.location.model;

import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * WSI specific interface which should be implemented in all WSI specific location classes.
 *
 */
public interface WSIMapLocation extends Parcelable {

	/**
	 * @return geo coordinates associated with location represented by this
     * {@link WSIMapLocation} instance.
	 */
	LatLng getGeoCoordinates();

	/**
	 * @return <b>true</b> if represented location marked as <b>mobile</b>,
     * i.e. user is located within a mobile environment (is moving), <b>false</b> otherwise
     * (i.e. in case location is treated as <b>static</b>,
     * user is located within a static point/location and isn't moving).
	 */
	boolean isMobileLocation();
	
}
