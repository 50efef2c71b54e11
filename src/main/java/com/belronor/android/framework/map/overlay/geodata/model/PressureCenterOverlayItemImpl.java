/*
 * Overlay item that shows a pressure center as a text letter with a tappable callout. The letter
 * comes from the center's type label. The callout text is built from the pressure, valid time and
 * coordinates. Drawing and hit matching go to shared stateless drawer and matcher instances. Both
 * call initPressureCenterTextPaint, so the letter is measured and painted with one set-up.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.utils.StringsHelper;

/**
 * A pressure center drawn as its letter ("H" or "L") in the type's colour, with a shadow so it
 * reads on any background.
 */
class PressureCenterOverlayItemImpl extends AbstractTextGeoOverlayItem {

	PressureCenterOverlayItemImpl(final PressureCenter pressureCenter) {
		super(pressureCenter);
	}

	@Override
	public String getText() {
		// Reaches the center through asPressureCenter. A NONE type has an empty label, so the
		// item's text is empty.
		return getGeoObject().asPressureCenter().getType().getLabel();
	}

	@Override
	public boolean supportsCallout() {
		return true;
	}

	/**
	 * Pressure, valid time and position, one per line.
	 */
	@Override
	public String getDescription(final WSIMapSettingsManager settingsManager, final Context context) {
		// Four lines, each a localized caption, a space and a value. Only the last line has no
		// trailing newline.
		final PressureCenter pressureCenter = getGeoObject().asPressureCenter();
		final Resources res = context.getResources();
		final StringBuilder sb = new StringBuilder();
		sb.append(res.getString(R.string.geo_callout_pc_pressure)).append(' ')
				.append(pressureCenter.getPressureMillibars()).append('\n');
		sb.append(res.getString(R.string.geo_callout_pc_validtime)).append(' ')
				.append(pressureCenter.getValidTimeStr()).append('\n');
		sb.append(res.getString(R.string.geo_callout_pc_latitude)).append(' ')
				.append(StringsHelper.getGeoCoordinateStr((float) pressureCenter.getPosition().latitude, "####0.0", res)).append('\n');
		sb.append(res.getString(R.string.geo_callout_pc_longitude)).append(' ')
				.append(StringsHelper.getGeoCoordinateStr((float) pressureCenter.getPosition().longitude, "####0.0", res));
		return sb.toString();
	}

	@Override
	protected GeoOverlayItemDrawer getDrawer() {
		// Stateless shared instance; see the drawer class.
		return PressureCenterGeoOverlayItemDrawerImpl.INSTANCE;
	}

	@Override
	protected GeoOverlayItemRegionMatcher getRegionMatcher() {
		// Stateless shared instance; see the region matcher class.
		return PressureCenterGeoOverlayItemRegionMatcherImpl.INSTANCE;
	}

	/**
	 * Bold letter of the overlay text size, scaled to the bitmap, in the high or low colour.
	 */
	static void initPressureCenterTextPaint(final GeoOverlayItem geoOverlayItem, final Paint textPaint,
			final double bitmapToScreenPixelsScaleFactor, final Resources resources) {
		// The paint passed in may come from an earlier item, so every setting below is applied
		// after a reset.
		final PressureCenterType type = geoOverlayItem.getGeoObject().asPressureCenter().getType();
		// Clears earlier settings such as a previous shadow or colour before new ones are applied.
		textPaint.reset();
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		// The dimension is in screen pixels and is scaled to the bitmap; e.g. 24 px with a factor
		// of 0.5 gives a text size of 12.
		textPaint.setTextSize((float) (resources.getDimension(R.dimen.pressure_center_overlay_text_size) * bitmapToScreenPixelsScaleFactor));
		// Only HIGH gets the high colour. LOW and NONE both get the low colour.
		textPaint.setColor(resources.getColor(PressureCenterType.HIGH == type
				? R.color.pressure_center_high_type_color : R.color.pressure_center_low_type_color));
		// One delta is used for both x and y, so the shadow is offset diagonally by the same
		// scaled amount on each axis.
		final float shadowDelta = (float) (resources.getDimension(R.dimen.pressure_center_overlay_text_shadow_delta) * bitmapToScreenPixelsScaleFactor);
		textPaint.setShadowLayer((float) (resources.getDimension(R.dimen.pressure_center_overlay_text_shadow_radius) * bitmapToScreenPixelsScaleFactor),
				shadowDelta, shadowDelta, resources.getColor(R.color.pressure_center_overlay_text_shadow_color));
	}

	/**
	 * Restored entirely by the superclass; the item keeps no fields of its own.
	 */
	private PressureCenterOverlayItemImpl(final Parcel source) {
		super(source);
	}

	public static final Parcelable.Creator<PressureCenterOverlayItemImpl> CREATOR =
			new Parcelable.Creator<PressureCenterOverlayItemImpl>() {

		@Override
		public PressureCenterOverlayItemImpl[] newArray(final int size) {
			return new PressureCenterOverlayItemImpl[size];
		}

		@Override
		public PressureCenterOverlayItemImpl createFromParcel(final Parcel source) {
			return new PressureCenterOverlayItemImpl(source);
		}
	};
}
