/*
 * Data holder that reports both tile data and geo feature data as expired on every check, logging
 * each check in debug builds. Callers that gate loading on these checks therefore reload every
 * time.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.os.Bundle;
import android.util.Log;

import com.belronor.android.framework.map.settings.MapConfigInfo;

class INRIXOverlayDataProviderDataHolderImpl extends AbstractOverlayDataProviderDataHolderImpl {

	@Override
	public boolean isTilesDataExpired(Bundle params) {
        if ( MapConfigInfo.DEBUG ) Log.d( mTag, "isTilesDataExpired :: returning true..." );
		return true;
	}

	@Override
	public boolean isGeoFeaturesDataExpired(Bundle params) {
        if ( MapConfigInfo.DEBUG ) Log.d( mTag, "isGeoFeaturesDataExpired :: returning true..." );
        return true;
	}

}
