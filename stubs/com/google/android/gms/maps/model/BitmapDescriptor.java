// Stand-in for the Google Maps Android API's com.google.android.gms.maps.model.BitmapDescriptor: an
// image for a marker or ground overlay, made by BitmapDescriptorFactory: a drawable resource id or
// a private copy of a bitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	private final int mResourceId;
	private final Bitmap mBitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		mResourceId = resourceId;
		mBitmap = bitmap;
	}

	@Override
	public String toString() {
		return mBitmap != null
				? "BitmapDescriptor{bitmap " + mBitmap.getWidth() + "x" + mBitmap.getHeight() + "}"
				: "BitmapDescriptor{resource 0x" + Integer.toHexString(mResourceId) + "}";
	}
}
