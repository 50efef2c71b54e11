// Stand-in for the Google Maps Android API's com.google.android.gms.maps.GoogleMap: the map of a
// MapView, without the base map drawing. It keeps the camera (moved at once or animated over time on
// the main thread, with the zoom held in [getMinZoomLevel(), getMaxZoomLevel()]), the map type, the
// UI settings, the my-location layer fed by a LocationSource, the listeners, and the circles,
// markers, polygons, polylines, ground overlays and tile overlays added to it. Its Projection comes
// from the camera and the map view's size. After each camera change it calls the
// OnCameraChangeListener and hands every tile overlay the tiles now on screen. Every method is
// called on the main thread.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GoogleMap {

	public static final int MAP_TYPE_NONE = 0;
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	private static final float MIN_ZOOM_LEVEL = 2f;
	private static final float MAX_ZOOM_LEVEL = 21f;

	/** Length of animateCamera without a duration. */
	private static final int DEFAULT_ANIMATION_DURATION_MS = 300;

	/** How far (dp) from a marker's position a tap still hits the marker. */
	private static final float MARKER_TOUCH_RADIUS_DP = 24f;

	private final MapView mMapView;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final UiSettings mUiSettings = new UiSettings();

	private CameraPosition mCamera;
	private CameraAnimation mAnimation;

	private int mMapType;
	private boolean mIndoorEnabled = true;

	private boolean mMyLocationEnabled;
	private LocationSource mLocationSource;
	private boolean mLocationSourceActive;
	private Location mMyLocation;
	private boolean mResumed;

	private OnCameraChangeListener mOnCameraChangeListener;
	private OnMapClickListener mOnMapClickListener;
	private OnMapLongClickListener mOnMapLongClickListener;
	private OnMarkerClickListener mOnMarkerClickListener;
	private OnMyLocationChangeListener mOnMyLocationChangeListener;
	private InfoWindowAdapter mInfoWindowAdapter;
	private OnInfoWindowClickListener mOnInfoWindowClickListener;
	private OnMarkerDragListener mOnMarkerDragListener;

	private final List<Circle> mCircles = new CopyOnWriteArrayList<>();
	private final List<GroundOverlay> mGroundOverlays = new CopyOnWriteArrayList<>();
	private final List<Marker> mMarkers = new CopyOnWriteArrayList<>();
	private final List<Polygon> mPolygons = new CopyOnWriteArrayList<>();
	private final List<Polyline> mPolylines = new CopyOnWriteArrayList<>();
	private final List<TileOverlay> mTileOverlays = new CopyOnWriteArrayList<>();

	private final LocationSource.OnLocationChangedListener mLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			mMyLocation = location;
			if (mOnMyLocationChangeListener != null && location != null) {
				mOnMyLocationChangeListener.onMyLocationChange(location);
			}
		}
	};

	GoogleMap(MapView mapView, GoogleMapOptions options) {
		mMapView = mapView;
		mMapType = options.mMapType;
		mUiSettings.apply(options);
		final CameraPosition camera = options.mCamera != null
				? options.mCamera
				: new CameraPosition(new LatLng(0d, 0d), MIN_ZOOM_LEVEL, 0f, 0f);
		mCamera = clamp(camera);
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM_LEVEL;
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM_LEVEL;
	}

	// ---------------------------------------------------------------- camera

	/**
	 * The camera now; during an animation, the point it has reached.
	 */
	public CameraPosition getCameraPosition() {
		return mAnimation != null ? mAnimation.positionNow() : mCamera;
	}

	/** Moves the camera at once, stopping any animation (its callback hears onCancel). */
	public void moveCamera(CameraUpdate update) {
		final CameraPosition target = applyUpdate(update);
		cancelAnimation();
		setCamera(target);
	}

	public void animateCamera(CameraUpdate update) {
		animateCamera(update, DEFAULT_ANIMATION_DURATION_MS, null);
	}

	public void animateCamera(CameraUpdate update, CancelableCallback callback) {
		animateCamera(update, DEFAULT_ANIMATION_DURATION_MS, callback);
	}

	/**
	 * Moves the camera over the duration. A running animation stops first (its callback hears
	 * onCancel); when this one ends the camera change is reported and the callback hears onFinish.
	 * Throws IllegalArgumentException for a duration that is not positive.
	 */
	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		if (durationMs <= 0) {
			throw new IllegalArgumentException("durationMs must be positive: " + durationMs);
		}
		final CameraPosition target = applyUpdate(update);
		cancelAnimation();
		mAnimation = new CameraAnimation(mCamera, target, durationMs, callback);
		mHandler.postDelayed(mAnimation, durationMs);
	}

	/** Stops a running animation where it is; its callback hears onCancel. */
	public void stopAnimation() {
		cancelAnimation();
	}

	public Projection getProjection() {
		return new Projection(getCameraPosition(), mMapView.getWidth(), mMapView.getHeight(), tileSizePixels());
	}

	// ---------------------------------------------------------------- map type, settings, layers

	public int getMapType() {
		return mMapType;
	}

	public void setMapType(int type) {
		mMapType = type;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public boolean isIndoorEnabled() {
		return mIndoorEnabled;
	}

	/**
	 * Returns whether the setting could be applied; it always can.
	 */
	public boolean setIndoorEnabled(boolean enabled) {
		mIndoorEnabled = enabled;
		return true;
	}

	public boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	/**
	 * Switches the my-location layer; while it is on and the map view resumed, the location source
	 * is active.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		// No location permission is checked here, whereas the library throws SecurityException
		// when the app holds neither location permission.
		mMyLocationEnabled = enabled;
		updateLocationSourceActivation();
	}

	/**
	 * The last position the location source gave while the my-location layer was on; null without
	 * one.
	 */
	public Location getMyLocation() {
		return mMyLocationEnabled ? mMyLocation : null;
	}

	public void setLocationSource(LocationSource source) {
		deactivateLocationSource();
		mLocationSource = source;
		mMyLocation = null;
		updateLocationSourceActivation();
	}

	// ---------------------------------------------------------------- listeners

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mOnCameraChangeListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mOnMapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mOnMapLongClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		mOnMyLocationChangeListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mOnInfoWindowClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		mOnMarkerDragListener = listener;
	}

	// ---------------------------------------------------------------- shapes and overlays

	public Circle addCircle(CircleOptions options) {
		final Circle circle = new Circle(options, mCircles);
		mCircles.add(circle);
		return circle;
	}

	/**
	 * Throws IllegalArgumentException when the options have no image or no position.
	 */
	public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
		final GroundOverlay groundOverlay = new GroundOverlay(options, mGroundOverlays);
		mGroundOverlays.add(groundOverlay);
		return groundOverlay;
	}

	/**
	 * Throws IllegalArgumentException when the options have no position.
	 */
	public Marker addMarker(MarkerOptions options) {
		final Marker marker = new Marker(options, mMarkers);
		mMarkers.add(marker);
		return marker;
	}

	public Polygon addPolygon(PolygonOptions options) {
		final Polygon polygon = new Polygon(options);
		mPolygons.add(polygon);
		return polygon;
	}

	public Polyline addPolyline(PolylineOptions options) {
		final Polyline polyline = new Polyline(options);
		mPolylines.add(polyline);
		return polyline;
	}

	/**
	 * Throws IllegalArgumentException when the options have no TileProvider. The new overlay is
	 * asked at once for the tiles on screen.
	 */
	public TileOverlay addTileOverlay(TileOverlayOptions options) {
		final TileOverlay tileOverlay = new TileOverlay(options, mTileOverlays);
		mTileOverlays.add(tileOverlay);
		handOnScreenTiles(tileOverlay);
		return tileOverlay;
	}

	/** Removes every circle, marker, polygon, polyline and overlay. */
	public void clear() {
		for (Circle circle : mCircles) {
			circle.remove();
		}
		for (GroundOverlay groundOverlay : mGroundOverlays) {
			groundOverlay.remove();
		}
		for (Marker marker : mMarkers) {
			marker.remove();
		}
		for (TileOverlay tileOverlay : mTileOverlays) {
			tileOverlay.remove();
		}
		mPolygons.clear();
		mPolylines.clear();
	}

	// ---------------------------------------------------------------- MapView side

	void onResume() {
		mResumed = true;
		updateLocationSourceActivation();
	}

	void onPause() {
		mResumed = false;
		updateLocationSourceActivation();
	}

	/** Ends the animation without callbacks, the location updates and the tile overlays' work. */
	void onDestroy() {
		if (mAnimation != null) {
			mHandler.removeCallbacks(mAnimation);
			mAnimation = null;
		}
		mResumed = false;
		deactivateLocationSource();
		for (TileOverlay tileOverlay : mTileOverlays) {
			tileOverlay.remove();
		}
	}

	void onLowMemory() {
		for (TileOverlay tileOverlay : mTileOverlays) {
			tileOverlay.trimToOnScreenTiles();
		}
	}

	/** The view got its size or a new one: the visible region changed. */
	void onViewSizeChanged() {
		onCameraChanged();
	}

	/**
	 * A tap at the view pixel: the nearest marker within reach gets it, else the map. When no
	 * listener consumes a marker tap, the camera moves to the marker.
	 */
	void onTap(Point point) {
		final Projection projection = getProjection();
		// A marker is hit within a fixed radius round its position, not by the bounds of its icon
		// as in the library.
		final float reach = MARKER_TOUCH_RADIUS_DP * mMapView.getResources().getDisplayMetrics().density;
		Marker tapped = null;
		double tappedDistance = Double.MAX_VALUE;
		for (Marker marker : mMarkers) {
			final Point markerPoint = projection.toScreenLocation(marker.getPosition());
			final double distance = Math.hypot(markerPoint.x - point.x, markerPoint.y - point.y);
			if (distance <= reach && distance < tappedDistance) {
				tapped = marker;
				tappedDistance = distance;
			}
		}
		if (tapped != null) {
			final boolean consumed = mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(tapped);
			if (!consumed) {
				animateCamera(CameraUpdateFactory.newLatLng(tapped.getPosition()));
			}
		} else if (mOnMapClickListener != null) {
			mOnMapClickListener.onMapClick(projection.fromScreenLocation(point));
		}
	}

	void onLongPress(Point point) {
		if (mOnMapLongClickListener != null) {
			mOnMapLongClickListener.onMapLongClick(getProjection().fromScreenLocation(point));
		}
	}

	// ---------------------------------------------------------------- inner workings

	private CameraPosition applyUpdate(CameraUpdate update) {
		return clamp(update.apply(getCameraPosition(), mMapView.getWidth(), mMapView.getHeight(), tileSizePixels()));
	}

	private CameraPosition clamp(CameraPosition camera) {
		final float zoom = Math.min(Math.max(camera.zoom, MIN_ZOOM_LEVEL), MAX_ZOOM_LEVEL);
		return zoom == camera.zoom ? camera : new CameraPosition(camera.target, zoom, camera.tilt, camera.bearing);
	}

	private void setCamera(CameraPosition camera) {
		mCamera = camera;
		onCameraChanged();
	}

	private void onCameraChanged() {
		if (mOnCameraChangeListener != null) {
			mOnCameraChangeListener.onCameraChange(mCamera);
		}
		for (TileOverlay tileOverlay : mTileOverlays) {
			handOnScreenTiles(tileOverlay);
		}
	}

	/**
	 * Stops a running animation at the point it reached, reports that camera and tells the
	 * animation's callback.
	 */
	private void cancelAnimation() {
		final CameraAnimation animation = mAnimation;
		if (animation != null) {
			mHandler.removeCallbacks(animation);
			mAnimation = null;
			setCamera(animation.positionNow());
			if (animation.mCallback != null) {
				animation.mCallback.onCancel();
			}
		}
	}

	/**
	 * The tiles of the camera's whole zoom level that meet the view: the ones the view's corners
	 * span, wrapped round the globe in x and cut to the grid in y.
	 */
	private void handOnScreenTiles(TileOverlay tileOverlay) {
		final int width = mMapView.getWidth();
		final int height = mMapView.getHeight();
		if (width <= 0 || height <= 0) {
			return;
		}
		final CameraPosition camera = mCamera;
		final int zoom = (int) Math.floor(camera.zoom);
		final int tilesPerSide = 1 << zoom;
		final float tileSize = tileSizePixels();
		// View corners in world pixels of the tile zoom level: the view centre plus the corner
		// offsets turned by the bearing and scaled to that level.
		final double scale = Math.pow(2d, zoom - camera.zoom);
		final double worldSize = Projection.worldSize(tileSize, zoom);
		final double centerX = Projection.worldX(camera.target.longitude, worldSize);
		final double centerY = Projection.worldY(camera.target.latitude, worldSize);
		final double bearing = Math.toRadians(camera.bearing);
		final double cos = Math.cos(bearing);
		final double sin = Math.sin(bearing);
		double minX = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;
		for (int corner = 0; corner < 4; corner++) {
			final double screenX = ((corner & 1) == 0 ? -width : width) / 2d;
			final double screenY = ((corner & 2) == 0 ? -height : height) / 2d;
			final double x = centerX + (screenX * cos - screenY * sin) * scale;
			final double y = centerY + (screenX * sin + screenY * cos) * scale;
			minX = Math.min(minX, x);
			maxX = Math.max(maxX, x);
			minY = Math.min(minY, y);
			maxY = Math.max(maxY, y);
		}
		final int firstColumn = (int) Math.floor(minX / tileSize);
		final int lastColumn = Math.min((int) Math.floor(maxX / tileSize), firstColumn + tilesPerSide - 1);
		final int firstRow = Math.max((int) Math.floor(minY / tileSize), 0);
		final int lastRow = Math.min((int) Math.floor(maxY / tileSize), tilesPerSide - 1);
		final Set<Point> tiles = new LinkedHashSet<>();
		for (int row = firstRow; row <= lastRow; row++) {
			for (int column = firstColumn; column <= lastColumn; column++) {
				tiles.add(new Point(Math.floorMod(column, tilesPerSide), row));
			}
		}
		final List<Point> tileList = new ArrayList<>(tiles);
		final int[] xs = new int[tileList.size()];
		final int[] ys = new int[tileList.size()];
		for (int i = 0; i < xs.length; i++) {
			xs[i] = tileList.get(i).x;
			ys[i] = tileList.get(i).y;
		}
		tileOverlay.setOnScreenTiles(zoom, xs, ys);
	}

	private float tileSizePixels() {
		return Projection.TILE_SIZE_DP * mMapView.getResources().getDisplayMetrics().density;
	}

	private void updateLocationSourceActivation() {
		// With no LocationSource set, the layer gets no position at all here, whereas the library
		// then falls back to its own default location provider.
		if (mMyLocationEnabled && mResumed && mLocationSource != null) {
			if (!mLocationSourceActive) {
				mLocationSourceActive = true;
				mLocationSource.activate(mLocationListener);
			}
		} else {
			deactivateLocationSource();
		}
	}

	private void deactivateLocationSource() {
		if (mLocationSourceActive) {
			mLocationSourceActive = false;
			mLocationSource.deactivate();
		}
	}

	/**
	 * A camera move over time; the camera between the start and the end is interpolated (the
	 * shorter way round for longitude and bearing).
	 */
	private final class CameraAnimation implements Runnable {

		private final CameraPosition mFrom;
		private final CameraPosition mTo;
		private final long mStartTime = SystemClock.uptimeMillis();
		private final int mDurationMs;
		private final CancelableCallback mCallback;

		CameraAnimation(CameraPosition from, CameraPosition to, int durationMs, CancelableCallback callback) {
			mFrom = from;
			mTo = to;
			mDurationMs = durationMs;
			mCallback = callback;
		}

		@Override
		public void run() {
			if (mAnimation != this) {
				return;
			}
			mAnimation = null;
			setCamera(mTo);
			if (mCallback != null) {
				mCallback.onFinish();
			}
		}

		CameraPosition positionNow() {
			final float fraction = Math.min(Math.max((SystemClock.uptimeMillis() - mStartTime) / (float) mDurationMs, 0f), 1f);
			if (fraction >= 1f) {
				return mTo;
			}
			final double latitude = mFrom.target.latitude + (mTo.target.latitude - mFrom.target.latitude) * fraction;
			final double longitude = mFrom.target.longitude
					+ shortestTurn(mFrom.target.longitude, mTo.target.longitude) * fraction;
			final float zoom = mFrom.zoom + (mTo.zoom - mFrom.zoom) * fraction;
			final float tilt = mFrom.tilt + (mTo.tilt - mFrom.tilt) * fraction;
			final float bearing = (float) (mFrom.bearing + shortestTurn(mFrom.bearing, mTo.bearing) * fraction);
			return new CameraPosition(new LatLng(latitude, longitude), zoom, tilt, bearing);
		}

		/** Degrees from one angle to the other the shorter way round, in [-180, 180). */
		private double shortestTurn(double from, double to) {
			return ((to - from) % 360d + 540d) % 360d - 180d;
		}
	}

	// ---------------------------------------------------------------- callbacks

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		/** Returns true when it consumed the tap, so the map's own response (moving to the marker) is left out. */
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	/**
	 * The stand-in shows no info windows, so the map calls nothing on an adapter; it is only kept.
	 */
	public interface InfoWindowAdapter {
	}

	/**
	 * The stand-in shows no info windows, so this listener is only kept.
	 */
	public interface OnInfoWindowClickListener {
	}

	/**
	 * The stand-in's markers cannot be dragged, so this listener is only kept.
	 */
	public interface OnMarkerDragListener {
	}
}
