/*
 * Builds StormCell values: the fields kept by the base builder, plus height and severity, are
 * gathered through chained setters and passed to a new StormCellImpl on each build call.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

/**
 * @hide
 */
class StormCellBuilderImpl 
		extends AbstractStormCellBaseBuilderImpl
		implements StormCellBuilder {
	
	private float mHeight;
	private int mSeverity;

	/**
	 * Overridden only to narrow the return type to StormCellBuilder, so chained calls can reach
	 * setHeight and setSeverity.
	 */
	@Override
	public StormCellBuilder setPosition(LatLng position) {
		super.setPosition(position);
		
		return this;
	}

	@Override
	public StormCellBuilder setGeoDataType(GeoDataType dataType) {
		super.setGeoDataType(dataType);
		
		return this;
	}

	@Override
	public StormCellBuilder setHeight(float height) {
		mHeight = height;
		
		return this;
	}

	@Override
	public StormCellBuilder setSeverity(int severity) {
		mSeverity = severity;
		
		return this;
	}

	@Override
	public StormCellBuilder reset() {
		super.reset();
		
		// Zeroes the two fields this class adds, after super.reset handles the inherited state.
		mHeight = 0;
		mSeverity = 0;
		
		return this;
	}

	/**
	 * Building does not reset the builder, so each further call yields another cell with the same
	 * values until reset is called.
	 */
	@Override
	public StormCell build() {
		return new StormCellImpl(mPosition, mDataType, mStormId, mValidTime, mDirection, mSpeed,
				mConeAngle, mArrowAngle, 
				mHeight, mSeverity);
	}

	@Override
	public boolean isStormCellBuilder() {
		return true;
	}

	@Override
	public StormCellBuilder asStormCellBuilder() {
		return this;
	}

}
