/*
 * Decides whether a GeoOverlayItem lies in a view region, taking the item followed by the
 * arguments of GeoOverlayItem.isInRegion; it is Parcelable.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.res.Resources;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.overlay.WSIMapProjection;

interface GeoOverlayItemRegionMatcher extends Parcelable {

	boolean isInRegion(GeoOverlayItem geoOverlayItem,
					   LatLngBounds viewRegion,
					   WSIMapProjection projection,
					   int zoomLevel,
					   Resources resources);
	
}
