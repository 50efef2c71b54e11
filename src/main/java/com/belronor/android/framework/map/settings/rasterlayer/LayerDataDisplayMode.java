/*
 * Static and looping display modes, each able to say whether a given layer can use it.
 */
package com.belronor.android.framework.map.settings.rasterlayer;

/**
 * Whether a raster layer shows one frame or loops through its frames.
 */
public enum LayerDataDisplayMode {
	STATIC {
		@Override
		public boolean supported(final Layer layer) {
			// Any layer, even null, can be shown static.
			return true;
		}
	},
	LOOPING {
		/**
		 * Only a layer configured with ShowLoop can loop.
		 */
		@Override
		public boolean supported(final Layer layer) {
			return (layer != null) && layer.isShowLoop();
		}
	};

	public abstract boolean supported(Layer layer);
}
