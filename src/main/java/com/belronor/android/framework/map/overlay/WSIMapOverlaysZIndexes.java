package com.belronor.android.framework.map.overlay;

/*
 * WSI WSIMapOverlay z-indexes.
 */
public interface WSIMapOverlaysZIndexes {

	/**
	 * Each index below is one less than the previous: 4, 3, 2, 1.
	 */
	float WSI_SWEEPING_RADAR_OVERLAY_Z_INDEX = 4.0f;

	float WSI_LOCATION_BASED_OVERLAY_Z_INDEX = WSIMapOverlaysZIndexes.WSI_SWEEPING_RADAR_OVERLAY_Z_INDEX - 1.0f;

	float WSI_GEO_DATA_MAP_OVERLAY_Z_INDEX = WSIMapOverlaysZIndexes.WSI_LOCATION_BASED_OVERLAY_Z_INDEX - 1.0f;

	float WSI_RASTER_LAYER_MAP_OVERLAY_Z_INDEX = WSIMapOverlaysZIndexes.WSI_GEO_DATA_MAP_OVERLAY_Z_INDEX - 1.0f;

	/**
	 * Step for sub overlays; e.g. if two SubOverlays1.1 and SubOverlay1.2 overlays are associated with overlay
	 * where mZIndex = 1.0f, SubOverlay1.1 object will have its mZIndex equal to 1.0001f and SubOverlay1.2 object
	 * will have its mZIndex equal to 1.0002f
	 */
	float SUB_OVERLAY_Z_INDEX_STEP = 0.0001f;

}
