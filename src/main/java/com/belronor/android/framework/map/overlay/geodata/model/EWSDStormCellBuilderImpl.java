/*
 * Adds icon and type to the common storm cell builder. In build it passes every value, the base
 * ones included, to EWSDStormCellImpl.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

/**
 * @hide
 */
class EWSDStormCellBuilderImpl
		extends AbstractStormCellBaseBuilderImpl
		implements EWSDStormCellBuilder {

	/**
	 * These default to zero until set, and reset returns them to zero.
	 */
	private int mIcon;
	private int mType;

	@Override
	public EWSDStormCellBuilder setPosition(LatLng position) {
		// Calls the base setter and returns this typed as EWSDStormCellBuilder, so a chain can go
		// on to setIcon and setType.
		super.setPosition(position);

		return this;
	}

	@Override
	public EWSDStormCellBuilder setGeoDataType(GeoDataType dataType) {
		super.setGeoDataType(dataType);

		return this;
	}

	@Override
	public EWSDStormCellBuilder setIcon(int icon) {
		mIcon = icon;

		return this;
	}

	@Override
	public EWSDStormCellBuilder setType(int type) {
		mType = type;

		return this;
	}

	@Override
	public EWSDStormCellBuilder reset() {
		// The base values are cleared first, then this builder's own two.
		super.reset();

		mIcon = 0;
		mType = 0;

		return this;
	}

	@Override
	public EWSDStormCell build() {
		return new EWSDStormCellImpl(mPosition, mDataType, mStormId, mValidTime, mDirection, mSpeed,
				mConeAngle, mArrowAngle,
				mIcon, mType);
	}

	/**
	 * Lets a caller holding the base builder type recognise this builder and reach it without a
	 * cast.
	 */
	@Override
	public boolean isEWSDStormCellBuilder() {
		return true;
	}

	@Override
	public EWSDStormCellBuilder asEWSDStormCellBuilder() {
		return this;
	}

}
