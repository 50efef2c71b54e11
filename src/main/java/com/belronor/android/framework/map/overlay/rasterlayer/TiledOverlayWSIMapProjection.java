package com.belronor.android.framework.map.overlay.rasterlayer;

import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.overlay.WSIMapProjection;

import java.util.Set;

/**
 * WSI specific {@link WSIMapProjection} which additionally splits the map into the
 * {@link WSIMapTile}s of one zoom level, for tiled overlays.
 *
 */
public interface TiledOverlayWSIMapProjection extends WSIMapProjection {

	/**
	 * Sets the projection up like {@link #initialize(int, LatLngBounds)} and computes the tile
	 * grid for the zoom level.
	 *
	 * @param mapViewWidth : the map view width in pixels.
	 * @param mapVisibleRegion : the visible geo region of the map.
	 * @param zoom : the zoom level of the tiles.
	 *
	 */
	void initialize(int mapViewWidth, LatLngBounds mapVisibleRegion, int zoom);

	/**
	 * Builds the grid of tiles covering the visible region; does nothing if it is already built.
	 *
	 */
	void initializeOnScreenTiles();

	/**
	 * @return the tile edge in on screen pixels.
	 */
	int getTileSize();

	/**
	 * @return the zoom level passed to {@link #initialize(int, LatLngBounds, int)}.
	 */
	int getZoom();

	/**
	 * @return the on screen tiles by row and column, or null before
	 *         {@link #initializeOnScreenTiles()}.
	 */
	WSIMapTile[][] getOnScreenTilesAsGrid();

	/**
	 * @return the on screen tiles as a set.
	 */
	Set<WSIMapTile> getOnScreenTilesAsSet();

	/**
	 * @param x : the tile column.
	 * @param y : the tile row.
	 * @param zoom : the tile zoom level.
	 *
	 * @return the tile at those coordinates, laid out for this projection; null if the zoom level
	 *         differs from {@link #getZoom()}.
	 */
	WSIMapTile getTile(int x, int y, int zoom);

}
