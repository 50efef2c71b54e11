// Stand-in for the Google Maps Android API's com.google.android.gms.maps.MapView: a FrameLayout
// holding a GoogleMap, which exists from onCreate on (getMap() is null before). It draws no base
// map. The owner forwards its lifecycle (onCreate, onResume, onPause, onDestroy, onLowMemory). Touch
// gestures move the camera as on a device: a drag scrolls, a double tap zooms in on the tapped
// point, a two-finger tap zooms out, a pinch zooms around its focus (scroll and zoom gestures obey
// the map's UiSettings); a tap reaches the marker under it or else the OnMapClickListener, and a
// long press the OnMapLongClickListener.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	/** Length of the camera moves that a double tap or a two-finger tap starts. */
	private static final int GESTURE_ZOOM_DURATION_MS = 300;

	private final GoogleMapOptions mOptions;
	private GoogleMap mMap;

	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleGestureDetector;
	private long mSecondPointerDownTime;
	private boolean mScaledSinceSecondPointerDown;

	public MapView(Context context) {
		this(context, new GoogleMapOptions());
	}

	public MapView(Context context, GoogleMapOptions options) {
		super(context);
		mOptions = options != null ? options : new GoogleMapOptions();
		mGestureDetector = new GestureDetector(context, new GestureListener());
		mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
	}

	/**
	 * The map of this view; null before onCreate.
	 */
	public GoogleMap getMap() {
		return mMap;
	}

	/**
	 * Makes the map from the view's options. The bundle is not read: this view saves no state of
	 * its own.
	 */
	public void onCreate(Bundle savedInstanceState) {
		if (mMap == null) {
			mMap = new GoogleMap(this, mOptions);
		}
	}

	public void onResume() {
		if (mMap != null) {
			mMap.onResume();
		}
	}

	public void onPause() {
		if (mMap != null) {
			mMap.onPause();
		}
	}

	public void onDestroy() {
		if (mMap != null) {
			mMap.onDestroy();
		}
	}

	public void onLowMemory() {
		if (mMap != null) {
			mMap.onLowMemory();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mMap != null) {
			mMap.onViewSizeChanged();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mMap == null) {
			return super.onTouchEvent(event);
		}
		// Only scroll and zoom gestures are handled: unlike the library's MapView, there is no
		// rotate gesture, no tilt gesture and no fling after a drag.
		mScaleGestureDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Two fingers down and up again quickly without a pinch: zoom out by one level.
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_POINTER_DOWN:
				if (event.getPointerCount() == 2) {
					mSecondPointerDownTime = SystemClock.uptimeMillis();
					mScaledSinceSecondPointerDown = false;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				if (event.getPointerCount() == 2
						&& !mScaledSinceSecondPointerDown
						&& SystemClock.uptimeMillis() - mSecondPointerDownTime <= ViewConfiguration.getDoubleTapTimeout()
						&& mMap.getUiSettings().isZoomGesturesEnabled()) {
					mMap.animateCamera(CameraUpdateFactory.zoomOut(), GESTURE_ZOOM_DURATION_MS, null);
				}
				break;
			default:
				break;
		}
		return true;
	}

	private static Point pointOf(MotionEvent event) {
		return new Point(Math.round(event.getX()), Math.round(event.getY()));
	}

	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// A touch stops the camera where it is.
			mMap.stopAnimation();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			mMap.onTap(pointOf(e));
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			mMap.onLongPress(pointOf(e));
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			// Zooms when the second tap lifts, since its down stops any animation.
			if (e.getActionMasked() == MotionEvent.ACTION_UP && mMap.getUiSettings().isZoomGesturesEnabled()) {
				mMap.animateCamera(CameraUpdateFactory.zoomBy(1f, pointOf(e)), GESTURE_ZOOM_DURATION_MS, null);
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (mMap.getUiSettings().isScrollGesturesEnabled() && !mScaleGestureDetector.isInProgress()) {
				mMap.moveCamera(CameraUpdateFactory.scrollBy(distanceX, distanceY));
			}
			return true;
		}
	}

	private final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			mScaledSinceSecondPointerDown = true;
			if (mMap.getUiSettings().isZoomGesturesEnabled()) {
				final float zoomChange = (float) (Math.log(detector.getScaleFactor()) / Math.log(2d));
				final Point focus = new Point(Math.round(detector.getFocusX()), Math.round(detector.getFocusY()));
				mMap.moveCamera(CameraUpdateFactory.zoomBy(zoomChange, focus));
			}
			return true;
		}
	}
}
