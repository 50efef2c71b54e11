/*
 * Maps each public time display mode to its settings-level LayerTimeDisplayMode. Support checks
 * pass both the layer and the overlay settings to that mapped mode, unlike the data display modes,
 * which pass the layer alone.
 */
package com.belronor.android.framework.map;

import com.belronor.android.framework.map.settings.rasterlayer.Layer;
import com.belronor.android.framework.map.settings.rasterlayer.LayerTimeDisplayMode;
import com.belronor.android.framework.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;

public enum WSIMapRasterLayerTimeDisplayMode {
    PAST {
        @Override
        LayerTimeDisplayMode getLayerTimeDisplayMode() {
            return LayerTimeDisplayMode.PAST;
        }
    },
    FUTURE {
        @Override
        LayerTimeDisplayMode getLayerTimeDisplayMode() {
            return LayerTimeDisplayMode.FUTURE;
        }
    };

    boolean supported(final Layer layer, final WSIMapRasterLayerOverlaySettings overlaySettings) {
        return getLayerTimeDisplayMode().supported(layer, overlaySettings);
    }

    abstract LayerTimeDisplayMode getLayerTimeDisplayMode();

    /**
     * Reverse lookup by linear scan; any value without a match, null included, falls back to PAST.
     */
    static WSIMapRasterLayerTimeDisplayMode valueOf(
            final LayerTimeDisplayMode layerTimeDisplayMode) {
        for (final WSIMapRasterLayerTimeDisplayMode mode : values()) {
            if (mode.getLayerTimeDisplayMode() == layerTimeDisplayMode) {
                return mode;
            }
        }
        return WSIMapRasterLayerTimeDisplayMode.PAST;
    }
}
