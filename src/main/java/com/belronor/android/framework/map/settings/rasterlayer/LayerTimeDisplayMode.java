package com.belronor.android.framework.map.settings.rasterlayer;

import com.belronor.android.framework.map.overlay.dataprovider.IOverlayDataProviderDataHelper;
import com.belronor.android.framework.map.overlay.rasterlayer.model.ITileMap;
import com.belronor.android.framework.map.overlay.dataprovider.OverlayDataProvider;
import com.belronor.android.framework.map.overlay.dataprovider.OverlayDataProviderDataHolder;

import java.util.List;
import java.util.Map;

/**
 * Whether a raster layer shows observed (past) data or forecast (future) data.
 */
public enum LayerTimeDisplayMode {
	PAST {
		@Override
		public boolean supported(final Layer layer, final WSIMapRasterLayerOverlaySettings overlaySettings) {
			return true;
		}

		@Override
		public String getDataProviderLayerID(final IOverlayDataProviderDataHelper dataHelper,
				final Map<String, String> dataProviderParameters) {
			return dataHelper.getPastLayerIdentifier(dataProviderParameters);
		}

		@Override
		public Map<String, List<ITileMap>> getAllTileMaps(
				final Map<OverlayDataProvider, OverlayDataProviderDataHolder> dataHolders,
				final IOverlayDataProviderDataHelper dataHelper) {
			return dataHelper.getPastTileMaps(dataHolders);
		}
	},
	FUTURE {
		/**
		 * Future data needs a layer that has it and the past/future looping feature.
		 */
		@Override
		public boolean supported(final Layer layer, final WSIMapRasterLayerOverlaySettings overlaySettings) {
			return (layer != null) && layer.isFutureLayerSupported()
					&& (overlaySettings != null) && overlaySettings.isPastFutureLoopingFeatureEnabled();
		}

		@Override
		public String getDataProviderLayerID(final IOverlayDataProviderDataHelper dataHelper,
				final Map<String, String> dataProviderParameters) {
			return dataHelper.getFutureLayerIdentifier(dataProviderParameters);
		}

		@Override
		public Map<String, List<ITileMap>> getAllTileMaps(
				final Map<OverlayDataProvider, OverlayDataProviderDataHolder> dataHolders,
				final IOverlayDataProviderDataHelper dataHelper) {
			return dataHelper.getModelRunTileMaps(dataHolders);
		}
	};

	public abstract boolean supported(Layer layer, WSIMapRasterLayerOverlaySettings overlaySettings);

	/**
	 * The data provider's own layer id for this mode, read from the layer definition parameters;
	 * null when the definition has none for this mode.
	 */
	public abstract String getDataProviderLayerID(IOverlayDataProviderDataHelper dataHelper,
			Map<String, String> dataProviderParameters);

	public abstract Map<String, List<ITileMap>> getAllTileMaps(
			Map<OverlayDataProvider, OverlayDataProviderDataHolder> dataHolders,
			IOverlayDataProviderDataHelper dataHelper);
}
