package com.belronor.android.framework.map.overlay;

import android.graphics.PointF;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.overlay.rasterlayer.TiledOverlayWSIMapProjection;
import com.belronor.android.framework.map.overlay.rasterlayer.WSIMapTile;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.utils.instantiation.InstancesPool;
import com.belronor.android.framework.utils.instantiation.InstancesPoolDelegate;
import com.belronor.android.framework.utils.instantiation.InstancesPoolFactory;

import java.util.HashSet;
import java.util.Set;

/**
 * <p>Mercator projection which additionally splits the map into {@link WSIMapTile}s
 * for tiled overlays.</p>
 */
class TiledOverlayMercatorWSIMapProjection extends MercatorWSIMapProjection
		implements TiledOverlayWSIMapProjection {

	private static final int TILE_OVERAY_MERCATOR_WSI_MAP_PROJECTION_INSTANCES_POOL_SIZE = 50;

	private static final int WSI_MAP_TILE_INSTANCES_POOL_SIZE = 1000;

	/**
	 * This pool is shared by all projection instances, and it holds tiles until each projection's
	 * restoreInitialState returns them.
	 */
	private static final InstancesPool<WSIMapTileImpl> WSI_MAP_TILE_IMPL_INSTANCES_POOL =
		InstancesPoolFactory.createInstancesPool(WSI_MAP_TILE_INSTANCES_POOL_SIZE, new WSIMapTileImplInstancesPoolDelegate());

	static final InstancesPool<TiledOverlayMercatorWSIMapProjection> TILED_OVERLAY_MERCATOR_WSI_MAP_PROJECTION_INSTANCES_POOL =
		InstancesPoolFactory.createInstancesPool(TILE_OVERAY_MERCATOR_WSI_MAP_PROJECTION_INSTANCES_POOL_SIZE,
			new TiledOverlayMercatorWSIMapProjectionInstancesPoolDelegate());

	/*
	 *  Offset in global pixels added to the top left point of a tile
	 *  so that the tile lookup lands inside the requested tile.
	 */
	private static final int GET_TILE_TOP_LEFT_POINT_GLOBAL_MAP_PX_CORRECTION = 5;

	/**
	 * The cached tiles, grouped by {@link WSIMapTile#getY()} and then by {@link WSIMapTile#getX()}.
	 */
	private final SparseArray<SparseArray<WSIMapTileImpl>> mCachedTiles = new SparseArray<SparseArray<WSIMapTileImpl>>();

	/**
	 * The stored set of all on screen {@link WSIMapTile}s represented as {@link Set}.
	 */
	private final Set<WSIMapTile> mOnScreenTilesSet = new HashSet<WSIMapTile>();

	/**
	 * The stored grid of on screen {@link WSIMapTile}s represented as multidimensional array.
	 */
	private WSIMapTileImpl[][] mOnScreenTiles;

	/**
	 * The total count of tiles for one dimension at the specified {@link #mZoom} level.
	 */
	private int mTilesCountForOneDimension;

	/**
	 * The maximum {@link WSIMapTile#getX()} or {@link WSIMapTile#getY()} value.<br/>
	 */
	private int mMaxTileIndexForOneDimension;

	/**
	 * The half of the total x-axis size width in pixels.<br/>
	 * Please notice, that the total x-axis size width is "world" width in pixels at the specified
	 * {@link #mZoom} level.
	 */
	private double mHalfXAxisSizeInPixels;

	/**
	 * The on screen y pixel coordinate correction regarding top left point in pixels.
	 */
	private double mTiledOverlayOnScreenYPixelCoordinateCorrection;

	/**
	 * {@link WSIMapTile#getTileSize()} (under the hood {@code double} value).
	 * <br/>Cached value for fast access.
	 */
	private double mTileSize;

	/**
	 * {@link #mTileSize} to integer value.
	 * <br/>Cached value for fast access.
	 */
	private int mIntTileSize;

	/**
	 * {@link #getZoom()} value.
	 * <br/>Cached value for fast access.
	 */
	private int mZoom;

	/**
	 * The flag which shows whether this instance is released or not.
	 */
	private boolean mReleased;

	/**
	 * This is the latitude at which the square Web Mercator world ends.
	 */
	private static final double MAX_LATITUDE = 85.0511;
	private static final double MIN_LATITUDE = -85.0511;

	@Override
	protected
	double toGlobalYCoordinate(final double latitude) {
		final double correctedLatitude = correctLatitudeIfNecessary(latitude);
		final double result = super.toGlobalYCoordinate(correctedLatitude);
		return result;
	}

	@Override
	protected void globalPixelsCoordinatesToOnScreenPixelsCoordinates(final PointD globalPxPoint,
			final double pointLongitude, final PointD onScreenPxPoint) {
		super.globalPixelsCoordinatesToOnScreenPixelsCoordinates(globalPxPoint, pointLongitude, onScreenPxPoint);
		// All on-screen y values are shifted by the correction from initialize, so points line up
		// with the clamped tile grid rather than the unclamped visible region.
		onScreenPxPoint.y -= mTiledOverlayOnScreenYPixelCoordinateCorrection;
	}

	@Override
	public boolean isTiledOverlayWSIMapProjection() {
		return true;
	}

	@Override
	public TiledOverlayWSIMapProjection asTiledOverlayWSIMapProjection() {
		return this;
	}

	@Override
	public
	void release() {
		// The instance goes back to its pool. The pool delegate resets it through
		// restoreInitialState, which sets mReleased.
		TILED_OVERLAY_MERCATOR_WSI_MAP_PROJECTION_INSTANCES_POOL.notifyInstanceNotInUse(this);
	}

	@Override
	public
	boolean isReleased() {
		return mReleased;
	}

	@Override
	protected
	void restoreInitialState() {
		super.restoreInitialState();

		// The cache is read and written only while holding this lock.
		synchronized (mCachedTiles) {
			for (int i = 0; i < mCachedTiles.size(); ++i) {
				final SparseArray<WSIMapTileImpl> tilesForY = mCachedTiles.valueAt(i);
				for (int j = 0; j < tilesForY.size(); ++j) {
					// Cached tiles include the on-screen tiles, so each pooled tile goes back to
					// the pool exactly once here. The grid and the set only drop their references.
					WSI_MAP_TILE_IMPL_INSTANCES_POOL.notifyInstanceNotInUse(tilesForY.valueAt(j));
				}
			}

			mCachedTiles.clear();
		}

		if (mOnScreenTiles != null) {
			for (int i = 0; i < mOnScreenTiles.length; i++) {
				for (int j = 0; j < mOnScreenTiles[i].length; j++) {
					mOnScreenTiles[i][j] = null;
				}
			}
		}
		mOnScreenTilesSet.clear();

		mTilesCountForOneDimension = 0;
		mMaxTileIndexForOneDimension = 0;
		mHalfXAxisSizeInPixels = 0;
		mTiledOverlayOnScreenYPixelCoordinateCorrection = 0;
		// The chained int zero is widened when it is stored into the double mTileSize.
		mTileSize = mIntTileSize = mZoom = 0;
		mOnScreenTiles = null;

		//All instances of this pool are released via calling this method
		mReleased = true;
	}

	/**
	 * {@inheritDoc}
	 * <br/><br/>
	 * Additionally calculates the on screen y pixel coordinate correction and the tile
	 * parameters for the given zoom level.
	 */
	@Override
	public
	void initialize(final int mapViewWidth, final LatLngBounds mapVisibleRegion, final int zoom) {
		initialize(mapViewWidth, mapVisibleRegion);
		if(mapVisibleRegion != null){
			// The base method clamps nothing, while the override clamps to ±85.0511, so this
			// difference is zero unless the north edge lies beyond the Mercator limit. Example: a
			// north edge at 89° gives the pixel gap between 89° and 85.0511°, which then lifts
			// every on-screen y.
			final double correction = super.toGlobalYCoordinate(mapVisibleRegion.northeast.latitude) - toGlobalYCoordinate(mapVisibleRegion.northeast.latitude);
			mTiledOverlayOnScreenYPixelCoordinateCorrection = (correction == 0.0 ? 0.0: correction);
			
			mZoom = zoom;
			// The tile count per axis is 2^zoom. Example: zoom 3 gives 8 tiles and a maximum index
			// of 7.
			mTilesCountForOneDimension = (int) Math.pow(2, mZoom);
			mMaxTileIndexForOneDimension = mTilesCountForOneDimension - 1;
			
			// Tile x pixels run from 0 at the west edge, while map global x is centred on 0, so
			// the two differ by half the world width. Example: a width of 2048 gives a half of
			// 1024, and tile pixel 0 maps to global -1024.
			mHalfXAxisSizeInPixels = mXAxisSizePixels / 2.0;
			// Example: a width of 2048 at zoom 3 gives 2048 / 8 = 256 pixels per tile.
			// mIntTileSize is the rounded value, and the grid layout uses it.
			mTileSize = mXAxisSizePixels / mTilesCountForOneDimension;
			mIntTileSize = (int) Math.round(mTileSize);
	
			if (MapConfigInfo.DEBUG) {
				Log.d(mTag, "initialize :: mTiledOverlayOnScreenYPixelCoordinateCorrection = " + mTiledOverlayOnScreenYPixelCoordinateCorrection);
				Log.d(mTag, "initialize :: mTileSize = " + mTileSize);
			}
			
			// The instance counts as in use only once a non-null region has been supplied. With a
			// null region it stays released and the tile fields stay zero.
			mReleased = false;
		}
	}

	@Override
	public
	void initializeOnScreenTiles() {
		if (MapConfigInfo.DEBUG) {
			Log.d(mTag, "initializeOnScreenTiles");
		}

		// The grid is built at most once per use of this instance. restoreInitialState sets it
		// back to null.
		if (mOnScreenTiles == null) {
			if (MapConfigInfo.DEBUG) {
				Log.d(mTag, "initializeOnScreenTiles :: initializing on screen tiles");
			}
			try {
				final WSIMapTileImpl topLeftTile = getTile(mGlobalVisibleRegionTopLeft);
				final WSIMapTileImpl bottomRightTile = getTile(mGlobalVisibleRegionBottomRight);

				final int topLeftTileY = topLeftTile.getY();
				final int topLeftTileX = topLeftTile.getX();

				// Rows do not wrap, so the row count is a plain difference plus one.
				final int onScreenTilesYDimension = bottomRightTile.getY() - topLeftTileY + 1;
				// Columns can wrap across the antimeridian, so their count may not be a simple
				// difference.
				final int onScreenTilesXDimension = calculateXAxisTilesCount(topLeftTileX, bottomRightTile.getX());

				mOnScreenTiles = new WSIMapTileImpl[onScreenTilesYDimension][onScreenTilesXDimension];

				//This is top left on screen tile; it is already calculated by map visible region
				mOnScreenTiles[0][0] = topLeftTile;
				final PointF topLeftTileTopLeftOnScreenPoint = mOnScreenTiles[0][0].getTopLeftOnScreenPoint();

				final int bottomRightOnScreenY = onScreenTilesYDimension - 1;
				final int bottomRightOnScreenX = onScreenTilesXDimension - 1;

				//This is bottom right on screen tile; it is already calculated by map visible region
				mOnScreenTiles[bottomRightOnScreenY][bottomRightOnScreenX] = bottomRightTile;
				// The bottom-right tile's own on-screen point is replaced by one derived from the
				// top-left tile plus whole tile sizes, so the grid has no gaps or overlaps from
				// rounding.
				final float correctedBottomRightPxX = topLeftTileTopLeftOnScreenPoint.x + mIntTileSize * bottomRightOnScreenX;
				final float correctedBottomRightPxY = topLeftTileTopLeftOnScreenPoint.y + mIntTileSize * bottomRightOnScreenY;
				bottomRightTile.setTopLeftOnScreenPoint(
						new PointF(correctedBottomRightPxX, correctedBottomRightPxY));

				for (int yIndex = 0; yIndex < onScreenTilesYDimension; yIndex++) {
					final int tileY = topLeftTileY + yIndex;
					for (int xIndex = 0; xIndex < onScreenTilesXDimension; xIndex++) {

						//Top left and bottom right on screen tiles are already calculated by map visible region
						if (((yIndex == 0) && (xIndex == 0)) ||
								((bottomRightOnScreenY == yIndex) &&
										(bottomRightOnScreenX == xIndex))) {
							continue;
						}

						int tileX = topLeftTileX;

						// Each column steps tileX with wrap-around, so a grid that crosses the
						// antimeridian continues from the maximum index back to 0.
						for (int indIteration = 0; indIteration < xIndex; indIteration++) {
							tileX = calculateNextTileX(tileX);
						}

						final PointD tileTopLeftGlobalPxPoint = POINT_D_INSTANCES_POOL.takeInstance();

						tileTopLeftGlobalPxPoint.x =
								globalTilesPixelXCoordinateToMapGlobalPixelCoordinates(tileX * mTileSize);
						tileTopLeftGlobalPxPoint.y = tileY * mTileSize;

						final PointD tileBottomRightGlobalPxPoint = POINT_D_INSTANCES_POOL.takeInstance();

						tileBottomRightGlobalPxPoint.x = tileTopLeftGlobalPxPoint.x + mTileSize;
						tileBottomRightGlobalPxPoint.y = tileTopLeftGlobalPxPoint.y + mTileSize;

						final LatLngBounds tileGeoBounds = new LatLngBounds.Builder().
								include(globalPixelCoordinatesToGeoCoordinates(tileTopLeftGlobalPxPoint)).
								include(globalPixelCoordinatesToGeoCoordinates(tileBottomRightGlobalPxPoint)).
								build();

						final float correctedOnScreenTileTopLeftOnScreenPxX =
								topLeftTileTopLeftOnScreenPoint.x + mIntTileSize * xIndex;
						final float correctedOnScreenTileTopLeftOnScreenPxY =
								topLeftTileTopLeftOnScreenPoint.y + mIntTileSize * yIndex;

						PointF topLeftOnScreenPoint =
								new PointF(correctedOnScreenTileTopLeftOnScreenPxX, correctedOnScreenTileTopLeftOnScreenPxY);

						// Tiles come from the shared pool. They go back to it only through the
						// cache in restoreInitialState, so each one must also be added to the
						// cache below.
						mOnScreenTiles[yIndex][xIndex] = WSI_MAP_TILE_IMPL_INSTANCES_POOL.takeInstance();

						mOnScreenTiles[yIndex][xIndex].setX(tileX);
						mOnScreenTiles[yIndex][xIndex].setY(tileY);
						mOnScreenTiles[yIndex][xIndex].setZoom(mZoom);
						mOnScreenTiles[yIndex][xIndex].setTileSize(mIntTileSize);
						mOnScreenTiles[yIndex][xIndex].setTopLeftOnScreenPoint(topLeftOnScreenPoint);
						mOnScreenTiles[yIndex][xIndex].setTileGeoBounds(tileGeoBounds);

						POINT_D_INSTANCES_POOL.notifyInstanceNotInUse(tileTopLeftGlobalPxPoint);
						POINT_D_INSTANCES_POOL.notifyInstanceNotInUse(tileBottomRightGlobalPxPoint);
					}
				}

				// Every cell is filled by now, including the two corner tiles. Adding them all to
				// the cache makes getTile(x, y, zoom) reuse them and makes restoreInitialState
				// return them to the pool.
				for (WSIMapTileImpl[] wsiMapTiles : mOnScreenTiles) {
					for (WSIMapTileImpl wsiMapTile : wsiMapTiles) {
						mOnScreenTilesSet.add(wsiMapTile);
						addTileToCache(wsiMapTile);
					}
				}
			} catch (final IllegalArgumentException iae) {
				if (MapConfigInfo.DEBUG) {
					Log.e(mTag, "initializeOnScreenTiles :: invalid tile bounding box", iae);
				}
			}
		} else {
			if (MapConfigInfo.DEBUG) {
				Log.w(mTag, "initializeOnScreenTiles :: on screen tiles are initialized; ignoring");
			}
		}
	}

	/**
	 * Latitudes are clamped to the Mercator limits, so projecting a pole does not give an infinite
	 * y.
	 */
	protected double correctLatitudeIfNecessary(final double latitude) {
		return (latitude > MAX_LATITUDE ? MAX_LATITUDE :
			(latitude < MIN_LATITUDE) ? MIN_LATITUDE : latitude);
	}

	@Override
	public final
	int getTileSize() {
		return mIntTileSize;
	}

	@Override
	public
	WSIMapTile[][] getOnScreenTilesAsGrid() {
		return mOnScreenTiles;
	}

	@Override
	public
	Set<WSIMapTile> getOnScreenTilesAsSet() {
		return mOnScreenTilesSet;
	}

	@Override
	public WSIMapTile getTile(final int x, final int y, final int zoom) {
		WSIMapTileImpl wsiMapTile = null;
		// Only tiles at the current zoom are served. Any other zoom returns null.
		if (mZoom == zoom) {
			final WSIMapTileImpl tileFromCache = getTileFromCache(x, y);
			if (tileFromCache == null) {
				PointD globalMapPixelCoordinatesTileTopLeft = POINT_D_INSTANCES_POOL.takeInstance();

				// A 5-pixel offset moves the lookup point inside the requested tile. Without it,
				// division rounding at the exact tile edge could select the neighbouring tile.
				globalMapPixelCoordinatesTileTopLeft.x =
						globalTilesPixelXCoordinateToMapGlobalPixelCoordinates(x * mTileSize) +
								GET_TILE_TOP_LEFT_POINT_GLOBAL_MAP_PX_CORRECTION;
				globalMapPixelCoordinatesTileTopLeft.y =
						y * mTileSize + GET_TILE_TOP_LEFT_POINT_GLOBAL_MAP_PX_CORRECTION;

				wsiMapTile = getTile(globalMapPixelCoordinatesTileTopLeft);

				// The new pooled tile is cached so it is reused on the next request and returned
				// to the pool on restore.
				addTileToCache(wsiMapTile);

				POINT_D_INSTANCES_POOL.notifyInstanceNotInUse(globalMapPixelCoordinatesTileTopLeft);
			} else {
				wsiMapTile = tileFromCache;
			}
		}

		return wsiMapTile;
	}

	@Override
	public int getZoom() {
		return mZoom;
	}

	private WSIMapTileImpl getTile(final PointD globalPixelMapCoordinatesPoint) {
		// The cast truncates the fractional tile position to the index of the tile that contains
		// the point.
		int tileY = (int) (globalPixelMapCoordinatesPoint.y / mTileSize);
		int tileX = (int) (mapGlobalPixelXCoordinateToGlobalTilesPixelCoordinates(
				globalPixelMapCoordinatesPoint.x) / mTileSize);

		final PointD tileTopLeftGlobalPxPoint = POINT_D_INSTANCES_POOL.takeInstance();

		tileTopLeftGlobalPxPoint.x =
				globalTilesPixelXCoordinateToMapGlobalPixelCoordinates(tileX * mTileSize);
		tileTopLeftGlobalPxPoint.y = tileY * mTileSize;

		final PointD tileBottomRightGlobalPxPoint = POINT_D_INSTANCES_POOL.takeInstance();

		tileBottomRightGlobalPxPoint.x = tileTopLeftGlobalPxPoint.x + mTileSize;
		tileBottomRightGlobalPxPoint.y = tileTopLeftGlobalPxPoint.y + mTileSize;

		final LatLng nwPt = globalPixelCoordinatesToGeoCoordinates(tileTopLeftGlobalPxPoint);
		final LatLng sePt = globalPixelCoordinatesToGeoCoordinates(tileBottomRightGlobalPxPoint);
		// Global y grows southward, so the bottom-right corner has the lower latitude. South-west
		// and north-east are rebuilt from the two corners for the LatLngBounds constructor.
		final LatLng swPt = new LatLng(sePt.latitude, nwPt.longitude);
		final LatLng nePt = new LatLng(nwPt.latitude, sePt.longitude);
	    final LatLngBounds tileGeoBounds = new LatLngBounds(swPt, nePt);

		final PointD tileTopLeftOnScreenPoint = POINT_D_INSTANCES_POOL.takeInstance();

		// The west-edge longitude is passed so the on-screen conversion places the tile's left
		// edge.
		globalPixelsCoordinatesToOnScreenPixelsCoordinates(tileTopLeftGlobalPxPoint,
				tileGeoBounds.southwest.longitude, tileTopLeftOnScreenPoint);

		final WSIMapTileImpl wsiMapTile = WSI_MAP_TILE_IMPL_INSTANCES_POOL.takeInstance();

		wsiMapTile.setX(tileX);
		wsiMapTile.setY(tileY);
		wsiMapTile.setZoom(mZoom);
		wsiMapTile.setTileSize(mIntTileSize);
		wsiMapTile.setTopLeftOnScreenPoint(new PointF((float) tileTopLeftOnScreenPoint.x,
				(float) tileTopLeftOnScreenPoint.y));
		wsiMapTile.setTileGeoBounds(tileGeoBounds);

		POINT_D_INSTANCES_POOL.notifyInstanceNotInUse(tileTopLeftGlobalPxPoint);
		POINT_D_INSTANCES_POOL.notifyInstanceNotInUse(tileBottomRightGlobalPxPoint);
		POINT_D_INSTANCES_POOL.notifyInstanceNotInUse(tileTopLeftOnScreenPoint);

		return wsiMapTile;
	}

	/**
	 * Calculate the next {@link WSIMapTile#getX()} value.
	 *
	 * @param xValue the current {@link WSIMapTile#getX()} value
	 * @return the next {@link WSIMapTile#getX()} value
	 */
	private int calculateNextTileX(final int xValue) {
		int result;
		// The highest index wraps to 0, matching the horizontal repetition of the world.
		if (mMaxTileIndexForOneDimension == xValue) {
			result = 0;
		} else {
			result = xValue + 1;
		}
		return result;
	}

	/**
	 * Calculate the count of on screen tiles at x-axis - the tiles count
	 * between the left and the right on screen tiles.
	 *
	 * @param leftOnScreenTileX  the left on screen {@link WSIMapTile#getX()}
	 * @param rightOnScreenTileX the right on screen {@link WSIMapTile#getX()}
	 * @return the count of on screen tiles at x-axis - the tiles count between
	 * the left and the right on screen tiles
	 */
	private int calculateXAxisTilesCount(final int leftOnScreenTileX,
			final int rightOnScreenTileX) {
		int result = 0;

		// When left is not less than right, the count walks with wrap-around until it reaches the
		// right tile. Equal values give 1. Example: with 8 tiles, a left of 6 and a right of 1
		// count 6, 7, 0, 1, which gives 4.
		if (leftOnScreenTileX < rightOnScreenTileX) {
			result = rightOnScreenTileX - leftOnScreenTileX + 1;
		} else {
			int tmpTileX = leftOnScreenTileX;

			boolean maxOrMinTileValueCalculated = false;

			while (!maxOrMinTileValueCalculated) {
				if (tmpTileX == rightOnScreenTileX) {
					maxOrMinTileValueCalculated = true;
				} else {
					maxOrMinTileValueCalculated = false;
				}

				result++;

				tmpTileX = calculateNextTileX(tmpTileX);
			}
		}

		return result;
	}

	/**
	 * Translates the {@link WSIMapTile} {@code globalTilePixelX global pixel X coordinate} value
	 * to the map global pixel X coordinate value.
	 * <br/>
	 * <b>Simply put, subtracts {@link #mHalfXAxisSizeInPixels}</b>.
	 *
	 * @param globalTilePixelX the {@link WSIMapTile} {@code globalTilePixelX global pixel X coordinate} value
	 * @return the map global pixel X coordinate value
	 */
	private double globalTilesPixelXCoordinateToMapGlobalPixelCoordinates(final double globalTilePixelX) {
		double result;

		result = globalTilePixelX - mHalfXAxisSizeInPixels;

		return result;
	}

	/**
	 * Translates the map global pixel X coordinate value
	 * to {@link WSIMapTile} {@code globalTilePixelX global pixel X coordinate} value.
	 * <br/>
	 * <b>Simply put, adds {@link #mHalfXAxisSizeInPixels}</b>.
	 *
	 * @param globalMapPixelX the map global pixel X coordinate value
	 * @return the {@link WSIMapTile} {@code globalTilePixelX global pixel X coordinate} value
	 */
	private double mapGlobalPixelXCoordinateToGlobalTilesPixelCoordinates(
			final double globalMapPixelX) {
		final double result = mHalfXAxisSizeInPixels + globalMapPixelX;
		return result;
	}

	private void addTileToCache(final WSIMapTileImpl wsiMapTile) {

		synchronized (mCachedTiles) {
			final int y = wsiMapTile.getY();
			SparseArray<WSIMapTileImpl> cachedTilesForY = mCachedTiles.get(y);
			if (cachedTilesForY == null) {
				cachedTilesForY = new SparseArray<WSIMapTileImpl>();
				mCachedTiles.put(y, cachedTilesForY);
			}

			cachedTilesForY.put(wsiMapTile.getX(), wsiMapTile);
		}
	}

	private WSIMapTileImpl getTileFromCache(final int x, final int y) {
		synchronized (mCachedTiles) {
			WSIMapTileImpl cachedWSIMapTile = null;

			final SparseArray<WSIMapTileImpl> cachedTilesForY = mCachedTiles.get(y);
			if (cachedTilesForY != null) {
				cachedWSIMapTile = cachedTilesForY.get(x);
			}

			return cachedWSIMapTile;
		}
	}

	/**
	 * {@link InstancesPoolDelegate} for
	 * {@link TiledOverlayMercatorWSIMapProjection#TILED_OVERLAY_MERCATOR_WSI_MAP_PROJECTION_INSTANCES_POOL}.
	 */
	private static class TiledOverlayMercatorWSIMapProjectionInstancesPoolDelegate
			implements InstancesPoolDelegate<TiledOverlayMercatorWSIMapProjection> {

		private static final String TILED_OVERLAY_MERCATOR_WSI_MAP_PROJECTION_INSTANCES_POOL_NAME =
			"TiledOverlayMercatorWSIMapProjectionInstancesPool";

		@Override
		public
		TiledOverlayMercatorWSIMapProjection createInstance() {
			return new TiledOverlayMercatorWSIMapProjection();
		}

		@Override
		public
		void restoreInstanceInitialState(final TiledOverlayMercatorWSIMapProjection tiledOverlayMercatorWSIMapProjection) {
			tiledOverlayMercatorWSIMapProjection.restoreInitialState();
		}

		@Override
		public
		String getInstancesPoolName() {
			return TILED_OVERLAY_MERCATOR_WSI_MAP_PROJECTION_INSTANCES_POOL_NAME;
		}
	}


	private static class WSIMapTileImpl implements WSIMapTile {

		private int mX;

		private int mY;

		private int mZoom;

		private int mTileSize;

		private PointF mTopLeftOnScreenPoint;

		private LatLngBounds mTileGeoBounds;

		WSIMapTileImpl() {
		}

		public int getX() {
			return mX;
		}

		public int getY() {
			return mY;
		}

		public int getZoom() {
			return mZoom;
		}

		public int getTileSize() {
			return mTileSize;
		}

		public PointF getTopLeftOnScreenPoint() {
			return mTopLeftOnScreenPoint;
		}

		public LatLngBounds getTileGeoBounds() {
			return mTileGeoBounds;
		}

		/**
		 * A tile counts as initialized only once both its screen point and its geographic bounds
		 * have been set. Pooled instances that have been reset have neither.
		 */
		public boolean isInitialized() {
			return (mTopLeftOnScreenPoint != null && mTileGeoBounds != null);
		}

		private void setX(final int x) {
			mX = x;
		}

		private void setY(final int y) {
			mY = y;
		}

		private void setZoom(final int zoom) {
			mZoom = zoom;
		}

		private void setTileSize(final int tileSize) {
			this.mTileSize = tileSize;
		}

		private void setTopLeftOnScreenPoint(final PointF topLeftOnScreenPoint) {
			this.mTopLeftOnScreenPoint = topLeftOnScreenPoint;
		}

		private void setTileGeoBounds(LatLngBounds tileGeoBounds) {
			this.mTileGeoBounds = tileGeoBounds;
		}

		/**
		 * Pooled tiles are cleared to zero and null when they are handed back, so stale
		 * coordinates never leak into a reused instance.
		 */
		private void restoreInitialState() {
			mX = mY = mZoom = mTileSize = 0;
			mTopLeftOnScreenPoint = null;
			mTileGeoBounds = null;
		}

		@Override
		public String toString() {
			return getClass().getSimpleName() + " [mX=" + mX + ", mY=" + mY
					+ ", mZoom=" + mZoom + ", mTileSize=" + mTileSize
					+ ", mTopLeftOnScreenPoint=" + mTopLeftOnScreenPoint
					+ ", mTileGeoBounds=" + mTileGeoBounds
					+ "]";
		}

		/**
		 * Identity uses only x, y and zoom, so the on-screen set treats tiles with the same
		 * coordinates as one tile regardless of their screen points or bounds.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + mX;
			result = prime * result + mY;
			result = prime * result + mZoom;
			return result;
		}

		@Override
		public boolean equals(final Object obj) {
			boolean result = true;
			if (this == obj) {
				result = true;
			} else {
				if (obj == null) {
					result = false;
				} else {
					if (getClass() != obj.getClass()) {
						result = false;
					} else {
						WSIMapTileImpl other = (WSIMapTileImpl) obj;
						if (mX != other.mX) {
							result = false;
						} else {
							if (mY != other.mY) {
								result = false;
							} else {
								if (mZoom != other.mZoom) {
									result = false;
								}
							}
						}
					}
				}
			}
			return result;
		}
	}

	private static class WSIMapTileImplInstancesPoolDelegate
			implements InstancesPoolDelegate<WSIMapTileImpl> {

		private static final String WSI_MAP_TILE_INSTANCES_POOL_NAME = "WSIMapTileImplInstancesPool";

		@Override
		public WSIMapTileImpl createInstance() {
			return new WSIMapTileImpl();
		}

		@Override
		public
		void restoreInstanceInitialState(final WSIMapTileImpl wsiMapTile) {
			wsiMapTile.restoreInitialState();
		}

		@Override
		public String getInstancesPoolName() {
			return WSI_MAP_TILE_INSTANCES_POOL_NAME;
		}
	}
}
