// Stand-in for the Google Maps Android API's com.google.android.gms.maps.model.Tile: one tile image
// of a TileOverlay, its size in pixels and its encoded (e.g. PNG) bytes.
package com.google.android.gms.maps.model;

public final class Tile {

	public final int width;
	public final int height;
	public final byte[] data;

	public Tile(int width, int height, byte[] data) {
		this.width = width;
		this.height = height;
		this.data = data;
	}
}
