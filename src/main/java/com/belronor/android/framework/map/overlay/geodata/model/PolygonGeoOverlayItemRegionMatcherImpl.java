/*
 * Decides whether a polygon overlay item touches a map region, answering in geographic coordinates
 * without using the projection. It first looks for any outline point inside the region, then for
 * any region corner inside the polygon's bounding box, which catches a region that lies wholly
 * within the polygon's extent. A null region always gives false.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.overlay.WSIMapProjection;

import java.util.List;

/**
 * @hide
 */
class PolygonGeoOverlayItemRegionMatcherImpl extends AbstractGeoOverlayItemRegionMatcher {
	
	static final GeoOverlayItemRegionMatcher INSTANCE = new PolygonGeoOverlayItemRegionMatcherImpl();
	
	public static final Parcelable.Creator<GeoOverlayItemRegionMatcher> CREATOR =
		new Parcelable.Creator<GeoOverlayItemRegionMatcher>() {
		
			@Override
			public GeoOverlayItemRegionMatcher createFromParcel(Parcel in) {
				return INSTANCE;
			}
	
			@Override
			public GeoOverlayItemRegionMatcher[] newArray(int size) {
				return new GeoOverlayItemRegionMatcher[size];
			}
		};

	@Override
	public boolean isInRegion(GeoOverlayItem overlayItem, LatLngBounds region, WSIMapProjection projection,
			int scaleFactor, Resources resources) {
		
		final PolygonGeoObject polygonGeoObject = overlayItem.getGeoObject().asPolygonGeoObject();

		if (region != null) {
			final List<LatLng> polygonPointLatLng = polygonGeoObject.getOutlinePoints();
		
			for (LatLng point : polygonPointLatLng) {
				if (region.contains(point)) {
					return true;
				}
			}

			// No outline point lies in the region; check whether a region corner lies in the polygon bounds
			final LatLng northWest = new LatLng(region.northeast.latitude, region.southwest.longitude);
			final LatLng southEast = new LatLng(region.southwest.latitude, region.northeast.longitude);
			// The corners are tested against the bounding box, not the shape, so a region inside
			// the box but outside the polygon still matches.
			final LatLngBounds bounds = polygonGeoObject.getBounds();

			if (bounds.contains(region.northeast) || bounds.contains(region.southwest)
					|| bounds.contains(northWest) || bounds.contains(southEast)) {
				return true;
			}
		}
		
		return false;
	}

}
