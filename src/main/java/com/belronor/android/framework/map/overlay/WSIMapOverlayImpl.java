/*
 * Lists the overlay kinds a WSI map can show and works as their factory. Each constant's
 * doCreateOverlay builds a concrete overlay from whichever of the passed providers it needs, and
 * getZIndex gives its fixed stacking value. createOverlay joins the two, so every overlay leaves
 * the factory with its z-index already set. isGLOverlay lets callers pick out the one kind drawn
 * with GL.
 */
package com.belronor.android.framework.map.overlay;

import android.content.Context;

import com.belronor.android.framework.map.overlay.dataprovider_new.WSIDataProvider;
import com.belronor.android.framework.map.overlay.geodata.GeoOverlayDataProvider;
import com.belronor.android.framework.map.overlay.location.model.WSIMapLocationSource;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayerDataProvider;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;

/**
 * WSI Map overlay creator enum.
 */
public enum WSIMapOverlayImpl {

    /**
     * Uses only the context, the location source and the settings. The raster, geo and new data
     * providers are not passed on for this kind. Z 3 places it below the sweeping radar and above
     * geo data.
     */
    LOCATION_BASED_OVERLAY {
        @Override
        protected WSIMapOverlay doCreateOverlay(final Context context, final RasterLayerDataProvider rasterLayerDataProvider, final GeoOverlayDataProvider geoDataProvider,
                                                final WSIMapLocationSource locationSource, final WSIMapSettingsManager settingsManager, final WSIDataProvider newDataProvider) {
            return new WSILocationBasedOverlayImpl(context, locationSource, settingsManager);
        }

        /**
         * @return WSI_LOCATION_BASED_OVERLAY_Z_INDEX
         */
        @Override
        protected float getZIndex() { return 3.0f; }
    },

    /**
     * Builds from the geo data provider. Z 2 places it below the location overlay and above the
     * raster layer.
     */
    GEO_DATA_OVERLAY {
        @Override
        protected WSIMapOverlay doCreateOverlay(final Context context, final RasterLayerDataProvider rasterLayerDataProvider, final GeoOverlayDataProvider geoDataProvider,
                                                final WSIMapLocationSource locationSource, final WSIMapSettingsManager settingsManager, final WSIDataProvider newDataProvider) {
            return new WSIGeoDataMapOverlayImpl(context, settingsManager, geoDataProvider);
        }

        /**
         * @return WSI_GEO_DATA_MAP_OVERLAY_Z_INDEX
         */
        @Override
        protected float getZIndex() { return 2.0f; }
    },

    /**
     * Needs only the context and the settings. Z 4 is the highest of all constants, so it stacks
     * above the rest.
     */
    SWEEPING_RADAR_OVERLAY {
        @Override
        protected WSIMapOverlay doCreateOverlay(final Context context, final RasterLayerDataProvider rasterLayerDataProvider, final GeoOverlayDataProvider geoDataProvider,
                                                final WSIMapLocationSource locationSource, final WSIMapSettingsManager settingsManager, final WSIDataProvider newDataProvider) {
            return new WSISweepingRadarOverlayImpl(context, settingsManager);
        }

        /**
         * @return WSI_SWEEPING_RADAR_OVERLAY_Z_INDEX
         */
        @Override
        protected float getZIndex() { return 4.0f; }
    },

    /**
     * Builds from the raster layer provider and stacks at z 1.
     */
    RASTER_LAYER_OVERLAY {
        @Override
        protected WSIMapOverlay doCreateOverlay(final Context context, final RasterLayerDataProvider rasterLayerDataProvider, final GeoOverlayDataProvider geoDataProvider,
                                                final WSIMapLocationSource locationSource, final WSIMapSettingsManager settingsManager, final WSIDataProvider newDataProvider) {
            return new WSIRasterLayerMapOverlayImpl(context, rasterLayerDataProvider, settingsManager);
        }

        /**
         * @return WSI_RASTER_LAYER_MAP_OVERLAY_Z_INDEX
         */
        @Override
        protected float getZIndex() { return 1.f; }
    },

    /**
     * Reads the newer WSIDataProvider and is drawn with GL. Z 0 puts it beneath every other
     * constant.
     */
    WIND_PARTICLES_OVERLAY {
        @Override
        protected WSIMapOverlay doCreateOverlay(final Context context, final RasterLayerDataProvider rasterLayerDataProvider, final GeoOverlayDataProvider geoDataProvider,
                                                final WSIMapLocationSource locationSource, final WSIMapSettingsManager settingsManager, final WSIDataProvider newDataProvider) {
            return new WSIWindParticlesMapOverlayImpl(context, settingsManager, newDataProvider);
        }

        @Override
        protected float getZIndex() { return 0.f; }

        // The only constant that overrides isGLOverlay; every other constant returns false.
        @Override
        public boolean isGLOverlay() {
            return true;
        }
    };

    /**
     * Creates map overlay with appropriate settings.
     * @param context - Context
     * @param rasterLayerDataProvider - RasterLayerDataProvider (needed if map overlay type is RASTER_LAYER_OVERLAY)
     * @param geoDataProvider - GeoOverlayDataProvider (needed if map overlay type is GEO_DATA_OVERLAY)
     * @param locationSource - WSIMapLocationSource (needed if map overlay type is LOCATION_BASED_OVERLAY)
     * @param settingsManager - WSIMapSettingsManager
     * @param newDataProvider - WSIDataProvider
     * @return WSIMapOverlay instance
     */
    public WSIMapOverlay createOverlay(final Context context, final RasterLayerDataProvider rasterLayerDataProvider, final GeoOverlayDataProvider geoDataProvider,
                                       final WSIMapLocationSource locationSource, final WSIMapSettingsManager settingsManager, final WSIDataProvider newDataProvider) {
        // The z-index is applied after construction and before the overlay is returned.
        // WSIMapTileOverlayImpl, for example, stores it and passes it to the map later in
        // onCreate.
        final WSIMapOverlay overlay = doCreateOverlay(context, rasterLayerDataProvider, geoDataProvider, locationSource, settingsManager, newDataProvider);
        overlay.setZIndex(getZIndex());
        return overlay;
    }

    /**
     * Default value for every constant except WIND_PARTICLES_OVERLAY.
     */
    public boolean isGLOverlay() {
        return false;
    }

    /**
     * Each constant uses only the arguments its overlay needs; the rest are ignored.
     */
    protected abstract WSIMapOverlay doCreateOverlay(final Context context, final RasterLayerDataProvider rasterLayerDataProvider, final GeoOverlayDataProvider geoDataProvider,
                                                     final WSIMapLocationSource locationSource, final WSIMapSettingsManager settingsManager, final WSIDataProvider newDataProvider);

    /**
     * The values run from 0 to 4. The first four match WSIMapOverlaysZIndexes: radar 4, location
     * 3, geo data 2, raster 1.
     */
    protected abstract float getZIndex();
}
