package com.belronor.android.framework.map.overlay.rasterlayer;

import android.content.Context;

import com.belronor.android.framework.map.settings.WSIMapSettingsManager;

/**
 * Factory class which should be used to create instances of the {@link RasterLayerDataProvider} interface.
 *
 */
public class RasterLayerDataProviderFactory {
	
	private RasterLayerDataProviderFactory() {
		// No instances should be created.
	}
	
	/**
	 * Every call builds a new provider. Nothing is shared between calls.
	 */
	public static RasterLayerDataProvider createRasterLayerDataProvider(
			final Context context, final WSIMapSettingsManager mapSettingsManager) {
		return new RasterLayerDataProviderImpl(context, mapSettingsManager);
	}
	
}
