/*
 * Drawer for pressure-center letters. The abstract text drawer does the drawing and takes its
 * paint from initPaint. It holds no state, so one INSTANCE serves every item. The parcel creator
 * hands back that instance.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Text paint of pressure center letters; stateless, so a single shared instance is used.
 */
class PressureCenterGeoOverlayItemDrawerImpl extends AbstractTextGeoOverlayItemDrawer {

	static final GeoOverlayItemDrawer INSTANCE = new PressureCenterGeoOverlayItemDrawerImpl();

	public static final Parcelable.Creator<GeoOverlayItemDrawer> CREATOR =
			new Parcelable.Creator<GeoOverlayItemDrawer>() {

		@Override
		public GeoOverlayItemDrawer createFromParcel(final Parcel in) {
			// Reads nothing from the parcel and returns the shared INSTANCE, so unparcelling never
			// creates a second drawer.
			return INSTANCE;
		}

		@Override
		public GeoOverlayItemDrawer[] newArray(final int size) {
			return new GeoOverlayItemDrawer[size];
		}
	};

	@Override
	protected void initPaint(final GeoOverlayItem geoOverlayItem, final Paint textPaint,
			final double bitmapToScreenPixelsScaleFactor, final Resources resources) {
		// Delegates to the overlay item's shared set-up, so the drawer and the region matcher
		// prepare the paint the same way.
		PressureCenterOverlayItemImpl.initPressureCenterTextPaint(geoOverlayItem, textPaint, bitmapToScreenPixelsScaleFactor, resources);
	}
}
