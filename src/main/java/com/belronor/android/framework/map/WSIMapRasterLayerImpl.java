/*
 * Wraps one settings Layer behind the public raster layer interface, using overlay and
 * measurement-unit settings fetched from the settings manager when it is built. Mode support
 * checks, the legend and the name all delegate to the Layer, and the overlay settings feed the
 * time-mode check. Equality and hash code depend only on the Layer, so two wrappers of equal
 * layers are interchangeable in sets and maps.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.text.TextUtils;

import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.map.settings.rasterlayer.Layer;
import com.belronor.android.framework.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;
import com.belronor.android.framework.utils.ResourceUtils;

class WSIMapRasterLayerImpl implements WSIMapRasterLayer {

    private Layer mLayer;
    private WSIMapRasterLayerOverlaySettings mWSIMapRasterLayerOverlaySettings;
    private WSIMapMeasurementUnitsSettings mWSIMapMeasurementUnitsSettings;
    private Context mContext;

    WSIMapRasterLayerImpl(final Context context, final Layer layer,
            final WSIMapSettingsManager settingsManager) {
        mLayer = layer;
        mWSIMapRasterLayerOverlaySettings = settingsManager
                .getSettings(WSIMapRasterLayerOverlaySettings.class);
        mWSIMapMeasurementUnitsSettings = settingsManager
                .getSettings(WSIMapMeasurementUnitsSettings.class);
        mContext = context;
    }

    @Override
    public String getName() {
        return mLayer.getName();
    }

    @Override
    public boolean supportsDataDisplayMode(final WSIMapRasterLayerDataDisplayMode dataDisplayMode) {
        return dataDisplayMode.supported(mLayer);
    }

    @Override
    public boolean supportsTimeDisplayMode(final WSIMapRasterLayerTimeDisplayMode timeDisplayMode) {
        return timeDisplayMode.supported(mLayer, mWSIMapRasterLayerOverlaySettings);
    }

    @Override
    public boolean hasLegend() {
        return mLayer.isShowLegend();
    }

    /**
     * Does not consult hasLegend: the image name comes from the layer for the current measurement
     * units, an empty or null name gives -1 at once, and otherwise the drawable lookup receives -1
     * as its fallback.
     */
    @Override
    public int getLegendResId() {
        int legendImgResId = WSIMapRasterLayer.LEGEND_DRAWABLE_RES_ID_UNDIFINED;
        final String legendImgName = mLayer.getLegendImageName(mWSIMapMeasurementUnitsSettings);
        if (!TextUtils.isEmpty(legendImgName)) {
            legendImgResId = ResourceUtils.getDrawableResourceId(legendImgName, mContext,
                    LEGEND_DRAWABLE_RES_ID_UNDIFINED);
        }
        return legendImgResId;
    }

    /**
     * Drops every reference; after this, getName, the support checks and getLegendResId
     * dereference null and throw, so the wrapper must not be used again.
     */
    void release() {
        mContext = null;
        mLayer = null;
        mWSIMapRasterLayerOverlaySettings = null;
        mWSIMapMeasurementUnitsSettings = null;
    }

    /**
     * Makes this layer current on the settings object passed in, which need not be the one held in
     * mWSIMapRasterLayerOverlaySettings.
     */
    void enable(final WSIMapRasterLayerOverlaySettings wsiMapRasterLayerOverlaySettings) {
        wsiMapRasterLayerOverlaySettings.setCurrentMapLayer(mLayer);
    }

    /**
     * A null argument never matches, even after release has cleared mLayer.
     */
    boolean matches(final Layer layer) {
        if (layer != null) {
            return layer.equals(mLayer);
        }
        return false;
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // With a null layer the result is 31*1+0 = 31; otherwise it is 31 plus the layer's hash.
        result = prime * result + ((mLayer == null) ? 0 : mLayer.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final WSIMapRasterLayerImpl other = (WSIMapRasterLayerImpl) obj;
        if (mLayer == null) {
            if (other.mLayer != null) {
                return false;
            }
        } else if (!mLayer.equals(other.mLayer)) {
            return false;
        }
        return true;
    }
}
