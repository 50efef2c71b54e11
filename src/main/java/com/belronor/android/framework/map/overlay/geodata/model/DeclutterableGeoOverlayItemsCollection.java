/*
 * Item-level counterpart of DeclutterableGeoDataCollection, giving the same per-zoom view over
 * GeoOverlayItem instead of GeoObject.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import java.util.List;

/**
 * Items collection of a declutterable data collection, giving the items shown per zoom level.
 */
public interface DeclutterableGeoOverlayItemsCollection extends GeoOverlayItemsCollection {

    boolean isDeclutteringEnabled();

    List<GeoOverlayItem> getGeoOverlayItemsForZoom(int zoom);

}
