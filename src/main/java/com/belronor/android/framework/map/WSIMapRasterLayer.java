package com.belronor.android.framework.map;

/**
 * Raster layer.
 *
 */
public interface WSIMapRasterLayer {

    /**
     * Returned by getLegendResId when no legend drawable is available.
     */
    public static final int LEGEND_DRAWABLE_RES_ID_UNDIFINED = -1;

    /**
     * Checks if raster layer with specified data display mode is supported.
     * @param dataDisplayMode
     * @return <code>true</code> if layer supports this mode, <code>false</code> otherwise.
     */
    boolean supportsDataDisplayMode(WSIMapRasterLayerDataDisplayMode dataDisplayMode);

    /**
     * Checks if raster layer with specified time display mode is supported.
     * @param timeDisplayMode
     * @return <code>true</code> if layer supports this mode, <code>false</code> otherwise.
     */
    boolean supportsTimeDisplayMode(WSIMapRasterLayerTimeDisplayMode timeDisplayMode);

    /**
     * Checks if raster layer has legend.
     * @return <code>true</code> if layer has legend, <code>false</code> otherwise.
     */
    boolean hasLegend();

    /**
     * Returns layer legend resource id
     * @return resource id, if layer has legend, <code>WSIMapRasterLayer.LEGEND_DRAWABLE_RES_ID_UNDIFINED</code>  otherwise.
     */
    int getLegendResId();

    /**
     * Returns layer name
     */
    String getName();
}
