// Stand-in for the Google Maps Android API's com.google.android.gms.maps.model.TileOverlayOptions: the
// TileProvider of a tile overlay, its z-index and visibility.
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {

	TileProvider mTileProvider;
	float mZIndex;
	boolean mVisible = true;

	public TileOverlayOptions() {
	}

	public TileOverlayOptions tileProvider(TileProvider tileProvider) {
		mTileProvider = tileProvider;
		return this;
	}

	public TileOverlayOptions zIndex(float zIndex) {
		mZIndex = zIndex;
		return this;
	}

	public TileOverlayOptions visible(boolean visible) {
		mVisible = visible;
		return this;
	}
}
