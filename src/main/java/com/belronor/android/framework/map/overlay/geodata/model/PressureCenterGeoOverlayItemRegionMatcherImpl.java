/*
 * Region matcher for pressure-center letters. The abstract text matcher does the matching and
 * takes its paint from initPaint. It holds no state, so one INSTANCE serves every item. The parcel
 * creator returns that instance.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Text paint of pressure center letters; stateless, so a single shared instance is used.
 */
class PressureCenterGeoOverlayItemRegionMatcherImpl extends AbstractTextGeoOverlayItemRegionMatcher {

	static final GeoOverlayItemRegionMatcher INSTANCE = new PressureCenterGeoOverlayItemRegionMatcherImpl();

	public static final Parcelable.Creator<GeoOverlayItemRegionMatcher> CREATOR =
			new Parcelable.Creator<GeoOverlayItemRegionMatcher>() {

		@Override
		public GeoOverlayItemRegionMatcher createFromParcel(final Parcel in) {
			// Reads nothing from the parcel and returns the shared INSTANCE, so unparcelling never
			// creates a second matcher.
			return INSTANCE;
		}

		@Override
		public GeoOverlayItemRegionMatcher[] newArray(final int size) {
			return new GeoOverlayItemRegionMatcher[size];
		}
	};

	@Override
	protected void initPaint(final GeoOverlayItem geoOverlayItem, final Paint textPaint,
			final double bitmapToScreenPixelsScaleFactor, final Resources resources) {
		// Uses the same paint set-up as the drawer, so matching sees the same letter size and
		// typeface that is drawn.
		PressureCenterOverlayItemImpl.initPressureCenterTextPaint(geoOverlayItem, textPaint, bitmapToScreenPixelsScaleFactor, resources);
	}
}
