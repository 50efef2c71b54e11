// Stand-in for the Google Maps Android API's com.google.android.gms.maps.CameraUpdateFactory: makes
// CameraUpdate values. The map clamps the zoom they give into its zoom range when it applies them.
// zoomBy and scrollBy are package-private: the stand-in's MapView uses them for touch gestures.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Builds each camera move as a function of the current camera and view size, and needs no setup
 * first, whereas the SDK's factory throws NullPointerException until the Maps API has been
 * initialized.
 */
public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	/**
	 * Throws NullPointerException for a null camera position.
	 */
	public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
		if (cameraPosition == null) {
			throw new NullPointerException("CameraPosition must not be null");
		}
		return new CameraUpdate((current, width, height, tileSize) -> cameraPosition);
	}

	/** Centres the view on the point, keeping zoom, tilt and bearing. */
	public static CameraUpdate newLatLng(final LatLng latLng) {
		return new CameraUpdate((current, width, height, tileSize) ->
				new CameraPosition(latLng, current.zoom, current.tilt, current.bearing));
	}

	/**
	 * The north-up, untilted camera with the greatest zoom at which the bounds fit the view less the
	 * padding (pixels) on each side, centred on the bounds. Applying it throws IllegalStateException
	 * while the map view has no size yet.
	 */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate((current, width, height, tileSize) -> {
			if (width <= 0 || height <= 0) {
				throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occurred for the map view.");
			}
			// World pixels at zoom 0; an east side west of the west side crosses the 180th meridian
			// and lies one world further east.
			final double worldSize = tileSize;
			final double west = Projection.worldX(bounds.southwest.longitude, worldSize);
			double east = Projection.worldX(bounds.northeast.longitude, worldSize);
			if (east < west) {
				east += worldSize;
			}
			final double north = Projection.worldY(bounds.northeast.latitude, worldSize);
			final double south = Projection.worldY(bounds.southwest.latitude, worldSize);
			final double availableWidth = Math.max(width - 2 * padding, 1);
			final double availableHeight = Math.max(height - 2 * padding, 1);
			final double zoom = Math.min(log2(availableWidth / (east - west)), log2(availableHeight / (south - north)));
			final LatLng center = new LatLng(Projection.latitude((north + south) / 2d, worldSize),
					Projection.longitude((west + east) / 2d, worldSize));
			return new CameraPosition(center, (float) zoom, 0f, 0f);
		});
	}

	public static CameraUpdate zoomIn() {
		return zoomBy(1f);
	}

	public static CameraUpdate zoomOut() {
		return zoomBy(-1f);
	}

	static CameraUpdate zoomBy(final float amount) {
		return new CameraUpdate((current, width, height, tileSize) ->
				new CameraPosition(current.target, current.zoom + amount, current.tilt, current.bearing));
	}

	/**
	 * Zooms by the amount keeping the map point under the focus (a view pixel) where it is.
	 */
	static CameraUpdate zoomBy(final float amount, final Point focus) {
		return new CameraUpdate((current, width, height, tileSize) -> {
			final LatLng focusLatLng = new Projection(current, width, height, tileSize).fromScreenLocation(focus);
			final CameraPosition zoomed = new CameraPosition(current.target, current.zoom + amount, current.tilt,
					current.bearing);
			// The focus point now sits elsewhere on screen; move the centre by the difference.
			final Point moved = new Projection(zoomed, width, height, tileSize).toScreenLocation(focusLatLng);
			final LatLng target = new Projection(zoomed, width, height, tileSize)
					.fromScreenLocation(new Point(width / 2 + moved.x - focus.x, height / 2 + moved.y - focus.y));
			return new CameraPosition(target, zoomed.zoom, zoomed.tilt, zoomed.bearing);
		});
	}

	/**
	 * Moves the view by the pixels (positive: right and down), keeping zoom, tilt and bearing.
	 */
	static CameraUpdate scrollBy(final float xPixels, final float yPixels) {
		return new CameraUpdate((current, width, height, tileSize) -> {
			final LatLng target = new Projection(current, width, height, tileSize)
					.fromScreenLocation(new Point(Math.round(width / 2f + xPixels), Math.round(height / 2f + yPixels)));
			return new CameraPosition(target, current.zoom, current.tilt, current.bearing);
		});
	}

	private static double log2(double value) {
		return Math.log(value) / Math.log(2d);
	}
}
