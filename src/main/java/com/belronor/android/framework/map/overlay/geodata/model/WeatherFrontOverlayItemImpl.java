/*
 * Decides how a weather front is drawn on the map. Line colour, width, dash pattern and
 * description are all worked out from the wrapped front's type each time they are asked for. A
 * single shared drawer does the actual drawing. The item reaches its front only through the base
 * class, and it is made parcelable through that base as well.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.PathEffect;
import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.utils.UnitsConvertor;

/**
 * A weather front's line in the front type's colour, with the type's symbols drawn along it. A
 * trough is dashed.
 */
class WeatherFrontOverlayItemImpl extends AbstractPolylineGeoOverlayItem {

	/**
	 * Being static final, this is computed once, when the class is first initialised, and then
	 * reused by every item.
	 */
	private static final float PX_WEATHER_FRONT_LINE_WIDTH = UnitsConvertor.convertDipToPx(2.0);

	/**
	 * The same length is used for both the dash and the gap, so a trough alternates equal drawn
	 * and empty runs.
	 */
	private static final float PX_TROUGH_DASH_LENGTH = UnitsConvertor.convertDipToPx(6.0);

	WeatherFrontOverlayItemImpl(final WeatherFront weatherFront) {
		super(weatherFront);
	}

	/**
	 * Stationary fronts alternate cold and warm colours per token; their line colour here is the
	 * cold one.
	 */
	@Override
	public int getLineColor(final Resources resources) {
		// COLD, STATIONARY and NONE have no case of their own, so they all fall through to the
		// default blue.
		switch (getGeoObject().asWeatherFront().getType()) {
			case WARM:
				return Color.RED;
			case OCCLUDED:
				return resources.getColor(R.color.weather_front_occluded_line_color);
			case TROUGH:
				return resources.getColor(R.color.weather_front_trough_color);
			case DRY_LINE:
				return resources.getColor(R.color.weather_front_dry_line_color);
			case TROPICAL_WAVE:
				return resources.getColor(R.color.weather_front_tropical_wave_color);
			default:
				return Color.BLUE;
		}
	}

	@Override
	public float getLineWidth(final Resources resources) {
		return PX_WEATHER_FRONT_LINE_WIDTH;
	}

	@Override
	public PathEffect getLineEffect() {
		// Only troughs get an effect, and null asks for none for every other type. A new effect is
		// made on each call, and phase 0 starts the pattern with a full dash.
		return WeatherFrontType.TROUGH == getGeoObject().asWeatherFront().getType()
				? new DashPathEffect(new float[] {PX_TROUGH_DASH_LENGTH, PX_TROUGH_DASH_LENGTH}, 0) : null;
	}

	@Override
	public String getDescription(final WSIMapSettingsManager settingsManager, final Context context) {
		// The enum constant name is returned as it stands, so a dry line is described as
		// "DRY_LINE".
		return getGeoObject().asWeatherFront().getType().name();
	}

	@Override
	protected GeoOverlayItemDrawer getDrawer() {
		// One shared drawer instance serves every weather front item.
		return WeatherFrontGeoOverlayItemDrawerImpl.INSTANCE;
	}

	private WeatherFrontOverlayItemImpl(final Parcel source) {
		super(source);
	}

	public static final Parcelable.Creator<WeatherFrontOverlayItemImpl> CREATOR =
			new Parcelable.Creator<WeatherFrontOverlayItemImpl>() {

		@Override
		public WeatherFrontOverlayItemImpl[] newArray(final int size) {
			return new WeatherFrontOverlayItemImpl[size];
		}

		@Override
		public WeatherFrontOverlayItemImpl createFromParcel(final Parcel source) {
			return new WeatherFrontOverlayItemImpl(source);
		}
	};
}
