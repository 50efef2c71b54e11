// Stand-in for the Google Maps Android API's com.google.android.gms.maps.CameraUpdate: a camera move
// made by CameraUpdateFactory and applied by GoogleMap.moveCamera/animateCamera. It works out the
// new camera from the camera and the view size at the time it is applied.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

	interface Move {
		CameraPosition apply(CameraPosition current, int viewWidth, int viewHeight, float tileSizePixels);
	}

	private final Move mMove;

	CameraUpdate(Move move) {
		mMove = move;
	}

	CameraPosition apply(CameraPosition current, int viewWidth, int viewHeight, float tileSizePixels) {
		return mMove.apply(current, viewWidth, viewHeight, tileSizePixels);
	}
}
