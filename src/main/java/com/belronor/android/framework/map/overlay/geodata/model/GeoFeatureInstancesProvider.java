/*
 * Maps an overlay data provider to a pooled IGeoFeature, taken from the INSTANCES_POOL of the
 * matching feature class.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.util.Log;

import com.belronor.android.framework.map.overlay.dataprovider.OverlayDataProvider;
import com.belronor.android.framework.map.settings.MapConfigInfo;

public class GeoFeatureInstancesProvider {
	
	private static final String TAG = GeoFeatureInstancesProvider.class.getSimpleName();
	
	private GeoFeatureInstancesProvider () {
		
	}
	
	/**
	 * The result is cast unchecked to T, so a caller that expects the wrong feature type gets a
	 * ClassCastException where it assigns the value. An unknown provider returns null, logged only
	 * when MapConfigInfo.DEBUG is set. A null provider throws NullPointerException at the switch.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends IGeoFeature> T getGeoFeature(final OverlayDataProvider overlayDataProvider) {
		
		IGeoFeature geoFeature = null;
		
		switch (overlayDataProvider) {
			
			case TESERRA_2_0:
				geoFeature = TeSerra20GeoFeature.INSTANCES_POOL.takeInstance();
				break;
				
			case TESERRA_3_0:
				geoFeature = TeSerra30GeoFeature.INSTANCES_POOL.takeInstance();
				break;
				
			case INRIX:
				geoFeature = INRIXGeoFeature.INSTANCES_POOL.takeInstance();
				break;
			
			case PWS:
				geoFeature = PWSGeoFeatureImpl.INSTANCES_POOL.takeInstance();
				break;
			
			default:
				if (MapConfigInfo.DEBUG) {
					Log.e(TAG, "getGeoFeature :: unknown overlay data provider ["+ overlayDataProvider + "]");
				}
		}
		
		return (T) geoFeature;
		
	}

}
