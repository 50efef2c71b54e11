package com.belronor.android.framework.map.overlay;

import com.google.android.gms.maps.model.TileProvider;

/**
 * WSI specific {@link TileProvider} of a tile overlay: besides serving tiles to the map it is
 * told of the overlay lifecycle, of camera changes, and of rendering and data processing being
 * suspended and resumed.
 *
 */
public interface WSIMapTileProvider extends TileProvider {

	/**
	 * Hook called when rendering of a tile starts.
	 *
	 * @param x : the tile column.
	 * @param y : the tile row.
	 * @param zoom : the tile zoom level.
	 *
	 */
	void onGetTile(int x, int y, int zoom);

	/**
	 * Hook called once all on screen tiles have been returned to the map.
	 *
	 */
	void onScreenTilesReturned();

	/**
	 * Called when the tile overlay is created; the provider starts its worker threads.
	 *
	 */
	void onTileOverlayCreate();

	/**
	 * Called when the tile overlay is destroyed; the provider frees its resources and lets
	 * waiting tile requests return.
	 *
	 */
	void onTileOverlayDestroy();

	/**
	 * Called when the tile overlay is cleared; the provider drops the tiles it has cached.
	 *
	 */
	void onTileOverlayClear();

	/**
	 * Called when the map camera or the map view width has changed.
	 *
	 * @param mapCameraPosition : the new camera position.
	 * @param mapViewWidth : the map view width in pixels.
	 *
	 */
	void onMapCameraPositionChanged(WSIMapCameraPosition mapCameraPosition, int mapViewWidth);

	/**
	 * Called when tiles rendering should pause; tile requests wait until it resumes.
	 *
	 */
	void onTilesRenderingSuspend();

	/**
	 * Called when tiles rendering may go on.
	 *
	 */
	void onTilesRenderingResume();

	/**
	 * Called when the overlay starts processing data.
	 *
	 */
	void onTileOverlayDataProcessingStart();

	/**
	 * Called when the overlay stops processing data; waiting tile requests return.
	 *
	 */
	void onTileOverlayDataProcessingStop();

}
