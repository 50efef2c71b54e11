/*
 * Maps points between the screen pixels of a map view and the pixels of an image laid over a
 * geographic rectangle. getInstance takes a pooled object and runs initialize. initialize projects
 * the corners of the image bounds to screen positions through a pooled MercatorWSIMapProjection,
 * clips the on-screen image rectangle to the view and derives a scale ratio. The two conversion
 * methods then use the image's on-screen left and top edges together with that ratio. Callers hand
 * the object back with release, and mReleased is false only between initialize and
 * restoreInitialState.
 */
package com.belronor.android.framework.map.overlay;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.utils.instantiation.InstancesPool;
import com.belronor.android.framework.utils.instantiation.InstancesPoolDelegate;
import com.belronor.android.framework.utils.instantiation.InstancesPoolFactory;

/* package */class WSIMapImageToGeoAreaProjectionImpl implements WSIMapImageToGeoAreaProjection {

	protected final String mTag = getClass().getSimpleName();

	private static final InstancesPool<WSIMapImageToGeoAreaProjectionImpl> INSTANCES_POOL;

	static {
		// INSTANCES_POOL_SIZE is a compile-time constant, so it already reads 5 here even though
		// it is declared further down. The delegate tells the pool how to create and reset
		// instances.
		INSTANCES_POOL = InstancesPoolFactory
				.createInstancesPool(
						WSIMapImageToGeoAreaProjectionImpl.INSTANCES_POOL_SIZE,
						new WSIMapImageToGeoAreaProjectionImplInstancesPoolDelegateImpl());
	}

	private static final int INSTANCES_POOL_SIZE = 5;

	/**
	 * Screen position of the northeast corner of the image bounds. Its y is the image top used by
	 * both conversions; its x is the image right edge.
	 */
	private final PointF mImageOnScrnTopRightPoint = new PointF();
	/**
	 * Screen position of the southwest corner. Its x is the image left edge used by both
	 * conversions; its y is the image bottom.
	 */
	private final PointF mImageOnScrnBottomLeftPoint = new PointF();
	/**
	 * View rectangle from (0,0) to (width,height). Top and left stay 0 because initialize writes
	 * only bottom and right.
	 */
	private final RectF mScrnArea = new RectF();
	private final RectF mImageOnScrnArea = new RectF();
	/**
	 * Image pixels per screen pixel. The code multiplies by it to go from screen to image and
	 * divides by it to go from image to screen.
	 */
	private float mImagePixelToScrnPixelRatio;
	private boolean mImageVisible;
	private boolean mReleased;
	private LatLngBounds mMapVisibleRegion;
	private LatLngBounds mImageBounds;

	private WSIMapImageToGeoAreaProjectionImpl() {
		super();
		// A new instance counts as released until initialize runs.
		mReleased = true;
	}

	@Override
	public void toImageCoordinates(final PointF onScreenCoordinate,
			final PointF imagePoint) {
		// Takes the offset from the image's on-screen left and top edges and scales it. With left
		// 100, top 50 and ratio 2, screen point (150,70) becomes image point (100,40).
		imagePoint.x = (onScreenCoordinate.x - mImageOnScrnBottomLeftPoint.x)
				* mImagePixelToScrnPixelRatio;
		imagePoint.y = (onScreenCoordinate.y - mImageOnScrnTopRightPoint.y)
				* mImagePixelToScrnPixelRatio;
	}

	@Override
	public void toOnScreenCoordinates(final PointF imagePoint,
			final PointF onScreenCoordinate) {
		// Inverse of toImageCoordinates. Image point (100,40) with ratio 2, left 100 and top 50
		// gives screen point (150,70).
		onScreenCoordinate.x = imagePoint.x / mImagePixelToScrnPixelRatio
				+ mImageOnScrnBottomLeftPoint.x;
		onScreenCoordinate.y = imagePoint.y / mImagePixelToScrnPixelRatio
				+ mImageOnScrnTopRightPoint.y;
	}

	@Override
	public RectF getImageOnScreenArea() {
		// Returns the internal RectF, not a copy. When the image is visible it holds the image
		// area clipped to the view.
		return mImageOnScrnArea;
	}

	@Override
	public boolean isImageVisible() {
		return mImageVisible;
	}

	@Override
	public LatLngBounds getMapVisibleRegion() {
		return mMapVisibleRegion;
	}

	@Override
	public LatLngBounds getImageBounds() {
		return mImageBounds;
	}

	@Override
	public void release() {
		// Hands the instance back to the pool. Fields are reset through the delegate's
		// restoreInstanceInitialState, not here.
		INSTANCES_POOL.notifyInstanceNotInUse(this);
	}

	@Override
	public boolean isReleased() {
		return mReleased;
	}

	private void initialize(final LatLngBounds mapVisibleRegion,
			final int mapViewWidth, final int mapViewHeight,
			final int imageWidth, final int imageHeight,
			final LatLngBounds imageBounds) {
		if (MapConfigInfo.DEBUG) {
			Log.d(mTag, "initialize :: mapVisibleRegion = " + mapVisibleRegion
					+ ", mapViewWidth = " + mapViewWidth + ", mapViewHeight = "
					+ mapViewHeight + ", imageWidth = " + imageWidth
					+ ", imageHeight = " + imageHeight + ", imageBounds = "
					+ imageBounds);
		}
		mMapVisibleRegion = mapVisibleRegion;
		mImageBounds = imageBounds;
		mScrnArea.bottom = mapViewHeight;
		mScrnArea.right = mapViewWidth;
		// The Mercator projection is borrowed only for the two corner conversions and released at
		// once. The results are kept in this object's own PointF fields.
		final MercatorWSIMapProjection wsiMapProjection = MercatorWSIMapProjection.MERCATOR_WSI_MAP_PROJECTION_INSTANCES_POOL
				.takeInstance();
		wsiMapProjection.initialize(mapViewWidth, mapVisibleRegion);
		wsiMapProjection.toOnScreenCoordinates(imageBounds.northeast,
				mImageOnScrnTopRightPoint);
		wsiMapProjection.toOnScreenCoordinates(imageBounds.southwest,
				mImageOnScrnBottomLeftPoint);
		wsiMapProjection.release();
		// Screen y grows downward, so the northeast corner gives top and right and the southwest
		// corner gives left and bottom.
		mImageOnScrnArea.top = mImageOnScrnTopRightPoint.y;
		mImageOnScrnArea.left = mImageOnScrnBottomLeftPoint.x;
		mImageOnScrnArea.bottom = mImageOnScrnBottomLeftPoint.y;
		mImageOnScrnArea.right = mImageOnScrnTopRightPoint.x;
		// If the image overlaps the view, RectF.intersect shrinks mImageOnScrnArea to the overlap
		// and returns true. If not, it leaves the rectangle unchanged and returns false.
		mImageVisible = mImageOnScrnArea.intersect(mScrnArea);
		// Uses the unclipped corner points, so the clipping above does not change the scale.
		// Example: an 800x600 image drawn 400x200 on screen gives min(2, 3) = 2.
		mImagePixelToScrnPixelRatio = (float) Math.min((double) imageWidth
				/ (double) (mImageOnScrnTopRightPoint.x - mImageOnScrnBottomLeftPoint.x),
				(double) imageHeight
						/ (double) (mImageOnScrnBottomLeftPoint.y - mImageOnScrnTopRightPoint.y));
		// Set last, after every field has been written.
		mReleased = false;
	}

	private void restoreInitialState() {
		// Zeroes every field so that a reused pooled instance keeps nothing from its previous use.
		mImageOnScrnTopRightPoint.x = 0;
		mImageOnScrnTopRightPoint.y = 0;
		mImageOnScrnBottomLeftPoint.x = 0;
		mImageOnScrnBottomLeftPoint.y = 0;
		mScrnArea.top = 0;
		mScrnArea.left = 0;
		mScrnArea.bottom = 0;
		mScrnArea.right = 0;
		mImageOnScrnArea.top = 0;
		mImageOnScrnArea.left = 0;
		mImageOnScrnArea.bottom = 0;
		mImageOnScrnArea.right = 0;
		mImagePixelToScrnPixelRatio = 0;
		mImageVisible = false;
		mMapVisibleRegion = null;
		mImageBounds = null;
		mReleased = true;
	}

	/* package */static WSIMapImageToGeoAreaProjection getInstance(
			final LatLngBounds mapVisibleRegion, final int mapViewWidth,
			final int mapViewHeight, final int imageWidth,
			final int imageHeight, final LatLngBounds imageBounds) {
		// Every instance returned here is already initialized. Callers call release when done so
		// the pool can hand it out again.
		final WSIMapImageToGeoAreaProjectionImpl wsiMapImageToGeoAreaProjection = INSTANCES_POOL
				.takeInstance();
		wsiMapImageToGeoAreaProjection.initialize(mapVisibleRegion,
				mapViewWidth, mapViewHeight, imageWidth, imageHeight,
				imageBounds);
		return wsiMapImageToGeoAreaProjection;
	}

	private static class WSIMapImageToGeoAreaProjectionImplInstancesPoolDelegateImpl
			implements
			InstancesPoolDelegate<WSIMapImageToGeoAreaProjectionImpl> {

		private static final String POOL_NAME = "WSIMapImageToGeoAreaProjectionImplInstancesPool";

		@Override
		public WSIMapImageToGeoAreaProjectionImpl createInstance() {
			return new WSIMapImageToGeoAreaProjectionImpl();
		}

		@Override
		public void restoreInstanceInitialState(
				final WSIMapImageToGeoAreaProjectionImpl wsiMapImageToGeoAreaProjection) {
			// Pool reset hook. It forwards to the private restoreInitialState.
			wsiMapImageToGeoAreaProjection.restoreInitialState();
		}

		@Override
		public String getInstancesPoolName() {
			return POOL_NAME;
		}

	}

}
