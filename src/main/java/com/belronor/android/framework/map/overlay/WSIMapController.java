/*
 * Map access used by overlays. It registers and unregisters camera, click and view-size listeners
 * in matching pairs, returns the GoogleMap and GL view, shows and hides progress indicators keyed
 * by an id object, and shows or dismisses a callout for geo items at a position.
 */
package com.belronor.android.framework.map.overlay;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.utils.opengl.view.IWSIGLView;

import java.util.List;

public interface WSIMapController {
  void addWSIMapCameraChangeListener(WSIMapCameraChangeListener listener);
  void removeWSIMapCameraChangeListener(WSIMapCameraChangeListener listener);
  void addWSIMapClickListener(WSIMapClickListener listener);
  void removeWSIMapClickListener(WSIMapClickListener listener);
  void addWSIMapViewSizeListener(WSIMapViewSizeListener listener);
  void removeWSIMapViewSizeListener(WSIMapViewSizeListener listener);

  /**
   * WSILocationBasedOverlayImpl draws its pin and states, and moves the camera, on the map
   * returned here.
   */
  GoogleMap getMap();
  IWSIGLView getGlView();
  void showProgressIndicator(Object progressIndicatorId);
  void hideProgressIndicator(Object progressIndicatorId);

  void showMapGeoCallout(final List<GeoOverlayItem> geoArealOverlayItems,
                         final LatLng geoPosition);

  void dismissMapGeoCallout();
}
