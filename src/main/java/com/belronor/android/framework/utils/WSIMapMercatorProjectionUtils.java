/*
 * Converts between meters and map coordinates on a sphere of the Earth's mean radius. It offsets a
 * point by meters north and east. It also measures the ground distance that a run of screen pixels
 * spans, through the map projection and a haversine distance.
 */
package com.belronor.android.framework.utils;

import android.graphics.Point;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

/**
 * Distances on the map: points some meters away from another and meters covered by some pixels.
 */
public final class WSIMapMercatorProjectionUtils {

	/**
	 * Mean radius of the Earth in meters.
	 */
	private static final double EARTH_RADIUS_METERS = 6371008.8d;

	private WSIMapMercatorProjectionUtils() {
	}

	/**
	 * The point the given meters north (negative: south) and east (negative: west) of the center.
	 */
	public static LatLng getDistancedGeoPointByMetersOffset(final LatLng center, final double northMeters,
			final double eastMeters) {
		// A meter north is the same angle at any latitude: 1000 m gives 1000 / 6371008.8 rad,
		// about 0.008993 degrees.
		final double latitude = center.latitude + Math.toDegrees(northMeters / EARTH_RADIUS_METERS);
		// East-west circles shrink with cos(latitude), so at 60° the same 1000 m gives about
		// 0.017986 degrees; the code itself does no clamping or wrapping of the result.
		final double longitude = center.longitude
				+ Math.toDegrees(eastMeters / (EARTH_RADIUS_METERS * Math.cos(Math.toRadians(center.latitude))));
		return new LatLng(latitude, longitude);
	}

	/**
	 * Meters that the given number of screen pixels spans eastwards from the position, with the
	 * map's current projection.
	 */
	public static float getMetersFromPixels(final int pixels, final Projection projection, final LatLng position) {
		// The second point lies the given pixels along the screen x axis, which points east only
		// on an unrotated map; negative pixels go the other way.
		final Point start = projection.toScreenLocation(position);
		final LatLng end = projection.fromScreenLocation(new Point(start.x + pixels, start.y));
		return (float) getDistanceMeters(position, end);
	}

	/**
	 * Great circle distance in meters.
	 */
	private static double getDistanceMeters(final LatLng from, final LatLng to) {
		final double lat1 = Math.toRadians(from.latitude);
		final double lat2 = Math.toRadians(to.latitude);
		final double dLat = lat2 - lat1;
		final double dLon = Math.toRadians(to.longitude - from.longitude);
		// Haversine form: at the equator, one degree of longitude comes out near 111195 m.
		final double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS_METERS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
