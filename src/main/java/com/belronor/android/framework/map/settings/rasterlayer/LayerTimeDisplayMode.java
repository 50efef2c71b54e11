/*
 * Encodes how observed and forecast display differ: the frame a loop starts on, how a frame maps
 * to a tile map index, whether a layer supports the mode, the provider layer id it uses and the
 * tile maps the data helper returns. Callers pick a mode and call its methods instead of branching
 * on it. Adding a mode therefore means implementing all five abstract methods.
 */
package com.belronor.android.framework.map.settings.rasterlayer;

import com.belronor.android.framework.map.overlay.dataprovider.IOverlayDataProviderDataHelper;
import com.belronor.android.framework.map.overlay.rasterlayer.model.ITileMap;
import com.belronor.android.framework.map.overlay.dataprovider.OverlayDataProvider;
import com.belronor.android.framework.map.overlay.dataprovider.OverlayDataProviderDataHolder;

import java.util.List;
import java.util.Map;

/**
 * Whether a raster layer shows observed (past) data or forecast (future) data. The time layer's
 * tile maps are ordered from newest to oldest (ActiveRasterLayerStateHolderImpl sorts them so); a loop of fewer frames than tile maps shows the
 * newest observations in PAST mode and the nearest forecasts in FUTURE mode.
 */
public enum LayerTimeDisplayMode {
	PAST {
		/**
		 * The latest observation.
		 */
		@Override
		public int getDefaultDisplayedFrame(final int lastFrame) {
			// With frames 0..lastFrame, the last frame is the newest, as
			// calculateTileMapIndexForFrame maps it.
			return lastFrame;
		}

		/**
		 * Frames are aligned with the newest tile maps: the last frame shows the first (newest) tile
		 * map.
		 */
		@Override
		public int calculateTileMapIndexForFrame(final int frame, final int lastFrame, final int tileMapsCount) {
			// Example: with lastFrame 4 and 10 tile maps, frame 4 gives index 0 (the newest) and
			// frame 0 gives 4. With lastFrame 12 and 10 tile maps, frames 0 to 2 give -1.
			return checkedIndex(lastFrame - frame, tileMapsCount);
		}

		@Override
		public boolean supported(final Layer layer, final WSIMapRasterLayerOverlaySettings overlaySettings) {
			// Observed data is available for any layer, including null.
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
			// Past mode reads the observation tile maps.
			return dataHelper.getPastTileMaps(dataHolders);
		}
	},
	FUTURE {
		/**
		 * The nearest forecast.
		 */
		@Override
		public int getDefaultDisplayedFrame(final int lastFrame) {
			// Frame 0 maps to the nearest forecast tile map.
			return 0;
		}

		/**
		 * Frames are aligned with the oldest (nearest) tile maps: the first frame shows the last
		 * (nearest) tile map.
		 */
		@Override
		public int calculateTileMapIndexForFrame(final int frame, final int lastFrame, final int tileMapsCount) {
			// Example: with 10 tile maps, frame 0 gives index 9 and frame 3 gives 6. With
			// tileMapsCount 0, every frame gives -1.
			return checkedIndex(tileMapsCount - 1 - frame, tileMapsCount);
		}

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
			// Future mode reads the model run tile maps rather than the past ones.
			return dataHelper.getModelRunTileMaps(dataHolders);
		}
	};

	/** Tile map index of a frame that shows no tile map. */
	private static final int TILE_MAP_INDEX_UNDEFINED = -1;

	/**
	 * Null arguments give false for FUTURE and true for PAST.
	 */
	public abstract boolean supported(Layer layer, WSIMapRasterLayerOverlaySettings overlaySettings);

	/**
	 * The frame shown first when a loop of frames 0..lastFrame starts.
	 */
	public abstract int getDefaultDisplayedFrame(int lastFrame);

	/**
	 * Index into the time layer's tile maps of the given frame of a loop with frames 0..lastFrame;
	 * -1 when the frame shows no tile map.
	 */
	public abstract int calculateTileMapIndexForFrame(int frame, int lastFrame, int tileMapsCount);

	/**
	 * The data provider's own layer id for this mode, read from the layer definition parameters;
	 * null when the definition has none for this mode.
	 */
	public abstract String getDataProviderLayerID(IOverlayDataProviderDataHelper dataHelper,
			Map<String, String> dataProviderParameters);

	public abstract Map<String, List<ITileMap>> getAllTileMaps(
			Map<OverlayDataProvider, OverlayDataProviderDataHolder> dataHolders,
			IOverlayDataProviderDataHelper dataHelper);

	private static int checkedIndex(final int index, final int tileMapsCount) {
		// Maps any index outside 0..tileMapsCount-1 to -1, so a loop longer than the tile map list
		// yields empty frames instead of an out-of-range index.
		return ((index >= 0) && (index < tileMapsCount)) ? index : TILE_MAP_INDEX_UNDEFINED;
	}
}
