// Stand-in for the Google Maps Android API's com.google.android.gms.maps.model.Marker: a marker on
// the map, made by GoogleMap.addMarker. A tap near its position on the stand-in's MapView reaches
// the map's OnMarkerClickListener. remove() takes it off the map.
package com.google.android.gms.maps.model;

import java.util.Collection;

/**
 * The SDK's Marker can be moved with setPosition and carries a title, a tag and more; here the
 * position is fixed at creation.
 */
public final class Marker {

	private final Collection<? super Marker> mMapMarkers;
	private final LatLng mPosition;
	private final BitmapDescriptor mIcon;
	private final float mAnchorU;
	private final float mAnchorV;

	/**
	 * Made by the stand-in's GoogleMap, which passes the collection of markers on the map. Throws
	 * IllegalArgumentException without a position.
	 */
	public Marker(MarkerOptions options, Collection<? super Marker> mapMarkers) {
		if (options.mPosition == null) {
			throw new IllegalArgumentException("no position");
		}
		mMapMarkers = mapMarkers;
		mPosition = options.mPosition;
		mIcon = options.mIcon;
		mAnchorU = options.mAnchorU;
		mAnchorV = options.mAnchorV;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void remove() {
		mMapMarkers.remove(this);
	}

	@Override
	public String toString() {
		return "Marker{position=" + mPosition + ", icon=" + mIcon + ", anchor=(" + mAnchorU + "," + mAnchorV + ")}";
	}
}
