/*
 * Maps each public data display mode to its settings-level LayerDataDisplayMode through a
 * per-constant override, and answers layer support by delegating to that mapped mode.
 */
package com.belronor.android.framework.map;

import com.belronor.android.framework.map.settings.rasterlayer.Layer;
import com.belronor.android.framework.map.settings.rasterlayer.LayerDataDisplayMode;

/**
 * Raster layer data display mode.
 *
 */
public enum WSIMapRasterLayerDataDisplayMode {
    STATIC {
        @Override
        LayerDataDisplayMode getLayerDataDisplayMode() {
            return LayerDataDisplayMode.STATIC;
        }
    },
    LOOPING {

        @Override
        LayerDataDisplayMode getLayerDataDisplayMode() {
            return LayerDataDisplayMode.LOOPING;
        }
    };

    boolean supported(final Layer layer) {
        return getLayerDataDisplayMode().supported(layer);
    }

    /**
     * Reverse lookup by linear scan; any value without a match, null included, falls back to
     * STATIC.
     */
    static WSIMapRasterLayerDataDisplayMode valueOf(final LayerDataDisplayMode layerDataDisplayMode) {
        for (final WSIMapRasterLayerDataDisplayMode mode : values()) {
            if (mode.getLayerDataDisplayMode() == layerDataDisplayMode) {
                return mode;
            }
        }
        return WSIMapRasterLayerDataDisplayMode.STATIC;
    }

    abstract LayerDataDisplayMode getLayerDataDisplayMode();
}
