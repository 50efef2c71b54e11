package com.belronor.android.framework.map.overlay;

import android.graphics.PointF;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.overlay.rasterlayer.TiledOverlayWSIMapProjection;

/**
 * WSI specific projection between geo coordinates and the on screen pixels of the map view for
 * one camera state. Instances are pooled: take one, {@link #initialize(int, LatLngBounds)} it,
 * and {@link #release()} it when done.
 *
 */
public interface WSIMapProjection {

	/**
	 * Sets the projection up for the given map view width and visible region.
	 *
	 * @param mapViewWidth : the map view width in pixels.
	 * @param mapVisibleRegion : the visible geo region of the map; with null the projection
	 *                           is left uninitialized.
	 *
	 */
	void initialize(int mapViewWidth, LatLngBounds mapVisibleRegion);

	/**
	 * Projects a geo point onto the map view.
	 *
	 * @param geoPoint : the geo point to project.
	 * @param onScreenPoint : receives the on screen pixel coordinates.
	 *
	 * @throws IllegalArgumentException if either argument is null.
	 */
	void toOnScreenCoordinates(LatLng geoPoint, PointF onScreenPoint) throws IllegalArgumentException;

	/**
	 * Projects an on screen point back to geo coordinates.
	 *
	 * @param onScreenPoint : the on screen pixel coordinates.
	 *
	 * @return the geo point at those coordinates.
	 *
	 * @throws IllegalArgumentException if the point is null.
	 */
	LatLng toGeoCoordinates(PointF onScreenPoint) throws IllegalArgumentException;

	/**
	 * @return the width of the whole world in pixels at the current scale.
	 */
	double getGlobalXAxisSizeInPixels();

	/**
	 * @return the visible region passed to {@link #initialize(int, LatLngBounds)}.
	 */
	LatLngBounds getMapVisibleRegion();

	/**
	 * Hands the instance back to its pool; it must not be used afterwards.
	 *
	 */
	void release();

	/**
	 * @return true once the instance has been handed back to its pool, so that it must not be
	 *         used or released again.
	 */
	boolean isReleased();

	/**
	 * @return true when this projection also splits the map into tiles, so that
	 *         {@link #asTiledOverlayWSIMapProjection()} can be called.
	 */
	boolean isTiledOverlayWSIMapProjection();

	/**
	 * @return this instance as a {@link TiledOverlayWSIMapProjection}.
	 *
	 * @throws UnsupportedOperationException if {@link #isTiledOverlayWSIMapProjection()} is false.
	 */
	TiledOverlayWSIMapProjection asTiledOverlayWSIMapProjection();

}
