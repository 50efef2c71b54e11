package com.belronor.android.framework.map.overlay.rasterlayer;

import android.graphics.PointF;

import com.google.android.gms.maps.model.LatLngBounds;

/**
 * WSI specific interface of one map tile as a {@link TiledOverlayWSIMapProjection} lays it out:
 * its tile coordinates and zoom, its size and top left point on screen, and its geo bounds.
 *
 */
public interface WSIMapTile {

	/**
	 * @return the tile column; 0 is the westmost column, at the 180th meridian.
	 */
	int getX();

	/**
	 * @return the tile row; 0 is the northmost row.
	 */
	int getY();

	/**
	 * @return the zoom level; there are 2^zoom tiles per axis.
	 */
	int getZoom();

	/**
	 * @return the tile edge in on screen pixels.
	 */
	int getTileSize();

	/**
	 * @return the top left corner of the tile in on screen pixels.
	 */
	PointF getTopLeftOnScreenPoint();

	/**
	 * @return the geo bounds the tile covers.
	 */
	LatLngBounds getTileGeoBounds();

	/**
	 * @return true once both the on screen point and the geo bounds are set.
	 */
	boolean isInitialized();

}
