/*
 * Holds the station provider's data: tiles never count as expired and geo features always do, so
 * each check asks for fresh features.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.os.Bundle;

class PWSOverlayDataProviderDataHolderImpl extends AbstractOverlayDataProviderDataHolderImpl {

	PWSOverlayDataProviderDataHolderImpl() {
		super();
	}

	@Override
	public boolean isTilesDataExpired(Bundle params) {
		return false;
	}

	@Override
	public boolean isGeoFeaturesDataExpired(Bundle params) {
		return true;
	}

}
