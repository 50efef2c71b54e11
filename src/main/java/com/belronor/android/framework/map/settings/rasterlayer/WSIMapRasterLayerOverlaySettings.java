package com.belronor.android.framework.map.settings.rasterlayer;

import com.belronor.android.framework.map.overlay.dataprovider.OverlayDataProvider;
import com.belronor.android.framework.map.settings.WSIMapSettings;

import java.util.Set;

/**
 *  WSI Map Raster Layer/Overlay Settings interface.
 */
public interface WSIMapRasterLayerOverlaySettings extends WSIMapSettings {


    /**
     * Gets the current Layer
     *
     * @return the raster layer
     */
    public Layer  getCurrentLayer();

	/**
	 * Gets the current map Layer
	 *
	 * @return the raster layer
	 */
	public Layer  getCurrentMapLayer();

	/**
	 * Gets the current basemap Layer
	 *
	 * @return the raster layer
	 */
	public Layer  getCurrentBasemapLayer();

	/**
	 * Set the current basemap layer.
	 * @param layer the basemap to set.
	 */
	public void setCurrentBasemapLayer(final Layer layer);


	/**
	 * Checks whether the given layer is identifiable.
	 * @param layer the layer to check
	 * @return true if the layer is identifiable
	 */
	public boolean isLayerIdentifiable(final Layer layer);

	/**
	 * Gets <b>basemaps</b> layers collection
	 *
	 * @return the raster layers
	 */
	public RasterLayers  getBasemapLayers();


	/**
	 * Basemap layers that are not identifiable.
	 */
	public Set<Layer> getUnidentifiableBasemapLayers();

	/**
	 * Gets layers collection excluding {@see #getBasemapLayers()}
	 *
	 * @return the raster layers
	 */
	public RasterLayers  getMapLayers();


	/**
	 * Map layers that are not identifiable.
	 */
	public Set<Layer> getUnidentifiableMapLayers();

	/**
	 * Set the current layer.
	 * @param layer the layer to set. 
	 */
	public void setCurrentMapLayer(final Layer layer);

	/**
	 * Check if frame looping on recreate is enabled.
	 * 
	 * @return true, if is frame looping on recreate is enabled
	 * false - otherwise
	 */
	public boolean enableLoopingOnMapRecreate();
	
	/**
	 * Set frame looping on recreate.
	 * 
	 * @param enableLoopingOnMapRecreate if true - current frames looping mode will
	 * be enabled after map is recreated, false - otherwise
	 */
	public void setEnableLoopingOnMapRecreate(boolean enableLoopingOnMapRecreate);
	
	/**
	 * Gets the current layer's transparency.
	 *
	 * @return the current layer transparency
	 */
	public int getCurrentLayerTransparency();
	
	/**
	 * Set the transparency for the current layer.
	 * @param transparencyValue the value to be set. 
	 */
	public void setCurrentLayerTransparency(int transparencyValue);
	
	/**
	 * Get the collection of layer IDs which are supported by given data provider.
	 * @param dataProvider given data provider
	 * @return collection of layer IDs which are supported by given data provider
	 */
	public Set<String> getConfiguredDataProviderLayerIDs(OverlayDataProvider dataProvider);
	
	/**
	 * Get the index of frames interval limit for looping. 
	 * @return the index of frames interval limit for looping. 
	 */
	public int getFrameLimitForLooping();
	
	/**
	 * Check is past/future looping feature enabled. 
	 * @return true if past/future looping feature enabled. 
	 */
	public boolean isPastFutureLoopingFeatureEnabled();
	
	/**
	 * Gets the current layer data display mode.
	 *
	 * @return the current layer data display mode
	 */
	public LayerDataDisplayMode getCurrentLayerDataDisplayMode();
	
	/**
	 * Sets the current layer data display mode.
	 *
	 * @param dataDisplayMode the new current layer data display mode
	 */
	public void setCurrentLayerDataDisplayMode(LayerDataDisplayMode dataDisplayMode);
	
	/**
	 * Gets the current layer time display mode.
	 *
	 * @return the current layer time display mode
	 */
	public LayerTimeDisplayMode getCurrentLayerTimeDisplayMode();
	
	/**
	 * Sets the current layer time display mode.
	 *
	 * @param timeDisplayMode the new current layer time display mode
	 */
	public void setCurrentLayerTimeDisplayMode(LayerTimeDisplayMode timeDisplayMode);
	
	/**
	 * Gets the current sweeping radar grid type.
	 *
	 * @return the current sweeping radar grid
	 */
	public SweepingRadarGrid getCurrentSweepingRadarGrid();
	
	/**
	 * Sets the current sweeping radar grid type.
	 *
	 * @param sweepingRadarGrid the new current sweeping radar grid type
	 */
	public void setCurrentSweepingRadarGrid(SweepingRadarGrid sweepingRadarGrid);
	
	/**
	 * Add raster layer settings change listener
	 * @param listener listener for raster layer settings change events
	 */
	public void addOnRasterLayerSettingsChangedListener(OnRasterLayerSettingsChangedListener listener);
	
	/**
	 * Remove raster layer settings change listener
	 * @param listener listener for raster layer settings change events
	 */
	public void removeOnRasterLayerSettingsChangedListener(OnRasterLayerSettingsChangedListener listener);
	
}
