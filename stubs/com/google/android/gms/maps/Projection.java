// Stand-in for the Google Maps Android API's com.google.android.gms.maps.Projection: converts between
// points on the map view (pixels, origin at the top-left corner) and LatLng for one camera and view
// size. As in the SDK it is a snapshot: it does not follow later camera moves. The world is a
// Web Mercator square of 256 dp times 2^zoom on a side (256 dp tiles), rotated by the camera bearing
// around the view centre; tilt is not drawn, so it does not enter the projection.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

	/** Side of a map tile in dp. */
	static final int TILE_SIZE_DP = 256;

	private final int mWidth;
	private final int mHeight;
	private final double mWorldSize;
	private final double mCenterX;
	private final double mCenterY;
	private final double mBearingCos;
	private final double mBearingSin;

	Projection(CameraPosition camera, int viewWidth, int viewHeight, float tileSizePixels) {
		mWidth = viewWidth;
		mHeight = viewHeight;
		mWorldSize = worldSize(tileSizePixels, camera.zoom);
		mCenterX = worldX(camera.target.longitude, mWorldSize);
		mCenterY = worldY(camera.target.latitude, mWorldSize);
		final double bearing = Math.toRadians(camera.bearing);
		mBearingCos = Math.cos(bearing);
		mBearingSin = Math.sin(bearing);
	}

	/**
	 * The view pixel of the point; of the copies of the world side by side, the one nearest the view
	 * centre is used.
	 */
	public Point toScreenLocation(LatLng location) {
		double dx = worldX(location.longitude, mWorldSize) - mCenterX;
		dx -= mWorldSize * Math.floor(dx / mWorldSize + 0.5d);
		final double dy = worldY(location.latitude, mWorldSize) - mCenterY;
		// The world turns by minus the bearing on screen, so the bearing direction points up.
		final double screenX = dx * mBearingCos + dy * mBearingSin;
		final double screenY = -dx * mBearingSin + dy * mBearingCos;
		return new Point((int) Math.round(mWidth / 2d + screenX), (int) Math.round(mHeight / 2d + screenY));
	}

	public LatLng fromScreenLocation(Point point) {
		final double screenX = point.x - mWidth / 2d;
		final double screenY = point.y - mHeight / 2d;
		final double x = mCenterX + screenX * mBearingCos - screenY * mBearingSin;
		final double y = mCenterY + screenX * mBearingSin + screenY * mBearingCos;
		return new LatLng(latitude(y, mWorldSize), longitude(x, mWorldSize));
	}

	/**
	 * The region inside the view's four corners; its bounds are the smallest ones holding them.
	 */
	public VisibleRegion getVisibleRegion() {
		final LatLngBounds bounds = LatLngBounds.builder()
				.include(fromScreenLocation(new Point(0, 0)))
				.include(fromScreenLocation(new Point(mWidth, 0)))
				.include(fromScreenLocation(new Point(0, mHeight)))
				.include(fromScreenLocation(new Point(mWidth, mHeight)))
				.build();
		return new VisibleRegion(bounds);
	}

	// Web Mercator: x grows eastwards from the 180th meridian, y southwards from the top of the
	// square (about 85.05 degrees north); both run over [0, worldSize].

	static double worldSize(float tileSizePixels, float zoom) {
		return tileSizePixels * Math.pow(2d, zoom);
	}

	static double worldX(double longitude, double worldSize) {
		return (longitude + 180d) / 360d * worldSize;
	}

	static double worldY(double latitude, double worldSize) {
		final double sin = Math.sin(Math.toRadians(latitude));
		final double y = 0.5d - Math.log((1d + sin) / (1d - sin)) / (4d * Math.PI);
		return Math.min(Math.max(y, 0d), 1d) * worldSize;
	}

	static double longitude(double x, double worldSize) {
		return x / worldSize * 360d - 180d;
	}

	static double latitude(double y, double worldSize) {
		final double clampedY = Math.min(Math.max(y, 0d), worldSize);
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1d - 2d * clampedY / worldSize))));
	}
}
