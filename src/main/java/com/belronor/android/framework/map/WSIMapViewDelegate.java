/*
 * Declares the callbacks a map view sends to its user about callout views, raster layer display
 * mode, time mode and frame changes, tile failures, and geo overlay updates or failures.
 */
package com.belronor.android.framework.map;

import android.view.View;

/**
 * Interface for callbacks between WSIMapView and its user
 */
public interface WSIMapViewDelegate {

  /**
   * Interface fields are implicitly public static final. These two mark a raster tile time (0) and
   * a frame index (-1) that are not defined.
   */
  static final int RASTER_LAYER_TILES_TIME_NOT_DEFINED = 0;
  static final int RASTER_LAYER_TILES_FRAME_NOT_DEFINED = -1;

  boolean onShowGeoCalloutView(View calloutView);

  void onDismissGeoCalloutView();

  void onActiveRasterLayerDataDisplayModeChanged(WSIMapRasterLayerDataDisplayMode newDisplayMode);

  void onActiveRasterLayerTilesFrameChanged(int newFrameIndex, int framesCount, long frameTime);

  void onActiveRasterLayerTilesUpdateFailed();

  void onActiveRasterLayerTimeDisplayModeChanged(WSIMapRasterLayerTimeDisplayMode newTimeDisplayMode);

  void onGeoOverlayUpdated(WSIMapGeoOverlay overlay);

  void onGeoOverlayUpdateFailed(WSIMapGeoOverlay geoOverlay);
}
