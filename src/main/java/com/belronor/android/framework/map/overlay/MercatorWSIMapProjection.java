/*
 * Converts between geographic coordinates and screen pixels for a spherical Mercator map, scaled
 * so that the visible region's longitude span fills the given view width. initialize derives a
 * pixels-per-radian factor and the world width in pixels, then stores the visible region's
 * top-left and bottom-right corners in "global" pixels; each conversion goes through those global
 * pixels and is offset by the top-left corner. Projection instances and scratch PointD objects
 * come from shared static pools: callers take a projection, initialize it, convert, then release
 * it. A region that crosses the ±180° meridian is handled by widening the span and shifting
 * negative longitudes by one world width.
 */
package com.belronor.android.framework.map.overlay;

import android.graphics.PointF;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.overlay.rasterlayer.TiledOverlayWSIMapProjection;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.utils.instantiation.InstancesPool;
import com.belronor.android.framework.utils.instantiation.InstancesPoolDelegate;
import com.belronor.android.framework.utils.instantiation.InstancesPoolFactory;

class MercatorWSIMapProjection implements WSIMapProjection {

	private static final int MERCATOR_WSI_MAP_PROJECTION_INSTANCES_POOL_SIZE = 10;
	
	/**
	 * Shared pool of projections; release hands an instance back here, and the delegate below
	 * resets it through restoreInitialState.
	 */
	static final InstancesPool<MercatorWSIMapProjection> MERCATOR_WSI_MAP_PROJECTION_INSTANCES_POOL =
			InstancesPoolFactory.createInstancesPool(MERCATOR_WSI_MAP_PROJECTION_INSTANCES_POOL_SIZE,
													 new MercatorWSIMapProjectionInstancesPoolDelegate());
	
	/**
	 * Bounds for getSin, keeping the sine inside the range where the log ratio in
	 * toGlobalYCoordinate is defined.
	 */
	private static final double MAX_SIN = 1.0;
	private static final double MIN_SIN = -1.0;

	private static final int POINT_D_INSTANCES_POOL_SIZE = 50;
	
	/**
	 * Scratch points borrowed for a single conversion and returned before the method exits, so a
	 * conversion allocates only the LatLng it returns.
	 */
	protected static final InstancesPool<PointD> POINT_D_INSTANCES_POOL =
			 InstancesPoolFactory.createInstancesPool(POINT_D_INSTANCES_POOL_SIZE,
					 								  new PointDInstancesPoolDelegate());
	
	protected final String 			mTag  = getClass().getSimpleName();
	/**
	 * Top-left corner of the visible region in global pixels; it is subtracted to get on-screen
	 * pixels and added back for the inverse.
	 */
	protected final PointD 			mGlobalVisibleRegionTopLeft = new PointD();
	protected final PointD 			mGlobalVisibleRegionBottomRight = new PointD();
	
	/**
	 * Width in pixels of the full 360° of longitude, 2π times mXPixelToRadiansFactor; the y
	 * formulas also use it as the height of the Mercator square.
	 */
	protected double 				mXAxisSizePixels;
	
	private double 					mXPixelToRadiansFactor;
	
	private LatLngBounds 			mMapVisibleRegion;
	/**
	 * True when the visible region crosses the ±180° meridian, detected by the north-east
	 * longitude being smaller than the south-west one.
	 */
	private boolean 				mAboveXAxisLockUpArea; 
	
	
	/**
	 * Must run before any conversion, because every formula scales by mXPixelToRadiansFactor or
	 * mXAxisSizePixels, which are zero on a fresh instance. With a null region, nothing is changed
	 * and isReleased stays true.
	 */
	@Override
	public void initialize(int mapViewWidth, LatLngBounds mapVisibleRegion) {
		if ( MapConfigInfo.DEBUG ) {
			Log.d(mTag, "initialize :: mapViewWidth = " + mapViewWidth + "; mapVisibleRegion = " + mapVisibleRegion);
		}
		
		mMapVisibleRegion = mapVisibleRegion;
		
		if ( mMapVisibleRegion != null ) {
			// Set before the factor is computed, since calculateXAxisPixelToRadiansFactor reads it
			// to choose the span.
			mAboveXAxisLockUpArea = mMapVisibleRegion.northeast.longitude < mMapVisibleRegion.southwest.longitude;
			
			mXPixelToRadiansFactor = calculateXAxisPixelToRadiansFactor(mapViewWidth);
			
			if ( MapConfigInfo.DEBUG ) {
				Log.d(mTag, "initialize :: mXPixelToRadiansFactor = " + mXPixelToRadiansFactor);
			}
			
			mXAxisSizePixels = (2d * Math.PI * mXPixelToRadiansFactor);
			
			if ( MapConfigInfo.DEBUG ) {
				Log.d(mTag, "initialize :: mXAxisSizePixels = " + mXAxisSizePixels);
			}
			
			// Top-left pairs the south-west longitude with the north-east latitude because global
			// y grows southwards; the equator sits at half of mXAxisSizePixels.
			mGlobalVisibleRegionTopLeft.x = toGlobalXCoordinate(mMapVisibleRegion.southwest.longitude);
			mGlobalVisibleRegionTopLeft.y = toGlobalYCoordinate(mMapVisibleRegion.northeast.latitude);
			
			mGlobalVisibleRegionBottomRight.x = toGlobalXCoordinate(mMapVisibleRegion.northeast.longitude);
			mGlobalVisibleRegionBottomRight.y = toGlobalYCoordinate(mMapVisibleRegion.southwest.latitude);
			
			if ( MapConfigInfo.DEBUG ) {
				Log.d(mTag, "initialize :: global visible region top left pixel point = " + mGlobalVisibleRegionTopLeft + 
							"; global visible region bottom right point = " + mGlobalVisibleRegionBottomRight);
			}
		} else {
			if ( MapConfigInfo.DEBUG ) {
				Log.e(mTag, "initialize :: map visible region is not set, won't initialize");
			}
		}
	}

    @Override
    public final void toOnScreenCoordinates(LatLng geoPoint, PointF onScreenPoint) throws IllegalArgumentException {
        if ( geoPoint == null ) {
            throw new IllegalArgumentException("GEO point that should be projected is not set; geoPoint = " + geoPoint);
        }

        if ( onScreenPoint == null ) {
            throw new IllegalArgumentException("Resulting on screen point which should hold projection results is not set; onScreenPoint = " + onScreenPoint);
        }

        PointD tmpPoint = POINT_D_INSTANCES_POOL.takeInstance();
        geoCoordinatesToGlobalPixelCoordinates(geoPoint, tmpPoint);

        // The same scratch point is both input and output; this is sound because each assignment
        // reads a field before overwriting it.
        globalPixelsCoordinatesToOnScreenPixelsCoordinates(tmpPoint, geoPoint.longitude, tmpPoint);

        onScreenPoint.x = (float)tmpPoint.x;
        onScreenPoint.y = (float)tmpPoint.y;

        POINT_D_INSTANCES_POOL.notifyInstanceNotInUse(tmpPoint);
    }

	@Override
	public final LatLng toGeoCoordinates(PointF onScreenPoint) throws IllegalArgumentException {
		if ( onScreenPoint == null ) {
			throw new IllegalArgumentException("On scren point that should be project is not set; onScreenPoint = " + onScreenPoint);
		}
		
		PointD tmpPoint = POINT_D_INSTANCES_POOL.takeInstance();
		
		// The shift for a meridian-crossing region is not undone here, so the longitude can come
		// out above 180° (for example 185°); the LatLng constructor wraps it back into range.
		tmpPoint.x = onScreenPoint.x + mGlobalVisibleRegionTopLeft.x;
		tmpPoint.y = onScreenPoint.y + mGlobalVisibleRegionTopLeft.y;
		
		LatLng geoPoint = globalPixelCoordinatesToGeoCoordinates(tmpPoint);
		
		POINT_D_INSTANCES_POOL.notifyInstanceNotInUse(tmpPoint);
		
		return geoPoint;
	}
	
	@Override
	public final double getGlobalXAxisSizeInPixels() {
		return mXAxisSizePixels;
	}
	
	@Override
	public final LatLngBounds getMapVisibleRegion() {
		return mMapVisibleRegion;
	}
	
	@Override
	public void release() {
		// The instance goes back to the shared pool and may be handed to another caller, so it
		// should not be used after this call.
		MERCATOR_WSI_MAP_PROJECTION_INSTANCES_POOL.notifyInstanceNotInUse(this);
	}

    @Override
    public boolean isReleased() {
        // True while the projection holds no visible region, that is before initialize or after
        // the pool resets it.
        return mMapVisibleRegion == null;
    }

    @Override
    public boolean isTiledOverlayWSIMapProjection() {
        return false;
    }

    @Override
    public TiledOverlayWSIMapProjection asTiledOverlayWSIMapProjection() {
        throw new UnsupportedOperationException();
    }


    /**
     * Returns every field to its value on a fresh instance, so isReleased is true afterwards.
     */
    protected void restoreInitialState() {
		mXAxisSizePixels = 0d;
		
		mGlobalVisibleRegionTopLeft.x = 0d;
		mGlobalVisibleRegionTopLeft.y = 0d;
		
		mGlobalVisibleRegionBottomRight.x = 0d;
		mGlobalVisibleRegionBottomRight.y = 0d;
		
		mMapVisibleRegion = null;
		
		mAboveXAxisLockUpArea = false;
		
		mXPixelToRadiansFactor = 0d;
	}

    protected void globalPixelsCoordinatesToOnScreenPixelsCoordinates(PointD globalPxPoint, double pointLongitude, PointD onScreenPxPoint) {
        // Example with south-west 170°, north-east −170° and width 1080: the world is about 19440
        // px and the top-left x is about 9180. A point at −175° has global x of about −9450, so
        // −9450 + 19440 − 9180 ≈ 810, which is 15° of a 20° span.
        if ( mAboveXAxisLockUpArea && pointLongitude < 0 ) {
            onScreenPxPoint.x = globalPxPoint.x + mXAxisSizePixels - mGlobalVisibleRegionTopLeft.x;
        } else {
            onScreenPxPoint.x = globalPxPoint.x - mGlobalVisibleRegionTopLeft.x;
        }

        onScreenPxPoint.y = globalPxPoint.y - mGlobalVisibleRegionTopLeft.y;
    }

	
	protected void geoCoordinatesToGlobalPixelCoordinates(LatLng geoPoint, PointD point) {
		point.x = toGlobalXCoordinate(geoPoint.longitude);
		point.y = toGlobalYCoordinate(geoPoint.latitude);
	}
	
	protected LatLng globalPixelCoordinatesToGeoCoordinates(PointD globalPxPoint) {
		return new LatLng(globalYCoordinateToLatitude(globalPxPoint.y),
				  		  globalXCoordinateToLongitude(globalPxPoint.x));
	}
	
	protected double toGlobalXCoordinate(double longitude) {
		final double globalXCoordinate = Math.toRadians(longitude) * mXPixelToRadiansFactor;
		
		return globalXCoordinate;
	}
	
	protected double toGlobalYCoordinate(double latitude) {
		final double sinLatitude = getSin(Math.toRadians(latitude));
		
		// Equals 2·ln(tan(π/4 + φ/2)): it is 0 at the equator and grows northwards, and at ±90°
		// the ratio becomes infinite or zero.
		final double circumferenceYAxis = Math.log((1d + sinLatitude) / (1d - sinLatitude));
		
		// Maps that value from the range 2π…−2π onto 0…mXAxisSizePixels, with north at the top;
		// the equator gives exactly half the world size.
		final double globalYCoordinate = ((2d * Math.PI) - circumferenceYAxis) / ((4d * Math.PI)) * mXAxisSizePixels;
 
		return globalYCoordinate;
	}
	
	protected final double globalXCoordinateToLongitude(double globalX) {
		final double longitudeRadians = globalX / mXPixelToRadiansFactor;
		
		return Math.toDegrees(longitudeRadians);
	}
	
	protected final double globalYCoordinateToLatitude(double globalY) {
		// Undoes toGlobalYCoordinate: yScaled becomes the log value divided by 2π, and
		// atan(sinh(π·yScaled)) recovers the latitude.
		double yScaledPixel = 1d - ((2d * globalY) / mXAxisSizePixels);
		
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * yScaledPixel)));
	}
	
	private double calculateXAxisPixelToRadiansFactor(int mapViewWidth) {
		// Example: south-west 170°, north-east −170° gives an absolute difference of 340°, and the
		// crossing branch turns that into 20°; 1080 px divided by 0.349 rad gives about 3094 px
		// per radian.
		double longitudeSpanInRadians = Math.abs(Math.toRadians(mMapVisibleRegion.northeast.longitude) -
												 Math.toRadians(mMapVisibleRegion.southwest.longitude));
		
		if ( mAboveXAxisLockUpArea ) {
			longitudeSpanInRadians = (2d * Math.PI) - longitudeSpanInRadians;
		}
		
		return ((double)mapViewWidth) / longitudeSpanInRadians;
	}
	
	private static double getSin(double radians) {
		return Math.min(Math.max(Math.sin(radians), MIN_SIN), MAX_SIN);
	}
	
	
	private static class MercatorWSIMapProjectionInstancesPoolDelegate implements InstancesPoolDelegate<MercatorWSIMapProjection> {
		private static final String MERCATOR_WSI_MAP_INSTANCES_POOL_NAME = "MercatorWSIMapProjectionInstancesPool";
		
		@Override
		public MercatorWSIMapProjection createInstance() {
			return new MercatorWSIMapProjection();
		}
		
		@Override
		public void restoreInstanceInitialState(MercatorWSIMapProjection mercatorWSIMapProjection) {
			mercatorWSIMapProjection.restoreInitialState();
		}
		
		@Override
		public String getInstancesPoolName() {
			return MERCATOR_WSI_MAP_INSTANCES_POOL_NAME;
		}
	}
	
	/**
	 * equals and hashCode compare the raw bit patterns, so 0.0 and −0.0 are different points while
	 * NaN equals NaN.
	 */
	protected static class PointD {
		protected double y;
		protected double x;
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			long temp;
			temp = Double.doubleToLongBits(x);
			result = prime * result + (int) (temp ^ (temp >>> 32));
			temp = Double.doubleToLongBits(y);
			result = prime * result + (int) (temp ^ (temp >>> 32));
			return result;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			PointD other = (PointD) obj;
			if (Double.doubleToLongBits(x) != Double.doubleToLongBits(other.x))
				return false;
			if (Double.doubleToLongBits(y) != Double.doubleToLongBits(other.y))
				return false;
			return true;
		}
		
		@Override
		public String toString() {
			return "PointD [x=" + x + ", y=" + y + "]";
		}
		
	}
	
	private static class PointDInstancesPoolDelegate implements InstancesPoolDelegate<PointD> {
		private static final String POOL_NAME = "PointDInstancesPool";
		
		@Override
		public PointD createInstance() {
			return new PointD();
		}

		@Override
		public void restoreInstanceInitialState(PointD pointD) {
			pointD.x = 0d;
			pointD.y = 0d;
		}
		
		@Override
		public String getInstancesPoolName() {
			return POOL_NAME;
		}
	}
}
