package com.belronor.android.framework.map.overlay.rasterlayer;

/**
 * WSI specific interface of a pooled key of one map tile: its x, y and zoom level. Equal
 * coordinates and zoom denote the same tile.
 *
 */
public interface WSIMapTileDescriptor {

	/**
	 * @return the tile column, 0 at the 180th meridian west.
	 */
	int getX();

	/**
	 * @return the tile row, 0 at the north edge.
	 */
	int getY();

	/**
	 * @return the tile zoom level.
	 */
	int getZoom();

	/**
	 * Hands the descriptor back to its pool, if that pool still exists.
	 *
	 */
	void release();

	/**
	 * @return true while the descriptor has been handed out and not yet recycled.
	 */
	boolean isInitialized();

}
