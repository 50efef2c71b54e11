/*
 * Matches a single-point overlay item against a region by testing its one position geographically,
 * using one shared instance that unparceling also returns.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.overlay.WSIMapProjection;

/**
 * @hide
 */
class SinglePointGeoOverlayItemRegionMatcherImpl extends AbstractGeoOverlayItemRegionMatcher {
	
	static final GeoOverlayItemRegionMatcher INSTANCE = new SinglePointGeoOverlayItemRegionMatcherImpl();
	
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
		
		// Short-circuiting on null keeps a null region from being dereferenced; the projection,
		// scale factor and resources are not used for a point.
		return ((region != null) 
				&& region.contains(overlayItem.getGeoObject().asSinglePointGeoObject().getPosition()));
	}

}
