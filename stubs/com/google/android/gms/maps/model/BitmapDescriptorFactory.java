// Stand-in for the Google Maps Android API's com.google.android.gms.maps.model.BitmapDescriptorFactory.
// fromBitmap copies the bitmap, so the caller may draw on or recycle its own one afterwards.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Unlike the SDK's factory, which throws until the maps have been initialized, this one works at
 * any time.
 */
public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId, null);
	}

	public static BitmapDescriptor fromBitmap(Bitmap image) {
		return new BitmapDescriptor(0, image.copy(image.getConfig(), false));
	}
}
