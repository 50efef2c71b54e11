// Stand-in for the Google Maps Android API's com.google.android.gms.maps.model.TileProvider: gives a
// TileOverlay its tile images. Tile x and y count from the north-west corner of the 2^zoom by 2^zoom
// grid. It is called on the overlay's worker threads and may block; a null tile is asked for again
// at the next camera change.
package com.google.android.gms.maps.model;

public interface TileProvider {

	Tile getTile(int x, int y, int zoom);
}
