/*
 * Pressure-center builder that keeps the type, pressure, valid time and source itself. The
 * position and data type are kept by the superclass. Setters only store values and return this.
 * build copies the current values into a new PressureCenterImpl without clearing them, so the same
 * values can be built again. reset restores the same defaults the fields start with.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

/**
 * Collects one pressure center's fields; reset clears them so the builder can be reused.
 */
class PressureCenterBuilderImpl extends AbstractGeoObjectBuilder implements PressureCenterBuilder {

	/**
	 * Starts as NONE rather than null, so a center built without setType still has a type whose
	 * label and colour lookups work.
	 */
	private PressureCenterType mType = PressureCenterType.NONE;
	private int mPressureMillibars;
	private String mValidTimeStr;
	private String mSource;

	@Override
	public PressureCenterBuilder setType(final PressureCenterType type) {
		mType = type;
		return this;
	}

	@Override
	public PressureCenterBuilder setPressureMillibars(final int pressureMillibars) {
		mPressureMillibars = pressureMillibars;
		return this;
	}

	@Override
	public PressureCenterBuilder setValidTimeStr(final String validTimeStr) {
		mValidTimeStr = validTimeStr;
		return this;
	}

	@Override
	public PressureCenterBuilder setSource(final String source) {
		mSource = source;
		return this;
	}

	@Override
	public PressureCenterBuilder setPosition(final LatLng position) {
		// The superclass stores the position; the override only narrows the return type so
		// chaining keeps the pressure-center setters.
		super.setPosition(position);
		return this;
	}

	@Override
	public PressureCenterBuilder setGeoDataType(final GeoDataType dataType) {
		super.setGeoDataType(dataType);
		return this;
	}

	@Override
	public PressureCenterBuilder reset() {
		super.reset();
		// These are the same defaults as the field initializers, so a reset builder behaves like a
		// fresh one.
		mType = PressureCenterType.NONE;
		mPressureMillibars = 0;
		mValidTimeStr = null;
		mSource = null;
		return this;
	}

	@Override
	public PressureCenter build() {
		return new PressureCenterImpl(mPosition, mDataType, mType, mPressureMillibars, mValidTimeStr, mSource);
	}
}
